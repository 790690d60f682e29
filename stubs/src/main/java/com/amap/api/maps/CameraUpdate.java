/*
 * Stand-in for the map SDK's CameraUpdate: a change of the camera, worked out against the map's
 * current camera and size when it is applied.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition now, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
