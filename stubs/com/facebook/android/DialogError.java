// Stand-in for the Facebook Android SDK's DialogError: an error raised by a
// dialog. The stand-in Facebook never raises it.
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
