/*
 * Exposes location functions to the web page. startLocate creates a MapListener that reports fixes
 * back through sendLocateData, which forwards each JSON fix to the uexLocating.cbStartLocate
 * callback. stopLocate stops the listener stored by the latest startLocate, so it needs a prior
 * start. getGPStatus reports whether the GPS provider is on as 1 or 0, and openSettings opens the
 * system settings screen.
 */
package com.obradex.gdgps.enter;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

/**
 * 启动或者停止定位的插件
 */
public class EUExLocating extends EUExBase implements OnCallBack {
    static final int mMyActivityRequestCode = 10000;
    /**
     * JavaScript callback names; the web page receives results under these names.
     */
    static final String func_locate_start_result = "uexLocating.cbStartLocate";
    static final String func_locate_gps_status_result = "uexLocating.cbGPSStatus";
    static final String TAG = "EUExLocating";
    private MapListener mapListener;

    public EUExLocating(Context context, EBrowserView view) {
        super(context, view);
    }

    /**
     * The plugin passes itself as the callback, so MapListener's fixes come back into
     * sendLocateData.
     */
    private OnCallBack callBack = this;

    /**
     * 开始定位
     */
    public void startLocate(String[] parm) {
        Log.i("TAG",
                "EUExLocating------------startLocate----------1");

        // Each call replaces the stored listener, and stopLocate acts only on the one stored last.
        mapListener = new MapListener(mContext , callBack);
        Log.i("TAG",
                "EUExLocating------------startLocate----------2");
        mapListener.start();
        Log.i("TAG",
                "EUExLocating------------startLocate----------3");
    }

    /**
     * 停止定位
     */
    public void stopLocate(String[] parm) {
        Log.i("TAG",
                "EUExLocating------------stopLocate----------1");
        mapListener.stop();
        Log.i("TAG",
                "EUExLocating------------stopLocate----------2");
    }

    /**
     * 返回GPS Status状态
     *
     * @param parm
     */
    public void getGPStatus(String[] parm) {
        Log.i("TAG", "EUExLocating------------getGPStatus----------1");
        LocationManager mgr = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not count.
        boolean isOPen = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isOPen) {
            // The last argument carries the status: 1 here for GPS enabled, 0 below for disabled.
            jsCallback(func_locate_gps_status_result, 0,
                    0, 1);
            Log.i("TAG", "EUExLocating------------getGPStatus----------2");
        } else {
            jsCallback(func_locate_gps_status_result, 0,
                    0, 0);
            Log.i("TAG", "EUExLocating------------getGPStatus----------3");
        }
        Log.i("TAG", "EUExLocating------------getGPStatus----------4");
    }

    /**
     * 打开系统设置界面
     */
    public void openSettings(String[] parm) {
        Intent it = new Intent(Settings.ACTION_SETTINGS);
        startActivityForResult(it, 0);
    }

    @Override
    protected boolean clean() {
        return false;
    }

    @Override
    public void sendLocateData(String josn) {
        Log.i("TAG",
                "EUExLocating------------sendLocateData----------1");
        // Called from MapListener's broadcast receiver with a string such as
        // {"lat":39.9,"lon":116.4}.
        jsCallback(func_locate_start_result, 0, 0, josn);
    }
}
