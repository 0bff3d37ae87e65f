package norrotor.src.tartiweb.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.trait.TartiWebTrait;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * This class provides use of recover password.
 */
public class ActivityRecoverPassword extends AppCompatActivity {

    private Dialog dialog;

    /**
     * EditText widget that takes an email address from the user.
     */
    private EditText etRecoverPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        // Light status bar icons need API 23; older versions get a black status bar instead, since
        // the flag is not available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); else getWindow().setStatusBarColor(Color.BLACK);
        SpannableStringBuilder actionBarTitle = new SpannableStringBuilder("Şifremi Unuttum");
        // The end index 15 is the length of "Şifremi Unuttum". If the title text changes, this
        // index must change with it, or setSpan throws for an index past the end.
        actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionBarTitle);

        // One dialog is created per activity and reused on every recover attempt. It is hidden
        // after each attempt and dismissed in onDestroy.
        dialog = F.getDialogInstance(this);

        etRecoverPassword = findViewById(R.id.etRecoverPassword_activity_recover_password);

        Button btnRecoverPassword = findViewById(R.id.btnRecoverPassword_activity_recover_password);
        btnRecoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recover();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recover_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuItemClose_activity_recover_password) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        dialog.dismiss();
    }

    /**
     * Calls {@code TartiWebTrait}'s {@code recoverPassword(String)} method to be able to recover password,
     * on a worker thread. Also, it shows dialog and after the answer comes back dialog is hidden.
     * Before that, it takes an email address from the user and validates it; if it is
     * not valid, the user is notified by a Toast message.
     * By the end of recovering, a Toast message is shown to notify the user; a request that fails
     * counts as not sent.
     */
    private void recover() {
        // Connectivity is checked before anything is shown, so offline clicks never open the
        // dialog.
        if(!F.isConnectedToNetwork(this)) {
            Toast.makeText(this, "Lütfen internete bağlanınız", Toast.LENGTH_SHORT).show();
            return;
        }
        final String recoverPassword = etRecoverPassword.getText().toString();
        if(!F.isValidEmail(recoverPassword)) {
            Toast.makeText(this, "Geçerli bir E-posta adresi giriniz", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is shown only after both checks pass.
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TartiWebTrait tartiWebTrait = new TartiWebTrait();
                boolean success = false;
                try {
                    success = tartiWebTrait.recoverPassword(recoverPassword);
                } catch (InterruptedException | ExecutionException | JSONException e) {
                    e.printStackTrace();
                }
                final boolean finalSuccess = success;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(finalSuccess) {
                            Toast.makeText(ActivityRecoverPassword.this, "E-posta adresinize yenileme linki başarılı bir şekilde gönderilmiştir", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ActivityRecoverPassword.this,"E-posta adresinize yenileme linki gönderilemedi",Toast.LENGTH_LONG).show();
                        }
                        // hide() rather than dismiss() keeps the same dialog usable for the next click.
                        dialog.hide();
                    }
                });
            }
        }).start();
    }

}
