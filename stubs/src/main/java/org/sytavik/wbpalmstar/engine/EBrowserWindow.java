/* Stand-in for the engine's window: holds the page view and the views laid over it. */
package org.sytavik.wbpalmstar.engine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class EBrowserWindow extends FrameLayout {

    public EBrowserWindow(Context context) {
        super(context);
    }

    /** Does nothing for a view that is not in this window. */
    public void removeViewFromCurrentWindow(View child) {
        if (child != null && child.getParent() == this) {
            removeView(child);
        }
    }
}
