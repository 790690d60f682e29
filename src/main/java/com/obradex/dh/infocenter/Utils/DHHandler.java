/*
 * Runs plugin work posted from EUEXObradexCard on this handler's looper, unpacking each message's
 * payload and forwarding it to the shared ViewManager. Message codes come from ContantsUtils, and
 * string payloads are cast directly, so a non-string obj throws ClassCastException. Code 0 clears
 * a text view registered through init, and MAGNET_MOVE hands a view to AnimationUtil.
 */
package com.obradex.dh.infocenter.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obradex.dh.infocenter.view.ViewManager;

/**
 * @describe: 分发msg参数
 */
public  class DHHandler extends Handler {

    /**
     * Text view cleared by message 0. It stays null until init is called, and until then message 0
     * does nothing.
     */
    Context mContext;
    TextView textView;
    private ViewManager viewManager;

    public DHHandler(Context mContext, ViewManager viewManager) {
        this.mContext=mContext;
        this.viewManager=viewManager;
    }

    public void init(TextView textView){
        this.textView=textView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                if(textView!=null)
                    textView.setText("");
                break;

            // 传递参数到ViewManager中
            case ContantsUtils.ADDBLOCKVIEW:
                String data= (String) msg.obj;
                viewManager.addBlockView(data);
                break;

            // 传递参数到ViewManager中
            case ContantsUtils.ADDCARDS:
                // Expects the CUT-joined string built by EUEXObradexCard. Fewer than three pieces
                // throw ArrayIndexOutOfBoundsException.
                String[] dataCard= ((String) msg.obj).split(ContantsUtils.CUT, -1);
                // The -1 limit keeps trailing empty pieces. For example, "a", "" and "" join to
                // "a##@@##@@##@@##@@", which splits back into three pieces rather than one.
                viewManager.addCards(dataCard[0], dataCard[1], dataCard[2]);
                break;

            // 传递参数到ViewManager中
            case ContantsUtils.UPDATE:
                // Needs four CUT-separated pieces. EUEXObradexCard does not send this code and calls
                // viewManager.update directly instead.
                String[] dataCard2= ((String) msg.obj).split(ContantsUtils.CUT);
                // Without a limit, split drops trailing empty pieces, so an empty last value
                // leaves fewer than four pieces.
                viewManager.update(dataCard2[0], dataCard2[1], dataCard2[2],dataCard2[3]);
                break;

            // 传递参数到ViewManager中，设置进度
            case ContantsUtils.SETPROGRESS:
                String setProgress= (String) msg.obj;
                viewManager.setProgress(setProgress);
                break;

            // 传递参数到ViewManager中，显示进度条
            case ContantsUtils.SHOWPROGRESS:
                String dataProgress= (String) msg.obj;
                viewManager.showProgress(dataProgress);
                break;
            case ContantsUtils.MAGNET_MOVE:
                AnimationUtil.getAnimationController((View) msg.obj);
                break;
            default:
                break;
        }
    }
}
