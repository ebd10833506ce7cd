/*
 * Drives MainActivity with Robolectric, native graphics and the real clock, as a user would.
 * start() marks the intro as seen, builds the window and runs one frame. frame() sleeps 30 ms,
 * advances the main looper by the same 30 ms and draws the decor view into a 720 by 1280 bitmap,
 * so every frame also runs the view's drawing. touch() builds one multi-pointer MotionEvent and
 * sends it straight to the SolarView, and doubleTap() adds the pause that keeps separate double
 * taps apart. Assertions read SolarView's state, elapsedMinutes, zoomParam and bodies and compare
 * the date field with shownIn().
 */
package com.ixrinix.sollasolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The main window: start, typed dates, drag, double taps and fast-forward, each as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Ten years in minutes: 10 × 365.2422 days × 1440 = 5259487.68, which the view must round down
     * to 5259487.
     */
    static final long TEN_YEARS = 5259487;
    /**
     * The date field must show and parse this same pattern; Locale.ENGLISH keeps the digits
     * independent of the machine's locale, while the time zone is the JVM default on both sides.
     */
    final SimpleDateFormat shown = new SimpleDateFormat("yyyy. MM. dd. HH:mm", Locale.ENGLISH);
    MainActivity main;
    SolarView view;
    /**
     * One bitmap reused for every frame; its size need not match the window, since only the
     * drawing calls matter.
     */
    Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);

    void start() throws InterruptedException {
        // Keeps a minute's turn out of the few seconds a test takes.
        while (System.currentTimeMillis() % 60000 > 50000) {
            Thread.sleep(200);
        }
        // commit() writes before the activity is built, so MainActivity sees the intro as done and
        // opens none.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreference", Context.MODE_PRIVATE)
                .edit().putBoolean("firstStart", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = main.sollaView;
        frame();
    }

    /** The ticks that fall due in 30 ms, then the frame that the host draws. */
    void frame() throws InterruptedException {
        // The tick thread posts on the real clock.
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        main.getWindow().getDecorView().draw(new Canvas(screen));
    }

    void framesUntilIdle() throws InterruptedException {
        // At most 300 frames, about nine seconds of sleeps, before the assertion reports an
        // animation that never settles; the frame after it draws the final position.
        for (int i = 0; i < 300 && view.state != SolarView.AnimState.IDLE; i++) {
            frame();
        }
        assertEquals(SolarView.AnimState.IDLE, view.state);
        frame();
    }

    String shownIn(long minutes) {
        // Offset from the real clock now; the result must match the field only to the minute,
        // which start() keeps stable.
        return shown.format(new Date(System.currentTimeMillis() + minutes * 60000));
    }

    /** Earth is drawn where the given date puts it on its orbit around the Sun. */
    void assertEarthAt(Date date) {
        // Indices 0 and 5 must hold the Sun and Earth; only Earth's name is checked.
        SolarView.CelestialBody sun = view.bodies.get(0);
        SolarView.CelestialBody earth = view.bodies.get(5);
        assertEquals("Earth", earth.name);
        Date epoch = shown.parse("2019. 01. 01. 00:00", new ParsePosition(0));
        // Expected angle: a quarter turn at the epoch parsed above plus one full turn per 365.2422
        // days; for example, 182.6211 days later gives π/2 + π, which puts Earth straight below
        // the Sun.
        double angle = Math.PI / 2 + (date.getTime() - epoch.getTime()) / 86400000.0 / 365.2422 * 2 * Math.PI;
        assertEquals(sun.posX + earth.drawRadius * Math.cos(angle), earth.posX, 2.5);
        // Screen y grows downward, so subtracting the sine makes a growing angle move
        // counterclockwise as seen; both coordinates may be off by 2.5 pixels.
        assertEquals(sun.posY - earth.drawRadius * Math.sin(angle), earth.posY, 2.5);
    }

    /** Sends one event of the given action with a finger at each (x, y) pair. */
    void touch(int action, double... xy) {
        // An odd count of numbers drops the last one; pointer ids follow argument order, 0, 1 and
        // so on, matching the indices that the POINTER_DOWN and POINTER_UP actions name.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = (float) xy[2 * i];
            at[i].y = (float) xy[2 * i + 1];
        }
        // Down time and event time are both 0; the later arguments are meta state, button state, x
        // and y precision of 1, device, edge flags, source and flags. Dispatching to the view
        // directly skips the window and the date field.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void doubleTap(double x, double y) throws InterruptedException {
        // Waits 401 ms first, so each double tap begins more than 400 ms after any earlier touch.
        Thread.sleep(401);
        for (int tap = 0; tap < 2; tap++) {
            touch(MotionEvent.ACTION_DOWN, x, y);
            touch(MotionEvent.ACTION_UP, x, y);
        }
    }

    @Test
    public void startDrawsTodayUnderTheDateFieldAndTicks() throws Exception {
        start();
        FrameLayout frameLayout = main.findViewById(R.id.LinearLayout1);
        // The sky view is the frame's first child and the date field its second, so the field is
        // drawn over the view.
        assertSame(view, frameLayout.getChildAt(0));
        assertSame(main.dateField, frameLayout.getChildAt(1));
        assertEquals(shownIn(0), main.dateField.getText().toString());
        assertEarthAt(new Date());
    }

    @Test
    public void typedDateEasesTheBodiesToItAndABadOneWarns() throws Exception {
        start();
        main.dateField.requestFocus();
        // Focus alone must recolor the field to the palette's focused color at full alpha and put
        // the cursor after the last character.
        assertEquals(Color.HSVToColor(255, Colors.Palette.focusedHsv), main.dateField.getCurrentTextColor());
        assertEquals(main.dateField.length(), main.dateField.getSelectionStart());
        main.dateField.setText("2031. 03. 04. 05:06");
        // Enter applies the date: the field must drop focus, and unlike leaving the field by touch
        // below, nothing vibrates.
        main.dateField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(main.dateField.isFocused());
        assertFalse(shadowOf(main.vibrator).isVibrating());
        framesUntilIdle();
        assertEquals("2031. 03. 04. 05:06", main.dateField.getText().toString());
        // Once the ease is over, Earth must stand where the typed date puts it.
        assertEarthAt(shown.parse("2031. 03. 04. 05:06", new ParsePosition(0)));

        // Leaving the field by touching the sky applies the date too, with a vibration.
        main.dateField.requestFocus();
        main.dateField.setText("2020. 01. 02. 03:04");
        touch(MotionEvent.ACTION_DOWN, 100, 900);
        assertEquals(30, shadowOf(main.vibrator).getMilliseconds());
        framesUntilIdle();
        assertEquals("2020. 01. 02. 03:04", main.dateField.getText().toString());

        // A bad date must change nothing: a toast with date_warning, no animation, the same
        // elapsed minutes after a frame, and the last good text back in the field.
        long elapsed = view.elapsedMinutes;
        main.dateField.requestFocus();
        main.dateField.setText("not a date");
        main.dateField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(main.getString(R.string.date_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(SolarView.AnimState.IDLE, view.state);
        frame();
        assertEquals(elapsed, view.elapsedMinutes);
        assertEquals("2020. 01. 02. 03:04", main.dateField.getText().toString());

        // A bad date typed while a jump still eases leaves the jump to finish.
        doubleTap(view.getWidth() * 0.5, view.getHeight() / 2.0);
        frame();
        main.dateField.requestFocus();
        main.dateField.setText("not a date");
        main.dateField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        framesUntilIdle();
        assertEquals(0, view.elapsedMinutes);
    }

    /** Threads started after {@code before} that still run the tick loop, once 100 ms have passed. */
    int tickThreads(Set<Thread> before) throws InterruptedException {
        Thread.sleep(100);
        // Counts stack frames, not threads: each frame of a run() in a nested or anonymous
        // MainActivity class, on a thread missing from before, adds one. The 100 ms sleep gives a
        // stopped thread time to end and a new one time to appear.
        int count = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement call : thread.getValue()) {
                if (!before.contains(thread.getKey()) && call.getClassName().startsWith(MainActivity.class.getName() + "$")
                        && call.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void ticksRunOnlyWhileTheWindowIsStarted() throws Exception {
        // Threads alive before the activity exists are left out of every count.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, tickThreads(before));
        // A stop and restart must leave exactly one tick loop, not a second beside the first, and
        // destroy must end it.
        controller.pause().stop().restart().resume();
        assertEquals(1, tickThreads(before));
        controller.pause().stop().destroy();
        assertEquals(0, tickThreads(before));
    }

    @Test
    public void dragTurnsTimeAndAQuickReleaseCoastsToAStop() throws Exception {
        start();
        // Fingers move on a circle of radius 250 around the view centre; five moves of 0.15 rad
        // turn 0.75 rad counterclockwise as seen, the way the orbits advance, and that must add
        // more than a day.
        double cx = view.getWidth() / 2.0, cy = view.getHeight() / 2.0, r = 250;
        touch(MotionEvent.ACTION_DOWN, cx + r, cy);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, cx + r * Math.cos(-0.15 * i), cy + r * Math.sin(-0.15 * i));
        }
        long dragged = view.elapsedMinutes;
        assertTrue(dragged > 24 * 60);
        // Releasing at the last move's angle, right after the moves, must leave the view in MOVE,
        // and coasting must then add more time.
        touch(MotionEvent.ACTION_UP, cx + r * Math.cos(-0.75), cy + r * Math.sin(-0.75));
        assertEquals(SolarView.AnimState.MOVE, view.state);
        framesUntilIdle();
        assertTrue(view.elapsedMinutes > dragged);
        // The field must follow the coasted offset to the minute.
        assertEquals(shownIn(view.elapsedMinutes), main.dateField.getText().toString());
    }

    @Test
    public void doubleTapsJumpTenYearsEitherWayAndBackToNow() throws Exception {
        start();
        double y = view.getHeight() / 2.0;
        // Taps at 90%, 50% and 10% of the width must jump ten years ahead, return to now, and jump
        // ten years back.
        doubleTap(view.getWidth() * 0.9, y);
        assertEquals(SolarView.AnimState.NEXT, view.state);
        // getMilliseconds is the length of the last vibration; the later taps only require that
        // one is running.
        assertEquals(30, shadowOf(main.vibrator).getMilliseconds());
        framesUntilIdle();
        assertEquals(TEN_YEARS, view.elapsedMinutes);
        assertEquals(shownIn(TEN_YEARS), main.dateField.getText().toString());

        doubleTap(view.getWidth() * 0.5, y);
        assertEquals(SolarView.AnimState.RESET, view.state);
        assertTrue(shadowOf(main.vibrator).isVibrating());
        framesUntilIdle();
        // The reset must bring elapsed minutes to exactly 0 whatever the offset was.
        assertEquals(0, view.elapsedMinutes);
        assertEarthAt(new Date());

        doubleTap(view.getWidth() * 0.1, y);
        assertEquals(SolarView.AnimState.PREV, view.state);
        assertTrue(shadowOf(main.vibrator).isVibrating());
        framesUntilIdle();
        assertEquals(-TEN_YEARS, view.elapsedMinutes);
        assertEquals(shownIn(-TEN_YEARS), main.dateField.getText().toString());
    }

    @Test
    public void twoFingersFastForwardUntilADoubleTapCoasts() throws Exception {
        start();
        double x1 = view.getWidth() * 0.4, x2 = view.getWidth() * 0.6, y = view.getHeight() * 0.7;
        // The pointer index goes into the bits above ACTION_POINTER_INDEX_SHIFT, so this marks
        // pointer 1, the second finger, as the one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, x1, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, x1, y, x2, y);
        for (int i = 1; i <= 5; i++) {
            // Both fingers rise 40 pixels together per move, 200 in all, with a frame between
            // moves; this must switch the view to INFINITE.
            touch(MotionEvent.ACTION_MOVE, x1, y - 40 * i, x2, y - 40 * i);
            frame();
        }
        assertEquals(SolarView.AnimState.INFINITE, view.state);
        long running = view.elapsedMinutes;
        frame();
        assertTrue(view.elapsedMinutes > running);

        touch(MotionEvent.ACTION_POINTER_UP | second, x1, y - 200, x2, y - 200);
        touch(MotionEvent.ACTION_UP, x1, y - 200);
        // After both fingers lift, the rate must hold: zoomParam stays positive and unchanged over
        // two frames while time keeps running.
        double speed = view.zoomParam;
        assertTrue(speed > 0);
        running = view.elapsedMinutes;
        frame();
        frame();
        assertEquals(speed, view.zoomParam, 0);
        assertTrue(view.elapsedMinutes > running);

        // A double tap during fast-forward must turn it into MOVE, which coasts further before
        // stopping away from now.
        doubleTap(x1, y);
        assertEquals(SolarView.AnimState.MOVE, view.state);
        running = view.elapsedMinutes;
        framesUntilIdle();
        assertTrue(view.elapsedMinutes > running);
        assertNotEquals(shownIn(0), main.dateField.getText().toString());
    }
}
