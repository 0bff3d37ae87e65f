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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import norrotor.src.tartiweb.R;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class ActivityWebView extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); else getWindow().setStatusBarColor(Color.BLACK);
        String title = getIntent().getStringExtra("title");
        SpannableStringBuilder actionBarTitle = new SpannableStringBuilder(title == null ? "" : title);
        actionBarTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(actionBarTitle);

        WebView webView = findViewById(R.id.webView_activity_web_view);
        // Links open inside this screen instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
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
