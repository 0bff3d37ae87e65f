package norrotor.src.tartiweb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.model.MMember;
import norrotor.src.tartiweb.trait.TartiWebTrait;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * The launcher. A member already logged in goes straight to ActivityMain; anyone else logs in
 * here, or registers or recovers the password from the links.
 */
public class ActivityLogin extends AppCompatActivity {

    private static final int REQUEST_REGISTER = 1;

    private EditText etEmail, etPassword;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("client_logged_in", false)) {
            goToMain();
            return;
        }
        setContentView(R.layout.activity_login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); else getWindow().setStatusBarColor(Color.BLACK);
        SpannableStringBuilder actionBarTitle = new SpannableStringBuilder("Giriş");
        actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionBarTitle);

        etEmail = findViewById(R.id.etEmail_activity_login);
        etPassword = findViewById(R.id.etPassword_activity_login);

        Button btnLogin = findViewById(R.id.btnLogin_activity_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(etEmail.getText().toString().replace(" ", "").toLowerCase(), etPassword.getText().toString());
            }
        });

        TextView tvRegister = findViewById(R.id.tvRegister_activity_login);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ActivityLogin.this, ActivityRegister.class), REQUEST_REGISTER);
            }
        });

        TextView tvRecoverPassword = findViewById(R.id.tvRecoverPassword_activity_login);
        tvRecoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLogin.this, ActivityRecoverPassword.class));
            }
        });
    }

    /**
     * A new member comes back from ActivityRegister with the e-mail and password, and is logged
     * in with them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null && data.getBooleanExtra("isRegistered", false)) {
            etEmail.setText(data.getStringExtra("email"));
            etPassword.setText(data.getStringExtra("pw"));
            login(data.getStringExtra("email"), data.getStringExtra("pw"));
        }
    }

    private void login(final String email, final String password) {
        if (!F.isValidEmail(email)) {
            Toast.makeText(this, "Geçerli bir E-posta adresi giriniz", Toast.LENGTH_LONG).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "Lütfen şifrenizi giriniz", Toast.LENGTH_LONG).show();
            return;
        }
        if (!F.isConnectedToNetwork(this)) {
            Toast.makeText(this, "Lütfen internete bağlanınız", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog progress = F.getDialogInstance(this);
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MMember member = null;
                try {
                    member = new TartiWebTrait().login(email, password);
                } catch (ExecutionException | InterruptedException | JSONException e) {
                    e.printStackTrace();
                }
                final MMember finalMember = member;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (finalMember == null) {
                            Toast.makeText(ActivityLogin.this, "E-posta adresi veya şifre hatalı", Toast.LENGTH_LONG).show();
                        } else {
                            finalMember.saveDatas(password, preferences);
                            goToMain();
                        }
                    }
                });
            }
        }).start();
    }

    private void goToMain() {
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }
}
