/*
 * Checks that RBRemoteConfig fills missing defaults, fetches from the local GameServer and stores
 * the served values, but at most once an hour. The hour is measured from
 * rb_lastRemoteConfigRequestDate, which is kept in seconds. Responses with a KO status or with a
 * missing field leave every stored value and the request date unchanged. Values that are out of
 * range are skipped one field at a time.
 */
package it.galsatia.redbitsdk;

import android.content.SharedPreferences;

import gameserver.GameServer;
import it.galsatia.stonesandsails.Launcher;
import it.galsatia.stonesandsails.SASAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RBRemoteConfigTest {

    @Test
    public void storesTheServedConfigAtMostHourly() throws Exception {
        GameServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SASAppActivity activity = Launcher.launch().get();
        SharedPreferences prefs = activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        prefs.edit().putFloat("rb_interstitialFrequency", 2f).commit();
        RBRemoteConfig config = RBRemoteConfig.getInstance(activity);
        // Defaults fill only absent keys: the delay gets 0.5, while the preset frequency of 2 is
        // kept.
        config.initDefaultsIfNeeded();
        assertEquals(0.5f, prefs.getFloat("rb_interstitialDelay", -1), 0);
        assertEquals(2f, prefs.getFloat("rb_interstitialFrequency", -1), 0);

        // Seconds, matching the unit of the stored request date compared below.
        long now = System.currentTimeMillis() / 1000;
        load(config);
        assertEquals(1.5f, prefs.getFloat("rb_interstitialDelay", -1), 0);
        assertEquals(3f, prefs.getFloat("rb_interstitialFrequency", -1), 0);
        assertEquals(2500, prefs.getLong("rb_internalInterstitialTimeout", -1));
        assertTrue(prefs.getLong("rb_lastRemoteConfigRequestDate", 0) >= now);

        // A second load within the hour is skipped, so the new served delay of 4.0 is not stored.
        GameServer.remoteConfig().put("interstitial_delay", 4.0);
        load(config);
        assertEquals(1.5f, prefs.getFloat("rb_interstitialDelay", -1), 0);

        // 3601 seconds is just over an hour, so the next load is allowed to fetch.
        long hourAgo = now - 3601;
        prefs.edit().putLong("rb_lastRemoteConfigRequestDate", hourAgo).commit();
        // A KO status, and then a response without internal_interstitial_timeout, each leave the
        // stored values and the request date as they were.
        GameServer.remoteConfig().put("status", "KO");
        load(config);
        GameServer.remoteConfig().put("status", "OK").remove("internal_interstitial_timeout");
        load(config);
        assertEquals(1.5f, prefs.getFloat("rb_interstitialDelay", -1), 0);
        assertEquals(hourAgo, prefs.getLong("rb_lastRemoteConfigRequestDate", 0));

        // The timeout is served in seconds and stored in milliseconds, so 0.25 becomes 250. The
        // frequency of -1 is rejected and the previous 3 is kept, while the delay takes the 4.0
        // set earlier.
        GameServer.remoteConfig().put("internal_interstitial_timeout", 0.25).put("interstitial_frequency", -1);
        load(config);
        assertEquals(4f, prefs.getFloat("rb_interstitialDelay", -1), 0);
        assertEquals(3f, prefs.getFloat("rb_interstitialFrequency", -1), 0);
        assertEquals(250, prefs.getLong("rb_internalInterstitialTimeout", -1));
    }

    private static void load(RBRemoteConfig config) {
        config.loadRemoteConfig();
        Launcher.idle();
    }
}
