// Stand-in for the Google Maps add-on's MapActivity: a plain Activity that
// hosts a MapView. No map services or key checks are rebuilt.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
