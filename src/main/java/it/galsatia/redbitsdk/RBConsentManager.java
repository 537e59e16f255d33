package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Asks for the user's consent on resume until it is accepted; the services start only after it.
 */
public class RBConsentManager {

    private static final String kConsentKey = "rb_consentAccepted";

    private static RBConsentManager mInstance;

    private final Activity context;
    private AlertDialog dialog;

    private RBConsentManager(Activity context) {
        this.context = context;
    }

    public static RBConsentManager getInstance(Activity context) {
        if (mInstance == null) {
            synchronized (RBConsentManager.class) {
                if (mInstance == null) {
                    mInstance = new RBConsentManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Loads the services at once when the consent was given before; otherwise shows the dialog,
     * unless it is already showing.
     */
    public void displayConsentDialogIfNeeded() {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(kConsentKey, false)) {
            RBActivityManager.getInstance().loadServices();
            return;
        }
        if (dialog != null && dialog.isShowing()) return;
        RBUtils.debugLog("[RBConsentManager::displayConsentDialogIfNeeded] showing");
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.consent_dialog_title)
                .setMessage(R.string.consent_dialog_text)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(kConsentKey, true).commit();
                        RBActivityManager.getInstance().loadServices();
                    }
                })
                // The dialog closes on this button too and comes back on the next resume.
                .setNeutralButton(R.string.consent_dialog_button_url, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        RBUtils.openUrl(context, RBCommonAppConstants.kPrivacyPolicyUrl);
                    }
                })
                .show();
    }

    /**
     * Dismisses a showing dialog; the next resume shows it again.
     */
    public void onPause() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
