/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps; its map needs Google
 * Play services, so a plain stand-in is used). Holds the target and zoom a camera move goes to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
