// Stand-in for the Google Maps add-on's Overlay: a layer drawn on a MapView.
// The base draw does nothing; subclasses override it and call super.
package com.google.android.maps;

import android.graphics.Canvas;

public class Overlay {
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        return false;
    }
}
