/*
 * Bridges web-page calls to the TalkingData analytics SDK. initTalkingData needs the application
 * object that onApplicationCreate stored, and it must run before events are sent. It initialises
 * TCAgent and xUtils with that object and, when the third argument is a non-empty URL, starts
 * TalkingDataHttpService. userClickInfo parses a JSON event, adds app and device details as extra
 * key/value pairs, and reports the event through TCAgent. If the URL set during initialisation is
 * non-empty, it also stores the event with TalkingDataDb. The URL is shared through the static
 * UrlConfig.url field.
 */
package com.obradex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obradex.db.TalkingDataDb;
import com.obradex.service.TalkingDataHttpService;
import com.obradex.utils.UrlConfig;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.widgetone.WidgetOneApplication;

/**
 * 描述：talkingData插件类
 */
@NBSInstrumented
public class EUExTalkingData extends EUExBase {

    /**
     * 方法日志标识
     */
    private static final String TAG = "EUExTalkingData";
    /**
     * Shared by every plugin instance and set only by onApplicationCreate; initTalkingData passes
     * it to TCAgent and xUtils, so it has to be set before that call.
     */
    private static WidgetOneApplication application;

    /**
     * 默认构造方法
     *
     * @param context
     * @param view
     */
    public EUExTalkingData(Context context, EBrowserView view) {
        super(context, view);
    }


    /**
     * 父类资源清理方法
     */
    @Override
    protected boolean clean() {
        // Nothing is released here; the static application and UrlConfig.url outlive any plugin
        // instance.
        return false;
    }

    /**
     * 方法描述：在application中调用该方法初始化当前application
     *
     * @param context
     */
    public static void onApplicationCreate(Context context) {
        // The cast requires the given context to be a WidgetOneApplication; any other Context
        // throws ClassCastException.
        application = (WidgetOneApplication) context;

    }

    /**
     * 步骤1：初始化talkingData
     *
     * @param parm
     */
    public void initTalkingData(String[] parm) {
        Log.d(TAG, "initTalkingData");
        // Exactly three arguments are expected: app ID, channel and upload URL; any other count
        // returns without initialising anything or reporting an error.
        if (parm.length == 3) {
            String id = parm[0];
            String qudao = parm[1];
            // Stored globally before the emptiness check below, so an empty third argument also
            // clears a URL set by an earlier call and turns off database storage in userClickInfo.
            UrlConfig.url = parm[2];
            //TalkingData初始化。
            TCAgent.init(application, id, qudao);

            //asnyc初始化
            x.Ext.init(application);

            // With a null or empty URL, events still go to TalkingData, but the service is not
            // started.
            if (UrlConfig.url != null && !"".equals(UrlConfig.url)) {
                //启动数据提交service。
                Log.d(TAG, "init obradex service");
                Intent intent = new Intent(application, TalkingDataHttpService.class);
                application.startService(intent);
            }
        }

    }

    /**
     * 步骤1：用户行为统计信息录入。
     *
     * @param parm
     */
    public void userClickInfo(String[] parm) {
        Log.d(TAG, "userClickInfo");
        // Only parm[0], the event JSON, is read; extra arguments are ignored and an empty array
        // does nothing.
        if (parm.length >= 1) {
            try {
                // Malformed JSON throws JsonSyntaxException, caught below, so the event is
                // dropped; Gson returns null for empty input, which the next check handles.
                TalkingDataEventVO talkingDatEventVo = (TalkingDataEventVO) NBSGsonInstrumentation.fromJson(DataHelper.gson, parm[0], TalkingDataEventVO.class);
                if (talkingDatEventVo != null) {
                    //事件ID
                    String event_id = talkingDatEventVo.getEvent_id();
                    //自定义商家名
                    String event_label = talkingDatEventVo.getLabel();
                    List<TalkingDataKvVO> params = talkingDatEventVo.getKv();
                    // A missing or empty event ID drops the event entirely.
                    if (event_id == null || "".equals(event_id)) {
                        return;
                    }

                    // Without a label the event is sent by ID only: no key/value map, no device
                    // details and no database entry.
                    if (event_label == null || "".equals(event_label)) {
                        TCAgent.onEvent(mContext, event_id);
                        return;
                    }

                    Map<String, Object> map = new HashMap<String, Object>();
                    // When the event had no pairs, the new list is set on the VO so the entries
                    // added below are part of what it holds.
                    if (params == null) {
                        params = new ArrayList<TalkingDataKvVO>();
                        talkingDatEventVo.setKv(params);
                    }

                    // Builds one '|'-separated value, e.g.
                    // 版本大小:10.25M|系统版本:Android13|应用版本:2.1.0|手机信息:Pixel7; the size part is fixed
                    // text, and parseStr strips spaces so a model "Pixel 7" becomes "Pixel7".
                    String appInfo = "版本大小:10.25M";
                    appInfo += "|系统版本:Android" + parseStr(android.os.Build.VERSION.RELEASE);
                    appInfo += "|应用版本:" + getAppVersion();
                    appInfo += "|手机信息:" + parseStr(android.os.Build.MODEL);

                    TalkingDataKvVO talkingDataKvVo = new TalkingDataKvVO();
                    talkingDataKvVo.setKey("其他信息");
                    talkingDataKvVo.setValue(appInfo);
                    params.add(talkingDataKvVo);

                    // The telephony device ID is added as a second pair, with its value put in the
                    // list as returned.
                    TelephonyManager telPM = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    TalkingDataKvVO talkingDataKvVo2 = new TalkingDataKvVO();
                    talkingDataKvVo2.setKey("唯一设备号");
                    talkingDataKvVo2.setValue(telPM.getDeviceId());
                    params.add(talkingDataKvVo2);

                    // Pairs are copied in list order, so an incoming pair with the same key, such
                    // as 其他信息, is overwritten in the map by the one appended above.
                    if (params != null && params.size() > 0) {
                        for (TalkingDataKvVO data : params) {
                            map.put(data.getKey(), data.getValue());
                        }
                    }

                    //TalkingData录入事件。
                    TCAgent.onEvent(mContext, event_id, event_label, map);

                    // Only labelled events that arrive after a non-empty URL was configured are
                    // stored.
                    if (UrlConfig.url != null && !"".equals(UrlConfig.url)) {
                        //存入数据库。
                        TalkingDataDb.insertEvent(talkingDatEventVo);
                    }


                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 方法描述：处理字符串null问题并去除空格
     *
     * @param val
     * @return
     */
    private String parseStr(String val) {
        // Null becomes an empty string and every space is removed, e.g. "13 beta" gives "13beta".
        return val == null ? "" : val.replace(" ", "");
    }

    /**
     * 获取自身应用版本信息
     *
     * @return appversion
     */
    private String getAppVersion() {
        // Falls back to an empty string when the package lookup fails, leaving the 应用版本 field
        // empty.
        String appversion = "";
        try {
            appversion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appversion;
    }

}
