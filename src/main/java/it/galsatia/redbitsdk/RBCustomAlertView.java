/*
 * Runs a rating prompt as a chain of dialogs whose counters live in default shared preferences:
 * init counts launches, displayAlertViewIfNeeded checks the counters and opens the first dialog,
 * and each button either opens the next dialog or calls end. The showing flag and the activity
 * manager's popup flag are set when the chain starts and cleared only in end, so one chain runs at
 * a time. A final answer stores a done flag that stops all later prompts, while "later" stores a
 * reminder time instead.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * The rating prompt: asks whether the user likes the app, then for a store review or for
 * feedback by e-mail.
 */
public class RBCustomAlertView {

    private static final String kLaunchCountKey = "rb_ratingLaunchCount";
    private static final String kDoneKey = "rb_ratingDone";
    private static final String kRemindTimeKey = "rb_ratingRemindTime";
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps its products with the int day
     * constants in long arithmetic.
     */
    private static final long kDayMillis = 24L * 60 * 60 * 1000;

    private static RBCustomAlertView mInstance;

    private final Activity context;
    private boolean showing = false;

    private RBCustomAlertView(Activity context) {
        this.context = context;
    }

    /**
     * Keeps the first Activity passed; later calls return the same instance and ignore their
     * argument.
     */
    public static RBCustomAlertView getInstance(Activity context) {
        if (mInstance == null) {
            synchronized (RBCustomAlertView.class) {
                if (mInstance == null) {
                    mInstance = new RBCustomAlertView(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Counts one launch.
     */
    public void init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the new count is stored before the method returns.
        prefs.edit().putInt(kLaunchCountKey, prefs.getInt(kLaunchCountKey, 0) + 1).commit();
    }

    /**
     * Shows the prompt once the first execution is old enough and enough launches were counted,
     * unless it was answered for good, a "later" reminder is not due yet, or it already shows.
     */
    public void displayAlertViewIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        // With the constants, the prompt needs at least 5 launches and 3 days (259,200,000 ms)
        // since the stored first execution time. When that time is missing it defaults to now, the
        // difference is 0 and no prompt shows. A missing reminder time reads as 0 and never
        // blocks.
        if (showing
                || prefs.getBoolean(kDoneKey, false)
                || prefs.getInt(kLaunchCountKey, 0) < RBCommonAppConstants.kRatingLaunchesUntilPrompt
                || now - prefs.getLong("rb_appExecutionTime", now) < RBCommonAppConstants.kRatingDaysUntilPrompt * kDayMillis
                || now < prefs.getLong(kRemindTimeKey, 0))
            return;
        RBUtils.debugLog("[RBCustomAlertView::displayAlertViewIfNeeded] showing");
        // Set before the dialog opens so another call during the chain returns at the first check.
        showing = true;
        RBActivityManager.getInstance().setPopupDisplayed(true);
        showDialog(R.string.like_popup_title, R.string.like_popup_message, R.string.show_yes, R.string.show_no, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // This dialog has only yes and no, since its neutral id is 0, so anything
                        // but yes leads to the feedback dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) showReview();
                        else showFeedback();
                    }
                });
    }

    private void showReview() {
        // After a "later" answer the reminder texts are used.
        boolean reminded = PreferenceManager.getDefaultSharedPreferences(context).contains(kRemindTimeKey);
        showDialog(reminded ? R.string.review_popup_title_2 : R.string.review_popup_title_1,
                reminded ? R.string.review_popup_message_2 : R.string.review_popup_message_1,
                R.string.show_rate, R.string.show_never, R.string.show_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // "Later" stores now plus 2 days (172,800,000 ms) as the reminder time and
                        // ends without the done flag, so the chain can start again once that time
                        // passes and the other checks still hold.
                        if (which == DialogInterface.BUTTON_NEUTRAL) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putLong(kRemindTimeKey, System.currentTimeMillis() + RBCommonAppConstants.kRatingDaysBeforeReminding * kDayMillis)
                                    .commit();
                            end(false);
                            return;
                        }
                        // Rate and never both end the prompt for good; only rate then opens the
                        // store page for this app's package.
                        end(true);
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            RBUtils.openUrl(context, "market://details?id=" + context.getPackageName());
                    }
                });
    }

    private void showFeedback() {
        showDialog(R.string.feedback_popup_title, R.string.feedback_popup_message, R.string.show_yes, R.string.show_no, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Either answer ends the prompt for good; yes then opens a mail app
                        // addressed to the feedback address, with subject and body from string
                        // resources.
                        end(true);
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + RBCommonAppConstants.kFeedbackEmail));
                            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_object));
                            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.email_text));
                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Ends the prompt chain; done stops it for good.
     */
    private void end(boolean done) {
        // Clearing both flags lets displayAlertViewIfNeeded run again; without done it shows again
        // once the reminder is due.
        if (done) PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(kDoneKey, true).commit();
        showing = false;
        RBActivityManager.getInstance().setPopupDisplayed(false);
    }

    /**
     * A dialog that cannot be cancelled; the neutral button is left out when its text id is 0.
     */
    private void showDialog(int title, int message, int positive, int negative, int neutral, DialogInterface.OnClickListener listener) {
        // Not cancelable, so the back key or a tap outside cannot close the dialog, and every
        // close goes through the listener whose path ends by resetting showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener);
        if (neutral != 0) builder.setNeutralButton(neutral, listener);
        builder.show();
    }
}
