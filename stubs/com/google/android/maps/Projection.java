// Stand-in for the Google Maps add-on's Projection: converts between GeoPoints
// and screen pixels with Web Mercator (256 * 2^zoom pixels around the world),
// the map centre sitting at (width / 2, height / 2).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Projection here is a concrete class that MapView builds on each getProjection call, unlike the
 * Maps add-on, where it is an interface; each one keeps the centre, zoom and view size it was
 * built with.
 */
public class Projection {
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

    private final double size;
    private final double centerX;
    private final double centerY;
    private final int halfWidth;
    private final int halfHeight;

    Projection(GeoPoint center, int zoom, int width, int height) {
        this.size = 256.0 * Math.pow(2, zoom);
        this.centerX = worldX(center.getLongitudeE6() / 1E6);
        this.centerY = worldY(center.getLatitudeE6() / 1E6);
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
    }

    private double worldX(double lon) {
        return (lon + 180.0) / 360.0 * size;
    }

    private double worldY(double lat) {
        double rad = Math.toRadians(lat);
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + rad / 2)) / (2 * Math.PI)) * size;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double x = worldX(in.getLongitudeE6() / 1E6) - centerX + halfWidth;
        double y = worldY(in.getLatitudeE6() / 1E6) - centerY + halfHeight;
        out.x = (int) Math.round(x);
        out.y = (int) Math.round(y);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double wx = x - halfWidth + centerX;
        double wy = y - halfHeight + centerY;
        double lon = wx / size * 360.0 - 180.0;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy / size) * 2 * Math.PI)) - Math.PI / 2);
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / (EARTH_CIRCUMFERENCE_M / size));
    }
}
