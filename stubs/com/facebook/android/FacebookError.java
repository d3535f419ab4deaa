// Stand-in for the Facebook Android SDK's FacebookError: an error reported by
// the service. The stand-in Facebook never raises it.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
