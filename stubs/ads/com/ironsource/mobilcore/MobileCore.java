// Stand-in for the mobileCore ad SDK (ad services are not rebuilt): the offer wall has no offers,
// so it answers at once as a user who leaves it (AGREEMENT_BACK); the stickee shows nothing.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;

public class MobileCore {

    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { ALL_UNITS }

    public static void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS adUnits) {
    }

    public static void showStickee(Activity activity) {
    }

    public static void showOfferWall(Activity activity, CallbackResponse callbackResponse) {
        callbackResponse.onConfirmation(CallbackResponse.TYPE.AGREEMENT_BACK);
    }
}
