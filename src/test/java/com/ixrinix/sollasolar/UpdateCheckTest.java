/*
 * Exercises MainActivity's update prompt against the FirebaseRemoteConfig class under stubs.
 * launch() sets the value that class's server map offers, builds the activity and returns a dialog
 * only if one more was shown than before. The intro is marked seen before every test so that none
 * opens, and Play Services must be installed and enabled before any dialog appears. Preferences
 * last within a test, so a reminder stored by one launch governs the next.
 */
package com.ixrinix.sollasolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** The update check that MainActivity makes at its start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences preferences = app.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
    MainActivity main;

    @Before
    public void introSeen() {
        preferences.edit().putBoolean("firstStart", true).commit();
    }

    /**
     * Registers com.google.android.gms with the shadow package manager; a newly installed package
     * counts as enabled until it is disabled.
     */
    void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /**
     * Starts MainActivity with the given version offered (none: null), and returns the dialog it
     * shows, if any.
     */
    AlertDialog launch(String offeredVersion) {
        // null offers nothing, so the version falls back to the default from the XML resource.
        FirebaseRemoteConfig.setServerValues(offeredVersion == null ? Collections.<String, String>emptyMap()
                : Collections.singletonMap("latest_version", offeredVersion));
        // Counting shown dialogs before and after keeps an earlier launch's dialog from being
        // returned again.
        int shown = ShadowDialog.getShownDialogs().size();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ShadowDialog.getShownDialogs().size() > shown ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the click posted, before the test reads the started
        // intent or the stored preference.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionOffersTheStoreAndRemindMeWaitsAWeek() {
        installPlayServices();
        // 2.0 is newer than the app's own 1.0, and the positive button must open a VIEW intent
        // with a market details address for this package.
        press(launch("2.0"), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixrinix.sollasolar", store.getDataString());

        // Neutral is the remind-me button: it stores the day seven days ahead as yyyy-MM-dd under
        // expiredDate, and a third launch with the same offer must show nothing.
        press(launch("1.1"), AlertDialog.BUTTON_NEUTRAL);
        String week = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        assertEquals(week, preferences.getString("expiredDate", null));
        assertNull(launch("1.1"));
    }

    @Test
    public void noDialogForAnEqualOrOlderVersion() {
        installPlayServices();
        assertNull(launch(null)); // the default from res/xml: 1.0, the app's own
        // 0.9 is older than 1.0, so there is no dialog either.
        assertNull(launch("0.9"));
    }

    @Test
    public void noCheckWithoutEnabledPlayServices() {
        // No Play Services package is installed yet, so even 2.0 shows nothing; disabling it once
        // installed must have the same effect.
        assertNull(launch("2.0"));
        installPlayServices();
        app.getPackageManager().setApplicationEnabledSetting("com.google.android.gms",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertNull(launch("2.0"));
    }
}
