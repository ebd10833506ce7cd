/*
 * Builds MainActivity before every test, takes its SolarView and calls onDraw directly with a
 * canvas whose drawText only records each string. The tests therefore see the drawn texts in order
 * without checking pixels. Each helper sets one field, elapsedMinutes or zoomParam, and then
 * draws.
 */
package com.ixrinix.sollasolar;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The texts that SolarView draws: the offset from now, and the fast-forward multiplier. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolarViewTextTest {
    SolarView view;

    @Before
    public void start() {
        view = Robolectric.buildActivity(MainActivity.class).setup().get().sollaView;
    }

    List<String> texts() {
        final List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
        // any other overload is not captured.
        view.onDraw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    List<String> offsetAfter(long minutes) {
        view.elapsedMinutes = minutes;
        return texts();
    }

    List<String> multiplierAt(double zoomParam) {
        view.zoomParam = zoomParam;
        return texts();
    }

    @Test
    public void offsetIsInWholeYearsDaysOrHoursTowardZero() {
        // At offset 0 no text is drawn at all.
        assertEquals(Arrays.asList(), offsetAfter(0));
        // 525949 minutes must count as a year: twice that reads +2 years, while one minute less
        // than a year reads +365 days, since 525948 / 1440 ≈ 365.24.
        assertEquals(Arrays.asList("+2 years"), offsetAfter(2 * 525949));
        assertEquals(Arrays.asList("+365 days"), offsetAfter(525948));
        // Rounded toward zero: −(3 days + 100 minutes) reads −3 days and −90 minutes reads −1
        // hours.
        assertEquals(Arrays.asList("-3 days"), offsetAfter(-(3 * 24 * 60 + 100)));
        assertEquals(Arrays.asList("-1 hours"), offsetAfter(-90));
    }

    @Test
    public void multiplierReadsPlainThenKThenM() {
        // Set once before drawing so that the multiplier texts are drawn; each reading is the
        // number followed by a separate x.
        view.state = SolarView.AnimState.INFINITE;
        assertEquals(Arrays.asList("1.0", "x"), multiplierAt(0));
        // Expected readings grow much faster than zoomParam: 0 gives 1.0, 0.01 gives 14, 0.05
        // gives 1.6K and 0.7 gives 6.8M.
        assertEquals(Arrays.asList("14", "x"), multiplierAt(0.01));
        assertEquals(Arrays.asList("1.6K", "x"), multiplierAt(0.05));
        assertEquals(Arrays.asList("380K", "x"), multiplierAt(0.3));
        assertEquals(Arrays.asList("6.8M", "x"), multiplierAt(0.7));
    }
}
