// Stand-in for Google UMP's com.google.android.ump.UserMessagingPlatform: consent is not required, ads may be requested, no form is available unless a test answers the next one.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class UserMessagingPlatform {

    /** The IABTCF values (TC string, purpose consents, vendor consents) the user gives the next form. */
    private static String[] nextAnswer;

    /** Test hook: the next consent form is available and the user answers it with these IABTCF values. */
    public static void answerNextFormForTest(String tcString, String purposeConsents, String vendorConsents) {
        nextAnswer = new String[]{tcString, purposeConsents, vendorConsents};
    }

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                             OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            // Always succeeds with no network request; params are ignored.
            new Handler(Looper.getMainLooper()).post(onConsentInfoUpdateSuccessListener::onConsentInfoUpdateSuccess);
        }

        @Override
        public int getConsentStatus() {
            return ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return nextAnswer != null;
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }
    };

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener onConsentFormLoadSuccessListener,
                                       OnConsentFormLoadFailureListener onConsentFormLoadFailureListener) {
        // Each answer serves one form: it is taken and cleared here, so a second load fails unless
        // the test answers again.
        final String[] answer = nextAnswer;
        nextAnswer = null;
        if (answer == null) {
            new Handler(Looper.getMainLooper()).post(() -> onConsentFormLoadFailureListener.onConsentFormLoadFailure(
                    new FormError(FormError.ErrorCode.INVALID_OPERATION, "No available form can be built.")));
            return;
        }
        ConsentForm form = (activity, dismissed) -> {
            // Plays the user's choice: stores the test answer under the IABTCF keys, then reports
            // dismissal without error.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", answer[0])
                    .putString("IABTCF_PurposeConsents", answer[1]).putString("IABTCF_VendorConsents", answer[2]).apply();
            new Handler(Looper.getMainLooper()).post(() -> dismissed.onConsentFormDismissed(null));
        };
        new Handler(Looper.getMainLooper()).post(() -> onConsentFormLoadSuccessListener.onConsentFormLoadSuccess(form));
    }
}
