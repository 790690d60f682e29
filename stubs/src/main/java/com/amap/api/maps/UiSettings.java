/*
 * Stand-in for the map SDK's UiSettings. The stand-in map draws no controls; of the gestures it
 * knows dragging only, which the scroll setting turns off.
 */
package com.amap.api.maps;

public final class UiSettings {

    boolean scrollGestures = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
