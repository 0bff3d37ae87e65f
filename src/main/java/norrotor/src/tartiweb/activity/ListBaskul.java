package norrotor.src.tartiweb.activity;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.nuve.LVAdapterBluetoothDevice;

/**
 * The scale models. A picked model goes back to ActivitySettings, which pairs with it.
 */
public class ListBaskul extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_baskul);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); else getWindow().setStatusBarColor(Color.BLACK);
        SpannableStringBuilder actionBarTitle = new SpannableStringBuilder("Model Seçiniz");
        actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionBarTitle);

        final LVAdapterBluetoothDevice adapter = new LVAdapterBluetoothDevice(this);
        ListView listView = findViewById(R.id.listView_list_baskul);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListBaskul.this, ActivitySettings.class);
                intent.putExtra("sendSignal", "signal");
                intent.putExtra("deviceName", (String) adapter.getItem(position));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemClose_activity_web_view) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
