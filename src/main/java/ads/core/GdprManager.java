/*
 * Keeps the GDPR state in preferences as two values and passes consent on to the ad adapters. The
 * values are a location flag (inside or outside the EU, fetched from a web service) and a consent
 * code (1 declined, 2 approved, 0 or missing unknown). checkConsent reads the state through
 * getGdprStatus and shows the consent dialog only when the stored location is not outside the EU
 * and no choice is recorded. The dialog's answer goes through saveConsent before the caller's
 * callback runs.
 */
package ads.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;

import app.applovin.AppLovinManager;
import app.ads.chartboost.ChartboostAdapter;
import app.ads.facebook.FacebookManager;
import ads.core.adnetworks.unityads.UnityAdsAdapter;
import ads.core.adnetworks.vungle.VungleAdapter;
import app.ads.tapsell.TapsellImp;
import app.network.ApiCallback;
import app.network.WebServices;

import ir.tapsell.plus.GdprConsentDialog;
import ir.tapsell.plus.model.DefaultErrorModel;
import ir.tapsell.plus.model.GdprEnum;
import ir.tapsell.plus.model.LocationEuropean;

import retrofit2.Call;

public class GdprManager {

    public static void applyLocation(LocationEuropean location) {
        saveLocation(location);
    }

    public static void showConsentDialog(final Activity context, final ConsentCallback callback) {
        // Any dialog already shown under the "dialog" tag is removed in the same transaction, so
        // only one consent dialog is up. show then commits the transaction with the back stack
        // entry.
        FragmentTransaction ft = context.getFragmentManager().beginTransaction();
        Fragment prev = context.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        GdprConsentDialog newFragment = new GdprConsentDialog();
        newFragment.show(ft, "dialog");
        newFragment.setCallback(new ConsentChoiceCallback() {
            @Override
            public void onAccepted() {
                // Both answers store the choice before calling onDone, and a null callback is
                // allowed on this path.
                saveConsent(context, 2);
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onDeclined() {
                saveConsent(context, 1);
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    public static void checkConsent(final Activity context, final ConsentCallback callback) {
        // With no stored location, getGdprStatus starts a fetch and returns UNKNOWN_LOCATION. That
        // takes the else branch, so no dialog appears until a later check. Here callback is called
        // without a null check, so it must not be null.
        if (getGdprStatus() == GdprEnum.UNKNOWN_USER_CONSENT) {
            showConsentDialog(context, callback);
        } else {
            callback.onDone();
        }
    }

    public static void applyConsent(Context context, boolean consent) {
        if (consent) {
            saveConsent(context, 2);
        } else {
            saveConsent(context, 1);
        }
    }

    // consent: 1 = declined, 2 = approved
    public static void saveConsent(Context context, int consent) {
        // The code is stored first, then each adapter is told; any value other than 2 counts as
        // declined for them. For example, saveConsent(context, 0) tells them false yet leaves
        // getGdprStatus at UNKNOWN_USER_CONSENT.
        PreferencesManager.getInstance().putInt("PREF_GDPR_CONSENT", consent);
        if (consent == 2) {
            // applyAndroidId runs here only on approval, and in saveLocation for users outside the
            // EU.
            SdkSession.getInstance().applyAndroidId();
            UnityAdsAdapter.setUserConsent(context, true);
            ChartboostAdapter.setDataUseConsent(context, true);
            TapsellImp.setGdprConsent(true);
            AppLovinManager.setUserConsent(context, true);
            VungleAdapter.setGdprConsent(true);
            FacebookManager.configure(context, true);
        } else {
            UnityAdsAdapter.setUserConsent(context, false);
            ChartboostAdapter.setDataUseConsent(context, false);
            TapsellImp.setGdprConsent(false);
            AppLovinManager.setUserConsent(context, false);
            VungleAdapter.setGdprConsent(false);
            FacebookManager.configure(context, false);
        }
    }

    public static void fetchLocation() {
        // Errors are ignored, so the location stays unset and the next getGdprStatus call fetches
        // again.
        WebServices.fetchEuropeanLocation(new ApiCallback<LocationEuropean, DefaultErrorModel>() {
            @Override
            public void onSuccess(Call<LocationEuropean> call,
                                  LocationEuropean responseModel) {
                applyLocation(responseModel);
            }

            @Override
            public void onErrorBody(Call<LocationEuropean> call,
                                DefaultErrorModel responseModel) {
            }

            @Override
            public void onRequestError(Call<LocationEuropean> call, Throwable t) {
            }

        });
    }

    public static void saveLocation(LocationEuropean location) {
        if (location.result) {
            PreferencesManager.getInstance()
                    .putString("PREF_GDPR_LOCATION", "GDPR_EU");
        } else {
            PreferencesManager.getInstance()
                    .putString("PREF_GDPR_LOCATION", "GDPR_OUTSIDE_EU");
            SdkSession.getInstance().applyAndroidId();
        }
    }

    public static GdprEnum getGdprStatus() {
        // Any stored location other than GDPR_OUTSIDE_EU, including GDPR_EU, falls through to the
        // consent code.
        String gdprLocation = PreferencesManager.getInstance().getString("PREF_GDPR_LOCATION", "");
        if (gdprLocation == null || gdprLocation.isEmpty()) {
            fetchLocation();
            return GdprEnum.UNKNOWN_LOCATION;
        } else if (gdprLocation.equals("GDPR_OUTSIDE_EU")) {
            return GdprEnum.OUTSIDE_EU;
        } else {
            int userConsent = PreferencesManager.getInstance()
                    .getInt("PREF_GDPR_CONSENT", 0);

            // Codes other than 1 and 2, such as the default 0, mean no choice has been made yet.
            switch (userConsent) {
                case 1:
                    return GdprEnum.USER_DECLINE;
                case 2:
                    return GdprEnum.USER_APPROVED;
                case 0:
                default:
                    return GdprEnum.UNKNOWN_USER_CONSENT;
            }
        }
    }

}
