/*
 * Builds each window with Robolectric instead of on a device: MainActivity first, then any
 * activity its first started intent names, loaded by reflection from the class name. Each of the
 * 66 ticks sleeps 30 ms of real time and then lets the main looper run 30 ms, so about two seconds
 * pass on both clocks. draw() renders a window's decor view into an ARGB bitmap of the same size,
 * which serves both to drive drawing during the ticks and to make the saved pictures.
 */
package com.ixrinix.sollasolar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does Android's part for the app. Run with {@code mvn test -Dtest=Launch}. It opens
 * MainActivity on a phone-sized screen, opens what it asks for (the intro on a first launch), runs
 * the ticks for two seconds, prints the date field and saves each window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        List<Activity> windows = new ArrayList<>();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        windows.add(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            windows.add(Robolectric.buildActivity(type, next).setup().get());
        }
        // Robolectric has no display, so the launcher draws the main window after each tick.
        for (int tick = 0; tick < 66; tick++) {
            // The real sleep lets work timed by the wall clock fall due; idleFor then runs what
            // the main looper has queued for those 30 ms.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            // Only the main window is drawn during the ticks; the second window is drawn once,
            // when it is saved.
            draw(main);
        }
        System.out.println("Date field: " + main.dateField.getText());
        for (Activity activity : windows) {
            String path = "target/" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Each window is drawn again at save time, so the file shows its latest state, at
                // full PNG quality.
                draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + path);
        }
    }

    private static Bitmap draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs a window that setup() has
        // already laid out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        return picture;
    }
}
