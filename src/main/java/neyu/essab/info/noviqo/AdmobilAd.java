/*
 * Shows a Google Mobile Ads interstitial as soon as an instance is built. The constructor creates
 * the ad and calls displayInterstitial, which requests an ad and shows it once it has loaded. A
 * failed load falls back to MobilcoreMobileAd with control 99, so this path never exits the app.
 */
package neyu.essab.info.noviqo;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobilAd {

    Context context;
    private MobilcoreMobileAd mobilcoreMobileAd;
    private AdRequest adRequest;
    private InterstitialAd interstitial;


    public AdmobilAd(Context context) {
        this.context = context;
        interstitial = new InterstitialAd(context);
        displayInterstitial();
    }

    public void displayInterstitial() {
        interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        // Create ad request.
        adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        // Each call builds a fresh request, so every new AdmobilAd starts its own load-and-show
        // cycle; callers create one whenever they want an ad.
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mobilcoreMobileAd = new MobilcoreMobileAd(context, 99);
            }
        });
    }
}
