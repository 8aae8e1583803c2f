/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps; its map
 * needs Google Play services, so a plain stand-in is used). Holds a marker's icon bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
