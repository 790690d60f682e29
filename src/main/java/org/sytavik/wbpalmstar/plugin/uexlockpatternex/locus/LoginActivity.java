/*
 * Builds the unlock screen from plug-in resources looked up by name. It connects the pad to
 * PasswordCompleteListener and routes the two extra controls straight to the plug-in's static
 * callback, EUExLockPatternDH.con. CallError reads the maximum number of tries, stored as a
 * string, and reports the tries left both in the tip text and to the page. Because getErrorCount
 * writes to tip, it must only run after onCreate has looked the view up.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexlockpatterndh.EUExLockPatternDH;

/**
 * The unlock screen: the pattern pad (checked by PasswordCompleteListener against the stored
 * digest with the app id, extra check_passwork), a "forgot pattern" and a "use another login" control.
 */
public class LoginActivity extends Activity {

    Context mContext;
    String app_Id;
    String result;
    boolean isSuccess;
    LocusPassWordView lpwv;
    UtilModel utilModel;
    CallError callError;
    private TextView tip;

    /** Counts a wrong pattern against the maximum that init() stored and tells the page the tries left. */
    class CallError {
        /**
         * count is the number of wrong tries so far. With a stored maximum of "5" and a count of
         * 2, 3 is shown and sent. The maximum must be a number string, or parseInt throws.
         */
        void getErrorCount(int count) {
            String max = getSharedPreferences("com.way.locus.loginErrorCount", 0).getString("com.way.locus.loginErrorCount", null);
            // Math.max keeps the result at 0 once the tries reach or pass the maximum.
            int left = Math.max(0, Integer.parseInt(max) - count);
            tip.setText(String.format(EUExUtil.getString("plugin_uexlockpattern_login_wrong"), left));
            EUExLockPatternDH.con.getError(String.valueOf(left));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(EUExUtil.getResLayoutID("plugin_uexlockpattern_login"));
        mContext = this;
        app_Id = getIntent().getStringExtra("check_passwork");
        utilModel = new UtilModel(this);
        callError = new CallError();
        tip = (TextView) findViewById(EUExUtil.getResIdID("plugin_uexlockpattern_login_tip"));
        lpwv = (LocusPassWordView) findViewById(EUExUtil.getResIdID("plugin_uexlockpattern_login_pad"));
        // The listener is given this activity.
        lpwv.setOnCompleteListener(new PasswordCompleteListener(this));
        findViewById(EUExUtil.getResIdID("plugin_uexlockpattern_login_forget")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EUExLockPatternDH.con.getForget();
            }
        });
        findViewById(EUExUtil.getResIdID("plugin_uexlockpattern_login_other")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EUExLockPatternDH.con.getother();
            }
        });
    }
}
