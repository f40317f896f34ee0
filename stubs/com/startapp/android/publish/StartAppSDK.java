// Stand-in for the StartApp ad SDK, which is not rebuilt here: init accepts the app's ids and
// does nothing, and no ad is shown (the banner's place in the layout is a plain View).
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

    /**
     * Empty here, unlike the SDK, which sets itself up.
     */
    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
    }
}
