// Stand-in for the Facebook Android SDK's Facebook class, a sign-in/social
// service that is not rebuilt: nothing is posted. dialog() logs what would
// have been shared and reports the dialog as cancelled.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {
    public Facebook(String appId) {
        // No service is contacted, so the app id is not kept.
    }

    @SuppressWarnings("deprecation") // Bundle.get, to log values of any type
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        StringBuilder sb = new StringBuilder("dialog ").append(action).append(':');
        if (parameters != null) {
            String sep = " ";
            for (String key : parameters.keySet()) {
                sb.append(sep).append(key).append('=').append(parameters.get(key));
                sep = ", ";
            }
        }
        Log.i("Facebook", sb.toString());
        listener.onCancel();
    }

    public static interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
