/*
 * Runs the two-drawing set-up as a small state machine. onCreate reads the extras once and
 * attaches one listener to the pad. Each onComplete call branches on whether a first drawing is
 * waiting in the TEMP preferences. State is kept there and not in fields, so it survives this
 * activity being recreated. The flow ends only when a confirmation matches; the digest then goes
 * to Utils and a result is reported through EUExLockPatternDH.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexlockpatterndh.EUExLockPatternDH;

/**
 * The set-pattern screen: the user draws a new pattern (of at least INTETN_NUMBER points) and
 * draws it again to confirm; then its digest with the app id (extra password_MD5) is stored.
 */
public class SetPasswordActivity extends Activity {

    /** Holds the first drawing until it is confirmed; the plug-in's init() empties it. */
    private static final String TEMP = "com.way.locus.LocusPassWordView.temp";

    private LocusPassWordView lpwv;
    private TextView tip;
    private String appId;
    private int minPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(EUExUtil.getResLayoutID("plugin_uexlockpattern_set_password"));
        // Appended to the pattern before hashing, so the same pattern gives a different digest
        // under another app id.
        appId = getIntent().getStringExtra("password_MD5");
        try {
            // getStringExtra returns null when the extra is missing, and Integer.parseInt(null)
            // throws NumberFormatException; so a missing or non-numeric extra means no minimum.
            minPoints = Integer.parseInt(getIntent().getStringExtra("INTETN_NUMBER"));
        } catch (NumberFormatException e) {
            minPoints = 0;
        }
        tip = (TextView) findViewById(EUExUtil.getResIdID("plugin_uexlockpattern_set_tip"));
        lpwv = (LocusPassWordView) findViewById(EUExUtil.getResIdID("plugin_uexlockpattern_set_pad"));
        lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                // The same string serves as both the preferences file name and the key, so the
                // first drawing and its clearing stay in one place.
                SharedPreferences temp = getSharedPreferences(TEMP, 0);
                String first = temp.getString(TEMP, null);
                // Length is checked only on the first drawing; a confirmation is compared for
                // equality instead. For example, with minPoints 4, a first drawing of length 3 is
                // refused and nothing is stored.
                if (first == null && password.length() < minPoints) {
                    tip.setText(String.format(EUExUtil.getString("plugin_uexlockpattern_set_short"), minPoints));
                    showError();
                } else if (first == null) {
                    // commit() writes synchronously, so the next onComplete call reads this value
                    // and takes the confirm branch.
                    temp.edit().putString(TEMP, password).commit();
                    tip.setText(EUExUtil.getString("plugin_uexlockpattern_set_confirm"));
                } else if (first.equals(password)) {
                    // Clearing before saving means a later visit starts again from the
                    // first-drawing branch.
                    temp.edit().clear().commit();
                    Utils.setPassword(SetPasswordActivity.this, MD5.getMD5Code(password + appId));
                    tip.setText(EUExUtil.getString("plugin_uexlockpattern_set_done"));
                    EUExLockPatternDH.con.getResult("1");
                } else {
                    // A mismatch discards the first drawing too, so the user must draw twice
                    // again; it does not keep waiting for another confirmation.
                    temp.edit().clear().commit();
                    tip.setText(EUExUtil.getString("plugin_uexlockpattern_set_mismatch"));
                    showError();
                }
            }
        });
    }

    /**
     * Used for both refusals, the too-short first drawing and the mismatched confirmation; the tip
     * text set beforehand tells them apart.
     */
    private void showError() {
        lpwv.setError(true);
        lpwv.markError();
    }
}
