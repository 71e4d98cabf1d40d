/*
 * Shows a locally bundled HTML page in a WebView, choosing the file from the device's country and
 * language. The check order is country CN, then language en, then language ja, then country TW,
 * with the English page as the fallback. onResume sets the title and hides the remind layout, and
 * the back layout's click closes the screen.
 */
package com.brinovio.eapilpanorama.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPActivityUserRights extends BrinovioActivity {

    @ViewInject(id = R.id.ep_lr_remind_unread)
    private RelativeLayout rl_nav_remind;
    @ViewInject(id = R.id.ep_lr_chodev_left, click = "onClick")
    private RelativeLayout rl_nav_back;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    private TextView title;
    @ViewInject(id = R.id.ep_tv)
    private TextView textView;
    @ViewInject(id = R.id.ep_webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_user_rights);
        // The default cache mode and DOM storage are set before any page loads. The plain
        // WebViewClient keeps navigation inside this WebView.
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        WebViewClient client = new WebViewClient();
        webView.setWebViewClient(client);
        //按语言加载中文版、英文版或日文版
        String language = EPCommonMethod.getlanguage(this);

        Log.e("tag", "language--->" + language);
        // Country CN is checked before the language. For example, an English device set to country
        // CN loads local.html, while a device with country TW and language zh falls through to the
        // TW branch and also loads local.html.
        if (EPCommonMethod.getlanguageCountry(this).contains("CN")){
            webView.loadUrl("file:///android_asset/local.html");
        }else if (EPCommonMethod.getlanguage(this).contains("en")){
            webView.loadUrl("file:///android_asset/local_en.html");
        }else if (EPCommonMethod.getlanguage(this).contains("ja")){
            webView.loadUrl("file:///android_asset/local_ja.html");
        }else if (EPCommonMethod.getlanguageCountry(this).contains("TW")) {
            webView.loadUrl("file:///android_asset/local.html");
        }else {
            webView.loadUrl("file:///android_asset/local_en.html");
        }
    }

    @Override
    protected void onResume() {
        // The title and the hidden remind layout are set again on every resume, before
        // super.onResume.
        title.setText(R.string.ep_tx_user_privacy);
        rl_nav_remind.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the back layout is wired to this method, so a click closes the page.
     */
    public void onClick(View view) {
        finish();
    }
}
