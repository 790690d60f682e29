/*
 * Plugin object for a hybrid web engine that gives page script two QR features: scanning through
 * CaptureActivity, and showing a generated QR code in a dialog. qrcode_scan starts the capture
 * screen for a result, and onActivityResult passes the scanned text, or "cancel", back to script
 * through the cbStartActivityForResult callback. qrcode_generate runs the text through recode,
 * encodes it with ZXing into a bitmap and shows it in a dialog that the constructor builds once.
 * The dialog's back button dismisses it and calls cbOver. UI work is posted through the hosting
 * ActivityGroup, so mContext must be one.
 */
package com.obradex.qrcode.enter;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obradex.qrcode.ui.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;

import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class EUExQRCode extends EUExBase {

	 /**
	  * Script function names passed to jsCallback: one after the dialog closes, one with the scan
	  * outcome.
	  */
	 static final String func_over_callback = "uexQRCode.cbOver";
     static final String func_activity_callback = "uexQRCode.cbStartActivityForResult";
    
    
    private Dialog dialog;
	private TextView title_text;
	private ImageView imageview;
	private Button backBtn;
    
    /**
     * onActivityResult matches this code, so results of other requests are ignored.
     */
    static final int mMyActivityRequestCode=10000;
   
    
	public EUExQRCode(Context context, EBrowserView inParent) {
		super(context, inParent);
		// The dialog views are looked up once here and reused by every qrcode_generate call.
		initDialog();
	}
	
	public void test_toast(String[] parm){
		Toast.makeText(mContext, "test", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * parm is not read. Starting the activity is posted to the UI thread of the ActivityGroup.
	 */
	public void qrcode_scan(final String[] parm){
		((ActivityGroup) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();  
		        intent.setClass(mContext,CaptureActivity.class);  
		        try {
		        startActivityForResult( intent,mMyActivityRequestCode);  
		        } catch (Exception e)   
		        {  
		        	// A failed start only shows a toast, and no callback reaches script.
		        	Toast.makeText(mContext, "找不到此Activity!!", Toast.LENGTH_LONG).show();
		        }
			}
		});
        
	}
	
	
	/**
	 * Expects parm[0] as the dialog title and parm[1] as the text to encode; with fewer than two
	 * entries it throws before anything is shown.
	 */
	public void  qrcode_generate(String[] parm){
		  final String title=parm[0];
		  final String content=parm[1];
		  Log.d("qrcode == ", "content ==" + content);
		  
		  ((ActivityGroup) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				title_text.setText(title);
				// Encoding and bitmap building run on the UI thread, before the dialog shows.
				imageview.setImageBitmap(generateQRCode(recode(content)));
				dialog.show();
			}
		});
         
	}
	
	 /**
	  * If every character fits ISO-8859-1, the chars are turned back into Latin-1 bytes and read
	  * as GB2312; otherwise the text is returned as it is. For example, "ABC" maps back to "ABC",
	  * since both charsets agree on ASCII. On an unsupported charset the result stays empty.
	  */
	 private String recode(String str) {  
	        String formart = "";  

	        try {  
	            boolean ISO = Charset.forName("ISO-8859-1").newEncoder()  
	                    .canEncode(str);  
	            if (ISO) {  
	                formart = new String(str.getBytes("ISO-8859-1"), "GB2312");  
	                Log.i("1234      ISO8859-1", formart);  
	            } else {  
	                formart = str;  
	                Log.i("1234      stringExtra", formart);  
	            }  
	        } catch (UnsupportedEncodingException e) {  
	            e.printStackTrace();  
	        }  
	        return formart;  
	    } 
	
	private Bitmap generateQRCode(String content) {  
        Bitmap bitmap = null;  
        Log.d("qrcode == ", "content ==" + content);
        try {  
            QRCodeWriter writer = new QRCodeWriter();  
            // Asks for 500×500 pixels; ZXing scales the modules and adds the quiet zone. A
            // WriterException returns null, which leaves the ImageView empty.
            // UTF-8, so that text outside Latin-1 (e.g. Chinese) is encoded as it is.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));  
            bitmap = bitMatrix2Bitmap(bitMatrix);  
              
        } catch (WriterException e) {  
            e.printStackTrace();  
        }  
          
        return bitmap;  
    }

	private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {  
        int w = matrix.getWidth();  
        int h = matrix.getHeight();  
        // The array is row-major: pixel (x=i, y=j) goes to index i + j*w, so with w=500 the pixel
        // (3,2) lands at 1003.
        int[] rawData = new int[w * h];  
        for (int i = 0; i < w; i++) {  
            for (int j = 0; j < h; j++) {  
                // Set modules become black and all others white.
                int color = Color.WHITE;  
                if (matrix.get(i, j)) {  
                    color = Color.BLACK;       //黑色色块像素设置  
                }  
                rawData[i + (j * w)] = color;  
            }  
        }  
  
        // RGB_565 takes 2 bytes per pixel and still holds pure black and white exactly.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);  
        // A stride of w matches the row layout built above.
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);  
        return bitmap;  
    }  
	
	private void initDialog() {
		WindowManager wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Style, layout and view IDs are resolved by name at runtime through EUExUtil, so these
		// resources must exist in the app package.
		dialog=new Dialog(mContext,EUExUtil.getResStyleID("plugin_qrcode_theme_dialog"));
		
		dialog.setContentView(EUExUtil.getResLayoutID("plugin_uex_qrcode_dialog"));
		imageview=(ImageView) dialog.findViewById(EUExUtil.getResIdID("qr_imageview"));
		backBtn=(Button) dialog.findViewById(EUExUtil.getResIdID("back_btn"));
		title_text=(TextView) dialog.findViewById(EUExUtil.getResIdID("title_text"));
        
        backBtn.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {  
				// The trace engine's enter and exit calls bracket the click handling.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The dialog is dismissed first; then script is told it closed, with the text
				// btn_over.
				dialog.dismiss();
				jsCallback(func_over_callback, 0, 0,"btn_over");
				NBSEventTraceEngine.onClickEventExit();
			} });
	}

	@Override
	protected boolean clean() {
		// The dialog is dismissed and released only when it is showing, and the method returns
		// false either way.
		if(dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
		}
		return false;
	}

	@Override
    public void onActivityResult( int requestCode,
    		    int resultCode, Intent data){
    	// Other request codes are ignored, so results of other activities never reach
    	// cbStartActivityForResult.
    	if( requestCode==mMyActivityRequestCode){
    		if(resultCode == Activity.RESULT_OK){
    			// On RESULT_OK the scanned text is read from the result extra and passed on; any
    			// other result code reports cancel.
    			String ret=data.getExtras().getString("result");
    			jsCallback(func_activity_callback, 0, 0, ret);

            }else{
            	jsCallback(func_activity_callback, 0, 0,"cancel");
            }
    	}
    }

	
}
