/*
 * Plays a GIF drawable resource as a looping animation: the constructor decodes it into a Movie,
 * and each onDraw picks a frame from elapsed time and asks for another draw.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class MyGifView extends ImageView {
    private Movie movie;
    private long movieStart;

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called before the drawable ID lookup on the next line.
        EUExUtil.init(context);
        movie = Movie.decodeStream(getResources().openRawResource(EUExUtil.getResDrawableID("plugin_info_center_card_refreshing")));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long curTime = SystemClock.uptimeMillis();
        // Zero means no frame has been drawn yet, so the first draw sets the loop's start time.
        if (movieStart == 0) {
            movieStart = curTime;
        }
        if (movie != null) {
            int duraction = movie.duration();
            // The loop length is fixed at 1000 ms whatever the GIF's own length is; 2500 ms after
            // start, frame time 500 is drawn.
            duraction = 1000;
            int relTime = (int) ((curTime - movieStart) % duraction);//通过%设为循环播放
            movie.setTime(relTime);
            movie.draw(canvas, 0, 0);
            // Asking for another draw on every frame keeps the animation running as long as the
            // view draws.
            invalidate();
        }
        super.onDraw(canvas);
    }
}
