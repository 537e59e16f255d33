/*
 * Drives RBNativeUtils through a launched game activity under Robolectric and checks device
 * queries, file writes, Facebook login, graph calls, sharing, game requests and app events. The
 * calls list records the native callbacks the bridge makes, each as a name followed by
 * colon-separated arguments, and the Facebook classes expose the dialogs, events and purchases
 * they received. start resets all of these before each test so results do not carry over.
 */
package it.galsatia.rblibs;

import android.app.Activity;
import android.graphics.Insets;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import it.galsatia.stonesandsails.Launcher;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RBNativeUtilsTest {
    private Activity activity;
    /**
     * A shared static list; its entries would pile up across tests if start did not clear it.
     */
    private final List<String> calls = ShadowRBNativeUtils.calls;

    private RBNativeUtils start() throws Exception {
        AppEventsLogger.reset();
        FacebookSdk.reset();
        LoginManager.getInstance().logOut();
        calls.clear();
        GameRequestDialog.shown.clear();
        ShareDialog.shared.clear();
        // Launching runs RBAppActivity.onCreate, which creates the bridge getJniInstance returns.
        activity = Launcher.launch().get();
        RBNativeUtils utils = (RBNativeUtils) RBNativeUtils.getJniInstance();
        assertNotNull(utils);
        return utils;
    }

    @Test
    public void reportsTheDevice() throws Exception {
        RBNativeUtils utils = start();
        // Paths end with the separator so callers can append a file name.
        assertEquals(activity.getCacheDir().getAbsolutePath() + File.separator, utils.getCachePath());
        String noBackup = utils.getWritablePathNotBackedUp();
        assertEquals(new File(activity.getFilesDir(), "NoBackup").getAbsolutePath() + File.separator, noBackup);
        // The folder is created by the first call, and a second call returns the same path.
        assertTrue(new File(noBackup).isDirectory());
        assertEquals(noBackup, utils.getWritablePathNotBackedUp());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The persistent id is the ANDROID_ID secure setting as stored.
        assertEquals("9774d56d682e549c", utils.getPersistentId());
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // Default zone and locale are replaced to show the values come from them, and are
            // restored in finally.
            Locale.setDefault(Locale.ITALY);
            assertEquals("Asia/Tokyo", utils.getTimeZone());
            assertEquals("IT", utils.getCountry());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
        assertEquals("35", utils.getOSVersion());
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
        // The model is prefixed with the manufacturer, but not when it already starts with it.
        assertEquals("Google Pixel 7", utils.getDeviceModel());
        ShadowBuild.setModel("Google Pixel 7 Pro");
        assertEquals("Google Pixel 7 Pro", utils.getDeviceModel());
        assertEquals("1.0", utils.getAppVersion());
        assertEquals("1", utils.getAppVersionCode());

        // Without a cutout all four values are 0.
        assertArrayEquals(new float[4], utils.getNotchInsetsPercent(), 0f);
        View decor = activity.getWindow().getDecorView();
        decor.getViewRootImpl().getInsetsController().getState()
                .setDisplayCutout(new DisplayCutout(Insets.of(10, 80, 20, 30), null, null, null, null));
        decor.requestApplyInsets();
        // Lets the inset change reach the window before it is read.
        Launcher.idle();
        // Edge insets come back in pixels in top, right, bottom, left order; the percent form
        // divides top and bottom by the height and the sides by the width, so 80/470 is about
        // 0.170.
        assertArrayEquals(new float[] {80, 20, 30, 10}, utils.getEdgeInsets(), 0f);
        // display is 320 x 470
        assertArrayEquals(new float[] {80f / 470, 20f / 320, 30f / 470, 10f / 320}, utils.getNotchInsetsPercent(), 1e-6f);

        // Empty until it has been loaded.
        assertEquals("", utils.getAdvertisingId());
        // Makes async tasks run on the calling thread so the load completes within idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        utils.loadAdvertistingIdIfNeeded();
        Launcher.idle();
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), utils.getAdvertisingId());
    }

    @Test
    public void writesFilesWhole() throws Exception {
        RBNativeUtils utils = start();
        String file = utils.getCachePath() + "save.json";
        // Both writes must succeed, and the second replaces the first whole.
        assertTrue(utils.safeWriteToFile("{\"level\":12,\"coins\":300}", file));
        assertTrue(utils.safeWriteToFile("{\"level\":13}", file));
        assertEquals("{\"level\":13}", new String(Files.readAllBytes(new File(file).toPath()), "UTF-8"));
        // ".new" is the temporary name AtomicFileConservative uses; nothing of it remains after a
        // good write.
        assertFalse(new File(file + ".new").exists());

        String missing = utils.getCachePath() + "none/save.json";
        // A missing parent folder stops the temporary file from being created, so the write
        // reports false and leaves no file.
        assertFalse(utils.safeWriteToFile("x", missing));
        assertFalse(new File(missing).exists() || new File(missing + ".new").exists());
        // the rename onto a non-empty folder fails
        File folder = new File(utils.getCachePath(), "busy");
        assertTrue(new File(folder, "keep").mkdirs());
        // The write gets as far as the rename, fails there, and the temporary file is removed.
        assertFalse(utils.safeWriteToFile("x", folder.getPath()));
        assertFalse(new File(folder.getPath() + ".new").exists());
    }

    @Test
    public void logsInAndOutOfFacebook() throws Exception {
        RBNativeUtils utils = start();
        // Permissions come as a JSON array; the granted token holds public_profile followed by the
        // requested ones.
        utils.facebookLogin("[\"email\"]");
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Success is reported with the access token as its argument.
        assertEquals(Arrays.asList("onFacebookLoginSuccess:" + token.getToken()), calls);
        assertEquals(token.getToken(), utils.facebookGetAccessToken());
        assertEquals(token.getUserId(), utils.facebookGetUserID());
        assertEquals(Arrays.asList("public_profile", "email"), token.getPermissions());
        utils.facebookLogout();
        // After logout both token and user id read as "".
        assertEquals("", utils.facebookGetAccessToken());
        assertEquals("", utils.facebookGetUserID());

        // A string that is not a JSON array adds no permissions, yet login still succeeds and
        // makes the second callback.
        utils.facebookLogin("email");
        assertEquals(Arrays.asList("public_profile"), AccessToken.getCurrentAccessToken().getPermissions());
        assertEquals(2, calls.size());
        AccessToken.setCurrentAccessToken(new AccessToken("old", "7", Collections.<String>emptyList(), System.currentTimeMillis() - 1));
        // A token already past its expiry reads as "".
        assertEquals("", utils.facebookGetAccessToken());
    }

    @Test
    public void callsTheGraphSharesAndSendsRequests() throws Exception {
        RBNativeUtils utils = start();
        utils.facebookApi("me/friends", "get", "{\"limit\":5}", "t1");
        // Without a login the graph call reports failure with its tag and an empty result.
        assertEquals(Arrays.asList("onFacebookApi:false:t1:"), calls);
        utils.facebookLogin("[]");
        calls.clear();
        utils.facebookApi("me/friends", "get", "{\"limit\":5}", "t2");
        // A limit of 4 keeps any colons inside the JSON result in the last piece.
        String[] call = calls.get(0).split(":", 4);
        assertEquals("onFacebookApi:true:t2", call[0] + ":" + call[1] + ":" + call[2]);
        JSONObject json = new JSONObject(call[3]);
        // The method is sent upper-cased and params come back as strings, so limit 5 reads "5".
        assertEquals("me/friends GET", json.getString("path") + " " + json.getString("method"));
        assertEquals("5", json.getJSONObject("params").get("limit"));
        calls.clear();
        utils.facebookApi("me", "get", "{limit", "t3");
        // Params that are not valid JSON produce no callback at all.
        assertTrue(calls.isEmpty());

        utils.FBShareDialogShow("https://play.example/game", "Come sail");
        utils.FBShareDialogShow("https://play.example/game", "");
        // Runs the queued share dialogs before they are inspected.
        Launcher.idle();
        ShareLinkContent quoted = ShareDialog.shared.get(0);
        assertEquals("https://play.example/game", quoted.getContentUrl().toString());
        assertEquals("Come sail", quoted.getQuote());
        // An empty quote is left unset instead of being sent as "".
        assertNull(ShareDialog.shared.get(1).getQuote());

        // Recipients are comma-separated; the last two arguments are the action and the object id.
        utils.facebookAppRequest("11,12", "Join", "Play with me", "invite", "ship");
        utils.facebookAppRequest("11", "Wood", "Need wood", "askfor", "wood");
        utils.facebookAppRequest("12", "Gold", "Have gold", "send", "gold");
        assertEquals(3, calls.size());
        for (String c : calls) {
            // The prefix is 29 characters, so a length over 30 means a result of at least two
            // characters follows it.
            assertTrue(c, c.startsWith("onFacebookGameRequestSuccess:") && c.length() > 30);
        }
        GameRequestContent invite = GameRequestDialog.shown.get(0);
        // "invite" sets neither an object id nor an action type.
        assertNull(invite.getObjectId());
        assertNull(invite.getActionType());
        assertEquals("11,12 Join Play with me", invite.getTo() + " " + invite.getTitle() + " " + invite.getMessage());
        GameRequestContent askfor = GameRequestDialog.shown.get(1);
        assertEquals("wood", askfor.getObjectId());
        assertEquals(GameRequestContent.ActionType.ASKFOR, askfor.getActionType());
        GameRequestContent send = GameRequestDialog.shown.get(2);
        assertEquals("gold", send.getObjectId());
        assertEquals(GameRequestContent.ActionType.SEND, send.getActionType());

        utils.facebookLogout();
        calls.clear();
        utils.facebookAppRequest("11", "Wood", "Need wood", "askfor", "wood");
        // Without a login the request fails at once with no arguments.
        assertEquals(Arrays.asList("onFacebookGameRequestFailed"), calls);
    }

    @Test
    public void logsAppEvents() throws Exception {
        RBNativeUtils utils = start();
        List<AppEventsLogger.Event> events = AppEventsLogger.events;
        utils.facebookLogIAPPurchase(0.99, "EUR");
        // BigDecimal equality also compares scale, so the amount must be exactly 0.99 with two
        // decimals.
        assertEquals(new BigDecimal("0.99"), AppEventsLogger.purchases.get(0).amount);
        assertEquals("EUR", AppEventsLogger.purchases.get(0).currency.getCurrencyCode());

        // level_achieved with fb_description STRING, fb_level INT, fb_success BOOLEAN
        utils.facebookLogAppEvent(11, false, 2.5, new int[] {10, 9, 5}, new int[] {0, 1, 2},
                new String[] {"boss", "x", "y"}, new int[] {4, 7, 1});
        // Event id 11 and param ids 10, 9, 5 index the adapter's tables; domains STRING, INT,
        // BOOLEAN make each parameter take the string at its index for STRING and the int
        // otherwise, giving "boss", 7 and 1.
        AppEventsLogger.Event event = events.get(0);
        assertEquals("fb_mobile_level_achieved", event.name);
        // With the second argument false, 2.5 is logged as the value to sum.
        assertEquals(2.5, event.valueToSum, 0);
        assertEquals(3, event.parameters.size());
        assertEquals("boss", event.parameters.getString("fb_description"));
        assertEquals(7, event.parameters.get("fb_level"));
        assertEquals(1, event.parameters.get("fb_success"));
        utils.facebookLogAppEvent(5, true, 9, new int[0], new int[0], new String[0], new int[0]);
        assertEquals("fb_mobile_tutorial_completion", events.get(1).name);
        // Event 5 is tutorial completion; with true the 9 is ignored and no value to sum is set.
        assertNull(events.get(1).valueToSum);

        // When param ids, domains or values differ in length, or the strings are null, nothing is
        // logged, so only two events remain.
        utils.facebookLogAppEvent(11, true, 0, new int[] {9}, new int[] {1, 1}, new String[] {""}, new int[] {1});
        utils.facebookLogAppEvent(11, true, 0, new int[] {9}, new int[] {1}, null, new int[] {1});
        assertEquals(2, events.size());

        utils.facebookActivateApp();
        // Activation logs the name of event id 0.
        assertEquals("fb_mobile_activate_app", events.get(2).name);
        utils.facebookSetUserID("player-42");
        // The user id reaches the logger unchanged.
        assertEquals("player-42", AppEventsLogger.getUserID());
    }
}
