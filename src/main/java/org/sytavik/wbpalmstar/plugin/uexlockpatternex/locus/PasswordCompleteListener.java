/*
 * Checks a finished lock pattern against the stored value and records the outcome on the owning
 * LoginActivity. A match sets the result and reports it through EUExLockPatternDH.con; a mismatch
 * shows the error state and passes the increased error count to callError.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

import android.util.Log;

import org.sytavik.wbpalmstar.plugin.uexlockpatterndh.EUExLockPatternDH;

class PasswordCompleteListener implements LocusPassWordView.OnCompleteListener {

    final LoginActivity loginActivity;

    PasswordCompleteListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onComplete(String mPassword) {

        // The entered pattern is joined with app_Id before hashing, so the stored value matches
        // only if it was made the same way.
        if (Utils.getPassword(loginActivity.mContext)
                .equals(MD5.getMD5Code(mPassword + loginActivity.app_Id))) {
            loginActivity.result = "0";// 成功则置”0“
            loginActivity.isSuccess = true;// 成功标识

        } else {
            loginActivity.lpwv.setError(true);// 展示错误状态的手势
            Log.i("lpwv", "lpwv.setError(true)=" + loginActivity.lpwv.isError());
            int k = loginActivity.utilModel.getCountError();
            ++k;
            loginActivity.utilModel.setCountError(k);
            loginActivity.isSuccess = false;
            loginActivity.lpwv.markError();
            loginActivity.callError.getErrorCount(loginActivity.utilModel.getCountError());
        }

        // 验证成功则回调结果
        if (loginActivity.isSuccess) {
            EUExLockPatternDH.con.getResult(loginActivity.result);
        }
    }

}
