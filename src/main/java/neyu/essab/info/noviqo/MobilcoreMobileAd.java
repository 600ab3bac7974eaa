/*
 * Starts the MobileCore SDK and shows its sticky ad and offer wall on the given context, which
 * must be an Activity because of the casts. The caller's control value decides what follows the
 * offer wall's confirmation callback. A value of 1 ends the process with System.exit(1); any other
 * value, such as the 99 from AdmobilAd, leaves the app running.
 */
package neyu.essab.info.noviqo;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

public class MobilcoreMobileAd {

    public Context context;
    public int control;

    public MobilcoreMobileAd(Context context, int check) {
        this.context = context;
        this.control = check;
        MobileCore.init(context, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.ALL_UNITS);
        showOfferwall();
    }

    private void showOfferwall() {

        MobileCore.showStickee((Activity) context);
        MobileCore.showOfferWall((Activity) context, new CallbackResponse() {

            @Override
            public void onConfirmation(CallbackResponse.TYPE res) {
                // Decline and back show the same toast; agreement does nothing here.
                if (CallbackResponse.TYPE.AGREEMENT_DECLINE.equals(res)) {
                    // User agreement declined
                    Toast.makeText(context, "Good Bye.", Toast.LENGTH_LONG).show();
                } else if (CallbackResponse.TYPE.AGREEMENT_BACK.equals(res)) {
                    Toast.makeText(context, "Good Bye.", Toast.LENGTH_LONG).show();
                } else if (CallbackResponse.TYPE.AGREEMENT_AGREE.equals(res)) {

                }
                // control 1 means the offer wall was opened on exit
                if (control == 1) {
                    // When control is 1, this runs for every response type, after any toast.
                    System.exit(1);
                }
            }
        });
    }
}
