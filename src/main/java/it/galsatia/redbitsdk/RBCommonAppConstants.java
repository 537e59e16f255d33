package it.galsatia.redbitsdk;

/**
 * Constants shared by the SDK's screens; RBAppConstants extends it with the app's own.
 */
public class RBCommonAppConstants {
    /* Opened by the consent dialog's URL button */
    public static final String kPrivacyPolicyUrl = "https://www.galsatia.example/privacy";

    /* The rating prompt shows once the first execution is this many days old... */
    public static final int kRatingDaysUntilPrompt = 3;
    /* ...and the app has been launched at least this many times */
    public static final int kRatingLaunchesUntilPrompt = 5;
    /* After "later", the prompt waits this many more days */
    public static final int kRatingDaysBeforeReminding = 2;
    /* The rating prompt's feedback e-mail goes to this address */
    public static final String kFeedbackEmail = "feedback@galsatia.example";
}
