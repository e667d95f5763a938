// Stand-in for the GrowingIO analytics SDK, which no registry serves: the app only hands it the
// user id and event names; here they are kept or dropped, nothing is sent anywhere.
package com.growingio.android.sdk.collection;

public class GrowingIO {
    private static GrowingIO instance;
    private String userId;

    public static GrowingIO getInstance() {
        if (instance == null) {
            instance = new GrowingIO();
        }
        return instance;
    }

    public GrowingIO setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void track(String eventId) {
    }
}
