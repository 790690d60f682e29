/*
 * Inflates its layout by resource name and turns on JavaScript. It gives the page view its client,
 * wires five buttons to listeners that each get this activity, then loads the requested page.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * The in-app browser: shows the page of extra "url", with back, forward, reload, stop and close
 * controls; the links it follows open in the same view.
 */
public class ShowWapActivity extends Activity {

    /**
     * Package access lets the client and the listeners of this package, each handed this activity,
     * reach these fields.
     */
    WebView webview;
    ProgressDialog progressDialog;
    List<String> loadHistoryUrls = new ArrayList<String>();
    List<String> loadUrls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(EUExUtil.getResLayoutID("plugin_info_center_wap"));
        webview = (WebView) findViewById(EUExUtil.getResIdID("plugin_info_center_wap_webview"));
        // Set before loadUrl so the first page already runs its scripts.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WapWebViewClient(this));
        findViewById(EUExUtil.getResIdID("plugin_info_center_wap_back")).setOnClickListener(new BackClickListener(this));
        findViewById(EUExUtil.getResIdID("plugin_info_center_wap_forward")).setOnClickListener(new ForwardClickListener(this));
        findViewById(EUExUtil.getResIdID("plugin_info_center_wap_reload")).setOnClickListener(new ReloadClickListener(this));
        findViewById(EUExUtil.getResIdID("plugin_info_center_wap_stop")).setOnClickListener(new StopClickListener(this));
        findViewById(EUExUtil.getResIdID("plugin_info_center_wap_close")).setOnClickListener(new CloseClickListener(this));
        // Loaded last, after the client and settings are in place. The extra is null when the
        // caller gave no url.
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
