/*
 * Checks through Robolectric that MainActivity keeps opening the intro until the intro is ended
 * with Done. launch() builds MainActivity, takes the intent it started and, when that intent names
 * IntroActivity, builds the intro from it. press() clicks the one view that shows a given text.
 * Shared preferences last across launches within the test, so Skip must leave firstStart unset and
 * let the next launch open the intro again. Walking every slide and pressing Done must set it, and
 * a third launch then starts nothing.
 */
package com.ixrinix.sollasolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The first-launch intro, opened by MainActivity and closed by Skip or Done. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /** Launches MainActivity and opens the intro it asks for, or returns null when it asks for none. */
    IntroActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity takes the oldest queued intent off the queue and gives null when
        // none was started; that null is what the last assertion relies on.
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the intent hands the intro whatever extras MainActivity put in it, as a
        // real start would.
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    void press(IntroActivity intro, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Android matches text as a case-insensitive substring and searches visible children only,
        // so a GONE button is not found.
        intro.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view must match, with the text as the failure message, so a second view
        // carrying the same word fails here instead of the wrong one being clicked.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void skipKeepsTheIntroForTheNextLaunchAndDoneEndsIt() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        IntroActivity intro = launch();
        press(intro, "Skip");
        assertTrue(intro.isFinishing());
        assertFalse(preferences.contains("firstStart"));

        intro = launch();
        // Four Next presses move from the first slide to the fifth, which must be the last, since
        // press() then requires a single Done.
        for (int slide = 1; slide < 5; slide++) {
            press(intro, "Next");
        }
        Vibrator vibrator = (Vibrator) intro.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration comes from the Next presses, so the intro must have turned vibration on
        // with a 30 ms intensity.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        press(intro, "Done");
        assertTrue(intro.isFinishing());
        assertTrue(preferences.getBoolean("firstStart", false));
        assertNull(launch());
    }
}
