/*
 * HSV colours for the date field in its idle and focused states.
 */
package com.ixrinix.sollasolar;

public class Colors {
    static class Palette {
        static final float[] idleHsv = {0.f, 0.0f, 1.f};
        static final float[] focusedHsv = {209.f, 0.5f, 0.9f};
    }
}
