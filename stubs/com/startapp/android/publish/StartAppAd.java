// Stand-in for the StartApp ad SDK's StartAppAd, an ad service that is not
// rebuilt: no ads are shown. onBackPressed only logs that it was told.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
        Log.i("StartAppAd", "onBackPressed");
    }
}
