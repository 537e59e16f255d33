/*
 * Walks the rating prompt through its three answers: rate now, remind later, and send feedback.
 * The test keeps all its state in the default SharedPreferences. prompt() backdates the first
 * execution and sets the launch counter so that the next relaunch shows the like dialog, and
 * press() clicks a button and reports which dialog follows. relaunch() clears the recorded dialogs
 * and the singletons before each launch, and each scenario removes rb_ratingDone so that prompting
 * is allowed again.
 */
package it.galsatia.redbitsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.galsatia.stonesandsails.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RBCustomAlertViewTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to backdate
     * rb_appExecutionTime.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void promptsAfterTheThresholdsAndFollowsEachAnswer() throws Exception {
        // With consent already stored, no consent dialog appears, and a first launch with fresh
        // counters shows no rating prompt either.
        prefs.edit().putBoolean("rb_consentAccepted", true).commit();
        Launcher.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Yes, then rate: the store page, and never again
        prompt();
        assertEquals(R.string.review_popup_title_1, press(DialogInterface.BUTTON_POSITIVE));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=it.galsatia.stonesandsails", store.getDataString());
        assertNull(relaunch());

        // Yes, later: not before the reminder, then the second texts; never stops it
        prefs.edit().remove("rb_ratingDone").commit();
        prompt();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertNull(relaunch());
        // A reminder time one millisecond in the past makes the "later" reminder due, so the next
        // prompt is allowed again.
        prefs.edit().putLong("rb_ratingRemindTime", System.currentTimeMillis() - 1).commit();
        prompt();
        // After a reminder, the positive answer leads to the second review texts instead of the
        // first.
        assertEquals(R.string.review_popup_title_2, press(DialogInterface.BUTTON_POSITIVE));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(relaunch());

        // No, then yes: an e-mail with the feedback texts, and never again
        prefs.edit().remove("rb_ratingDone").commit();
        prompt();
        assertEquals(R.string.feedback_popup_title, press(DialogInterface.BUTTON_NEGATIVE));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.email_object), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(relaunch());
    }

    /** A launch once the first execution is old enough and enough launches were counted shows the prompt. */
    private void prompt() throws Exception {
        // Sets the execution time back by exactly kRatingDaysUntilPrompt days and the launch count
        // one below kRatingLaunchesUntilPrompt, and then expects the relaunch to show the like
        // dialog.
        prefs.edit().putBoolean("rb_isFirstExecution", false)
                .putLong("rb_appExecutionTime", System.currentTimeMillis() - RBCommonAppConstants.kRatingDaysUntilPrompt * DAY)
                .putInt("rb_ratingLaunchCount", RBCommonAppConstants.kRatingLaunchesUntilPrompt - 1).commit();
        assertEquals(R.string.like_popup_title, titleId(relaunch()));
    }

    private AlertDialog relaunch() throws Exception {
        // Clearing the recorded dialogs means a null result shows that the launch itself opened no
        // dialog.
        ShadowAlertDialog.reset();
        Launcher.launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the showing dialog and returns the title of the dialog that follows, or 0. */
    private int press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Launcher.idle();
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        // If the click only closed the dialog without opening another, the latest recorded dialog
        // is the same object, and the method returns 0.
        return next == dialog ? 0 : titleId(next);
    }

    /**
     * Maps the shown title back to one of the four prompt string ids by comparing the resolved
     * texts, and returns 0 when none matches.
     */
    private int titleId(AlertDialog dialog) {
        String title = shadowOf(dialog).getTitle().toString();
        for (int id : new int[] {R.string.like_popup_title, R.string.review_popup_title_1, R.string.review_popup_title_2, R.string.feedback_popup_title}) {
            if (RuntimeEnvironment.getApplication().getString(id).equals(title)) return id;
        }
        return 0;
    }
}
