/*
 * Shows five double values passed in through the launching intent (trunk, right and left arm,
 * right and left leg) as "kg" labels, under an action-bar title taken from the same intent.
 * Selecting the menu's close item finishes the activity.
 */
package norrotor.src.tartiweb.activity;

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
import android.widget.TextView;

import norrotor.src.tartiweb.R;

public class ActivitySegmentalDetail extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segmental_detail);
        // On API 23 and up, the light status bar flag turns the status-bar icons dark for a light
        // background; older versions only get a black status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); else getWindow().setStatusBarColor(Color.BLACK);
        // The launching intent must carry a "baslik" string, since its length sets the span end. A
        // 10-character title, for example, is colored from 0 to 10.
        String baslik = getIntent().getStringExtra("baslik");
        SpannableStringBuilder actionBarTitle = new SpannableStringBuilder(baslik);
        actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, baslik.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionBarTitle);

        // A missing extra defaults to 0, so its row shows "0.0 kg".
        double trunk = getIntent().getDoubleExtra("trunk", 0);
        double rightArm = getIntent().getDoubleExtra("rightArm", 0);
        double rightLeg = getIntent().getDoubleExtra("rightLeg", 0);
        double leftArm = getIntent().getDoubleExtra("leftArm", 0);
        double leftLeg = getIntent().getDoubleExtra("leftLeg", 0);


        TextView tvTrunk = findViewById(R.id.tvTrunk_activity_segmental_detail);
        TextView tvRightArm = findViewById(R.id.tvRightArm_activity_segmental_detail);
        TextView tvRightLeg = findViewById(R.id.tvRightLeg_activity_segmental_detail);
        TextView tvLeftArm = findViewById(R.id.tvLeftArm_activity_segmental_detail);
        TextView tvLeftLeg = findViewById(R.id.tvLeftLeg_activity_segmental_detail);

        // Plain double-to-string concatenation with no rounding: 23.4 becomes "23.4 kg", and a sum
        // like 0.1 + 0.2 would show as "0.30000000000000004 kg".
        String sTrunk = trunk + " kg";
        String sRightArm = rightArm + " kg";
        String sRightLeg = rightLeg + " kg";
        String sLeftArm = leftArm + " kg";
        String sLeftLeg = leftLeg + " kg";


        tvTrunk.setText(sTrunk);
        tvRightArm.setText(sRightArm);
        tvRightLeg.setText(sRightLeg);
        tvLeftArm.setText(sLeftArm);
        tvLeftLeg.setText(sLeftLeg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_web_view, menu);
        return true;
    }

    /**
     * Reuses the web view screen's menu, so its close item is the one that finishes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuItemClose_activity_web_view) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
