/*
 * Dialog subclass that hosts the embedded lock-pattern screen. Its three constructors pass
 * straight through to Dialog, and the only added behaviour is the key handling below.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatterndh;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class LoclPatterCustomDialog extends Dialog{

        public LoclPatterCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public LoclPatterCustomDialog(Context context, int theme) {
            super(context, theme);
        }
        public LoclPatterCustomDialog(Context context){
            super(context);
        }

        // Swallows the back key so the lock screen cannot be dismissed
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
           switch (keyCode) {
             case KeyEvent.KEYCODE_BACK:
               return true;
           }
           // Every other key falls through to Dialog's default handling.
           return super.onKeyDown(keyCode, event);
       }
   }
