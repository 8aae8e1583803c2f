/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps; its map needs
 * Google Play services, so a plain stand-in is used).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
