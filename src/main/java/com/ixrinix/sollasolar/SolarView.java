/*
 * Draws an animated model of the sun with planets, moons, a ring of asteroid dots and one comet on
 * a tilted ellipse, and lets touch gestures and typed dates shift the shown date forward or
 * backward. Each orbiting body's drawn angle is the sum of a fixed phase, a user offset angle and
 * an angle from real time. advanceTime moves both the offset angles and elapsedMinutes, which
 * onDraw adds to the clock to show a date. update steps the AnimState machine once per call (fling
 * coasting, pinch-set fast forward, or eased jumps) and invalidates; onDraw then recomputes
 * positions, draws, and applies pending date offsets at set frames. onTouchEvent and setDate only
 * set up state and the start and target angle lists, while onSizeChanged fits orbit radii and the
 * sun's centre to the view.
 */
package com.ixrinix.sollasolar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SolarView extends View {
    /**
     * Maximum distance in pixels, on each axis, between the two taps of a double tap.
     */
    final double doubleClickGap = getResources().getDimensionPixelSize(R.dimen.doubleClickGap);
    /**
     * IDLE shows the set date; MOVE coasts after a fling; INFINITE runs time at a pinch-set speed;
     * RESET, PREV, NEXT and MANUAL are eased jumps driven by frame, during which touches are
     * refused.
     */
    enum AnimState {IDLE, MOVE, INFINITE, RESET, PREV, NEXT, MANUAL}
    /**
     * SINGLE is a one-finger drag, DOUBLE a two-finger pinch, DOUBLE_TAB a second tap close in
     * time and place to the first.
     */
    enum TouchState {NONE, SINGLE, DOUBLE, DOUBLE_TAB}
    AnimState state = AnimState.IDLE;
    TouchState touchState = TouchState.NONE;
    /**
     * Frame counter of the eased jumps; stepTransition advances it and onDraw keys fades and
     * pending offsets to it, the jump ending once it passes 35.
     */
    int frame;
    /**
     * Distance from the view centre, in pixels, that scales MOVE coasting speed.
     */
    double spinRadius = 0;
    /**
     * Set when a jump starts and cleared once onDraw has added the jump's time offset, so each
     * jump's offset is applied once.
     */
    boolean offsetPending = false;
    /**
     * -1 means no pointer is being tracked.
     */
    int activePointerId = -1;

    MainActivity activity;
    /**
     * Angle in radians of the last touch point about the view centre, used to get per-move angular
     * deltas.
     */
    double touchAngle;
    double pinchCenter;
    double lastPinchCenter;
    /**
     * Vertical movement of the pinch centre since the last move event; positive when the fingers
     * move up.
     */
    double pinchDelta;
    /**
     * Fast-forward control, kept in [-0.7, 0.7] by update and turned into a speed by zoomCurve.
     */
    double zoomParam;
    double spinVelocity;
    double initialSpin;
    /**
     * Deceleration factor for MOVE: 0.25 after a fling, 0.5 after leaving INFINITE.
     */
    double spinDecay;
    /**
     * Order matters: the sun is at index 0 and every parent is added before its children, so one
     * pass of updatePosition places each child from its parent's new position.
     */
    ArrayList<CelestialBody> bodies = new ArrayList<>();
    /**
     * Recent per-move angular deltas of a drag, at most eleven, from which the fling speed is
     * picked on release.
     */
    ArrayList<Double> angularHistory;
    /**
     * Parallel to bodies: the eased part of each jump, added on top of targetAngles and shrunk to
     * zero over the frames.
     */
    ArrayList<Double> startAngles;
    ArrayList<Double> targetAngles;
    
    /**
     * User time offset in fractional minutes; elapsedMinutes is its whole part truncated toward
     * zero, which onDraw adds to the clock.
     */
    double elapsedMinutesExact = 0.0;
    long elapsedMinutes = 0;
    /**
     * Offset in minutes that a MANUAL jump adds once onDraw reaches its first frames.
     */
    double pendingOffsetMinutes = 0;
    /**
     * Holds the date last drawn (clock plus offset); setDate measures from it.
     */
    Calendar calendar;
    Date now;
    /**
     * Reference for asteroid drift, which follows real seconds since the view was created.
     */
    final long startNanos = System.nanoTime();
    final SimpleDateFormat dateFormat;
    /**
     * Fixed origin for the real-day angle of planets, moons and the comet.
     */
    final Date epoch;
    long lastTapTime = 0;
    PointF touchDownPoint;

    /**
     * Also draws the one-pixel asteroid and comet dots.
     */
    Paint orbitPaint;
    Paint bitmapPaint;
    Paint bodyPaint;
    Paint textPaint;
    Paint symbolPaint;
    Paint glowPaint;
    Paint labelPaint;
    /**
     * Receives each shifted glyph in onDraw so the glyph templates themselves never move.
     */
    Path scratchPath;
    Path idleSymbol;
    Path infiniteLeftSymbol;
    Path infiniteRightSymbol;
    Path moveSymbol;
    Path resetSymbol;
    Path prevSymbol;
    Path nextSymbol;

    /**
     * Base for all bodies; used directly only for the sun, whose no-op hooks keep it where
     * onSizeChanged puts it.
     */
    class CelestialBody {
        double posX;
        double posY;
        final int pixelSize;
        final double initialAngle;
        double orbitalRate;
        double drawRadius;
        final String name;
        Rect bounds;
        final Bitmap bitmap;

        CelestialBody(String name, Bitmap bitmap) {
            // Radius, rate, phase and size come from OrbitTable keyed by lower-case name; the
            // radius set here is replaced by a view-size radius in onSizeChanged.
            OrbitTable.Orbit orbit = OrbitTable.getInstance().lookupOrbit(name.toLowerCase());
            this.drawRadius = (int) scaleByDensity(orbit.radius);
            this.orbitalRate = orbit.rate;
            this.initialAngle = orbit.phase;
            this.pixelSize = (int) toPixels(orbit.size);
            this.name = name;
            this.bounds = new Rect(0, 0, 0, 0);
            // A null bitmap stays null, as for asteroids, so their bounds are never set and they
            // are drawn as dots.
            this.bitmap = bitmap != null ? Bitmap.createScaledBitmap(bitmap, pixelSize, pixelSize, true) : null;
            this.posX = 0.0;
            this.posY = 0.0;
        }

        /**
         * Centres bounds on the point with half the bitmap size to each side; integer division
         * drops an odd pixel.
         */
        void setPosition(double x, double y) {
            this.posX = x;
            this.posY = y;
            if (bitmap != null) {
                this.bounds.left = (int) this.posX - bitmap.getWidth() / 2;
                this.bounds.top = (int) this.posY - bitmap.getHeight() / 2;
                this.bounds.right = (int) this.posX + bitmap.getWidth() / 2;
                this.bounds.bottom = (int) this.posY + bitmap.getHeight() / 2;
            }
        }

        /* Overridden by orbiting bodies. */
        void setAngle(double angle) {
        }

        void advance(double deltaAngle) {
        }

        void updatePosition() {
        }

        void setElapsedDays(double days) {
        }

        CelestialBody getParent() {
            return null;
        }

        double getAngle() {
            return 0;
        }
    }

    /**
     * Body on a circular orbit about parent, drawn at initialAngle + angle + dayAngle.
     */
    class Planet extends CelestialBody {
        final CelestialBody parent;
        /**
         * User offset in radians, changed by advance or by eased jumps; advance keeps it in [-π,
         * π).
         */
        double angle;
        /**
         * Angle from real elapsed days, set by setElapsedDays.
         */
        double dayAngle;

        Planet(String name, Bitmap bitmap, CelestialBody parent) {
            super(name, bitmap);
            this.angle = 0.0;
            this.dayAngle = 0.0;
            this.parent = parent;
        }

        @Override
        void setAngle(double angle) {
            this.angle = angle;
        }

        @Override
        void advance(double deltaAngle) {
            // deltaAngle is in degrees and scaled by the body's rate: with rate 2, a step of 90
            // gives π, which wraps to -π.
            this.angle = wrapAngle(this.angle + deltaAngle * Math.PI / 180.0 * orbitalRate);
        }

        @Override
        void updatePosition() {
            // Subtracting the sine turns the maths angle into screen coordinates, where y grows
            // downward, so a growing angle moves counterclockwise on screen.
            if (parent != null) {
                posX = parent.posX + drawRadius * Math.cos(initialAngle + angle + dayAngle);
                posY = parent.posY - drawRadius * Math.sin(initialAngle + angle + dayAngle);
                if (bitmap != null) {
                    bounds.left = (int) posX - bitmap.getWidth() / 2;
                    bounds.top = (int) posY - bitmap.getHeight() / 2;
                    bounds.right = (int) posX + bitmap.getWidth() / 2;
                    bounds.bottom = (int) posY + bitmap.getHeight() / 2;
                }
            }
        }

        @Override
        void setElapsedDays(double days) {
            // Rate 1 means one revolution per 365.2422 days: 91.31 days give about π/2.
            this.dayAngle = days / 365.2422 * orbitalRate * 2.0 * Math.PI;
        }

        @Override
        CelestialBody getParent() {
            return parent;
        }

        @Override
        double getAngle() {
            // Returns only the user offset, not the phase or real-day part, so jumps ease and
            // reset this offset alone.
            return this.angle;
        }
    }

    /**
     * Bitmap-less body drawn as a one-pixel dot; its rate is set from its radius in onSizeChanged,
     * and onDraw feeds it seconds rather than days.
     */
    class Asteroid extends Planet {
        Asteroid(CelestialBody parent) {
            super("Asteroid", null, parent);
        }
    }

    /**
     * Body on a tilted ellipse about parent, its shape chosen by name; the phase, offset and day
     * angles together act as its mean anomaly.
     */
    class Comet extends Planet {
        final double semiMajorAxis;
        final double semiMinorAxis;
        final double eccentricity;
        final double tilt;
        double anomaly;
        Matrix rotationMatrix;
        Rect drawBounds;

        Comet(String name, Bitmap bitmap, CelestialBody parent) {
            super(name, bitmap, parent);
            switch (name.toLowerCase()) {
                case "halley":
                    this.semiMajorAxis = 700;
                    this.semiMinorAxis = 230;
                    this.tilt = -0.7;
                    break;
                default:
                    this.semiMajorAxis = 0;
                    this.semiMinorAxis = 0;
                    this.tilt = 0;
                    break;
            }
            // For the named shape, a = 700 and b = 230 give e = sqrt(490000 - 52900) / 700 ≈
            // 0.944.
            this.eccentricity = Math.sqrt(Math.pow(semiMajorAxis, 2) - Math.pow(semiMinorAxis, 2)) / semiMajorAxis;
            this.rotationMatrix = new Matrix();
            this.drawBounds = new Rect(0, 0, 0, 0);
        }

        @Override
        void updatePosition() {
            if (parent != null) {
                // Negated and wrapped to [-π, π) to give the mean anomaly M.
                double meanAnomaly = wrapAngle(-(initialAngle + angle + dayAngle));
                // Starting guess E = M ± 0.85e, taking the sign of M.
                double eccentricAnomaly = meanAnomaly + 0.85 * eccentricity * (meanAnomaly > 0 ? 1 : -1);

                // Solve Kepler's equation for the eccentric anomaly iteratively.
                for (int i = 0; i < 15; i++) {
                    double sinE = eccentricity * Math.sin(eccentricAnomaly);
                    double cosE = eccentricity * Math.cos(eccentricAnomaly);
                    double f = eccentricAnomaly - sinE - meanAnomaly;
                    if (Math.abs(f) < 0.00001) {
                        break;
                    }
                    // f is E - e sin E - M and fp, fpp, fppp its first three derivatives; delta is
                    // a Newton step, deltaStar a second-order step and deltaTrek a third-order
                    // step, for at most fifteen rounds or until |f| < 0.00001.
                    double fp = 1 - cosE;
                    double fpp = sinE;
                    double delta = -f / fp;
                    double fppp = cosE;
                    double deltaStar = -f / (fp + (delta / 2) * fpp);
                    double deltaTrek = -f / (fp + (deltaStar / 2) * fpp + deltaStar * deltaStar * fppp / 6);
                    eccentricAnomaly += deltaTrek;
                }

                // Distance from the focus is r = a(1 - e cos E), and the true anomaly follows from
                // the half-angle relation with E.
                drawRadius = semiMajorAxis * (1 - eccentricity * Math.cos(eccentricAnomaly));
                anomaly = 2 * Math.atan(Math.sqrt((eccentricity + 1) / (1 - eccentricity)) * Math.tan(eccentricAnomaly / 2));
                // Damping is 1 at r = 1.5b, 1.5 at r = a and below 1 nearer in; with a = 700 and b
                // = 230, perihelion r ≈ 38.9 is drawn at about 68 and aphelion 700 at about 467.
                double distDamp = 1 + 0.5 * (drawRadius - semiMinorAxis * 1.5) / (semiMajorAxis - semiMinorAxis * 1.5);
                double displayRadius = drawRadius / distDamp;
                // Rotates (r cos ν, r sin ν) by tilt about parent; unlike Planet the y term is
                // added, so a growing ν turns clockwise on screen.
                posX = parent.posX + displayRadius * Math.cos(tilt) * Math.cos(anomaly) - displayRadius * Math.sin(tilt) * Math.sin(anomaly);
                posY = parent.posY + displayRadius * Math.sin(tilt) * Math.cos(anomaly) + displayRadius * Math.cos(tilt) * Math.sin(anomaly);
                if (bitmap != null) {
                    bounds.left = (int) posX - bitmap.getWidth() / 2;
                    bounds.top = (int) posY - bitmap.getHeight() / 2;
                    bounds.right = (int) posX + bitmap.getWidth() / 2;
                    bounds.bottom = (int) posY + bitmap.getHeight() / 2;
                }
            }
        }

        /**
         * Makes a new bitmap, turned by ν + π/2 + tilt, on each call, and sets drawBounds from its
         * size, which grows with rotation, rather than reusing bounds.
         */
        Bitmap getRotatedBitmap() {
            double adjustedAngle = anomaly + Math.PI / 2 + tilt;
            rotationMatrix.setRotate((float) (adjustedAngle * (180.0 / Math.PI)));

            Bitmap bitmap = null;

            if (this.bitmap != null) {
                bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), rotationMatrix, true);
                if (bitmap != null) {
                    drawBounds.left = (int) posX - bitmap.getWidth() / 2;
                    drawBounds.top = (int) posY - bitmap.getHeight() / 2;
                    drawBounds.right = (int) posX + bitmap.getWidth() / 2;
                    drawBounds.bottom = (int) posY + bitmap.getHeight() / 2;
                }
            }

            return bitmap;
        }

        /**
         * Fades with distance: opaque for r ≤ 0.5b and transparent from 25.5 pixels beyond; with b
         * = 230 it shows only for r below 140.5.
         */
        int getAlpha() {
            return (int) Math.min(Math.max(255.0 - (drawRadius - semiMinorAxis * 0.5) * 10.0, 0.0), 255.0);
        }
    }

    /**
     * Converts density-independent units to pixels.
     */
    private double toPixels(int value) {
        final float scale = getResources().getDisplayMetrics().density;
        return value * scale;
    }

    /**
     * deltaAngle is in degrees of a rate-1 orbit: 360 make one year, so one degree adds 1460.95
     * minutes; positions are updated in a second loop after every angle is set.
     */
    private void advanceTime(double deltaAngle) {
        double deltaDay = 60.0 * deltaAngle * 24.0 * 365.2422 / 360.0;
        elapsedMinutesExact += deltaDay;
        // Truncates toward zero: 12.7 gives 12 and -12.7 gives -12.
        elapsedMinutes = Math.round(elapsedMinutesExact > 0 ? Math.floor(elapsedMinutesExact) : Math.ceil(elapsedMinutesExact));

        for (CelestialBody body : bodies) {
            body.advance(deltaAngle);
        }
        for (CelestialBody body : bodies) {
            body.updatePosition();
        }
    }

    /**
     * Odd, steeply growing curve from the control to a speed: 0 gives 0 and 0.7 gives 0.49 ×
     * (5.012 - 0.200) ≈ 2.36.
     */
    private double zoomCurve(double x) {
        return x * x * (Math.pow(10, x) - Math.pow(10, -x));
    }

    /**
     * Sets each angle to target + start·(1 - sin(frame/35·π/2)), easing from target + start at
     * frame 0 to target at frame 35; returns true only once frame is past 35, so a jump lasts 37
     * calls.
     */
    private boolean stepTransition() {
        boolean result = true;

        for (int i = 0; i < bodies.size(); i++) {
            double a = targetAngles.get(i) + startAngles.get(i) * (1.0 - Math.sin(frame / 35.0 * Math.PI / 2.0));
            if (frame <= 35) {
                bodies.get(i).setAngle(a);
                result = false;
            } else {
                bodies.get(i).setAngle(targetAngles.get(i));
            }
        }

        frame++;
        return result;
    }

    /**
     * Maps an angle into [-π, π): 4 gives floor((4 + π) / 2π) = 1, so 4 - 2π ≈ -2.28.
     */
    private double wrapAngle(double angle) {
        return angle - (int)Math.floor((angle + Math.PI) / 2 / Math.PI) * 2.0 * Math.PI;
    }

    private double scaleByDensity(double size) {
        return size * getResources().getDisplayMetrics().density;
    }

    public SolarView(Context context) {
        super(context);

        Resources resources = context.getResources();
        this.setBackgroundColor(Color.BLACK);

        // The cast ties the view to MainActivity, whose dateField and vibrator are used when
        // drawing and on double taps.
        activity = (MainActivity)context;
        calendar = Calendar.getInstance();
        now = new Date(System.currentTimeMillis());
        dateFormat = new SimpleDateFormat("yyyy. MM. dd. HH:mm", Locale.ENGLISH);
        // Parsed with the same pattern used to show and read dates.
        epoch = dateFormat.parse("2019. 01. 01. 00:00", new ParsePosition(0));
        touchDownPoint = new PointF(0, 0);

        orbitPaint = new Paint();
        orbitPaint.setAntiAlias(true);
        orbitPaint.setStyle(Paint.Style.STROKE);
        orbitPaint.setStrokeWidth(5.0f);
        orbitPaint.setColor(resources.getColor(R.color.grid));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        angularHistory = new ArrayList<>();
        startAngles = new ArrayList<>();
        targetAngles = new ArrayList<>();

        CelestialBody sun = new CelestialBody("Sun", BitmapFactory.decodeResource(resources, R.drawable.sun));
        Planet earth = new Planet("Earth", BitmapFactory.decodeResource(resources, R.drawable.earth), sun);
        Planet jupiter = new Planet("Jupiter", BitmapFactory.decodeResource(resources, R.drawable.jupiter), sun);
        Planet saturn = new Planet("Saturn", BitmapFactory.decodeResource(resources, R.drawable.saturn), sun);
        Planet neptune = new Planet("Neptune", BitmapFactory.decodeResource(resources, R.drawable.neptune), sun);
        bodies.add(sun);
        bodies.add(new Planet("Mercury", BitmapFactory.decodeResource(resources, R.drawable.mercury), sun));
        bodies.add(new Planet("Venus", BitmapFactory.decodeResource(resources, R.drawable.venus), sun));
        bodies.add(new Planet("Mars", BitmapFactory.decodeResource(resources, R.drawable.mars), sun));
        bodies.add(new Planet("Uranus", BitmapFactory.decodeResource(resources, R.drawable.uranus), sun));
        bodies.add(earth);
        bodies.add(jupiter);
        bodies.add(saturn);
        bodies.add(neptune);
        bodies.add(new Planet("Moon", BitmapFactory.decodeResource(resources, R.drawable.moon), earth));
        bodies.add(new Planet("Callisto", BitmapFactory.decodeResource(resources, R.drawable.callisto), jupiter));
        bodies.add(new Planet("Ganymede", BitmapFactory.decodeResource(resources, R.drawable.ganymede), jupiter));
        bodies.add(new Planet("Europa", BitmapFactory.decodeResource(resources, R.drawable.europa), jupiter));
        bodies.add(new Planet("Io", BitmapFactory.decodeResource(resources, R.drawable.io), jupiter));
        bodies.add(new Planet("Titan", BitmapFactory.decodeResource(resources, R.drawable.titan), saturn));
        bodies.add(new Planet("Triton", BitmapFactory.decodeResource(resources, R.drawable.triton), neptune));
        // 180 asteroid dots share the sun as parent.
        for (int i = 0; i < 180; i++) {
            bodies.add(new Asteroid(sun));
        }
        bodies.add(new Comet("Halley", BitmapFactory.decodeResource(resources, R.drawable.halley), sun));

        textPaint = new Paint();
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontSize));
        textPaint.setColor(Color.HSVToColor(200, Colors.Palette.focusedHsv));

        symbolPaint = new Paint();
        symbolPaint.setAntiAlias(true);
        symbolPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        symbolPaint.setColor(Color.HSVToColor(200, Colors.Palette.focusedHsv));

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setColor(Color.HSVToColor(200, Colors.Palette.idleHsv));

        labelPaint = new Paint();
        labelPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontSize) - 8);
        labelPaint.setColor(Color.HSVToColor(200, Colors.Palette.focusedHsv));

        scratchPath = new Path();
        idleSymbol = new Path();
        infiniteLeftSymbol = new Path();
        infiniteRightSymbol = new Path();
        moveSymbol = new Path();
        resetSymbol = new Path();
        prevSymbol = new Path();
        nextSymbol = new Path();

        // Status glyphs shown for each animation state.
        final int lineLength = getResources().getDimensionPixelSize(R.dimen.symbolSize);
        // Glyphs are drawn above y = 0 with negative heights and shifted down to the text baseline
        // in onDraw; lengths are multiples of the symbol size.
        final int offset = getResources().getDimensionPixelSize(R.dimen.symbolOffsetX);
        final float StartX = offset;
        final float height = -lineLength;
        final float base = lineLength * 0.9f;
        final float MidX = offset + base;
        final float halfHeight = -lineLength / 2;
        final float huge = lineLength * 1.8f;
        final float LongX = offset + huge;
        // Idle: one right-pointing triangle.
        idleSymbol.moveTo(StartX, 0);
        idleSymbol.lineTo(StartX, height);
        idleSymbol.lineTo(MidX, halfHeight);
        idleSymbol.lineTo(StartX, 0);
        idleSymbol.close();
        // INFINITE forward: two right-pointing triangles; the backward glyph below mirrors it.
        infiniteLeftSymbol.moveTo(StartX, 0);
        infiniteLeftSymbol.lineTo(StartX, height);
        infiniteLeftSymbol.lineTo(MidX, halfHeight);
        infiniteLeftSymbol.lineTo(StartX, 0);
        infiniteLeftSymbol.moveTo(MidX, 0);
        infiniteLeftSymbol.lineTo(MidX, height);
        infiniteLeftSymbol.lineTo(LongX, halfHeight);
        infiniteLeftSymbol.lineTo(MidX, 0);
        infiniteLeftSymbol.close();
        infiniteRightSymbol.moveTo(MidX, 0);
        infiniteRightSymbol.lineTo(MidX, height);
        infiniteRightSymbol.lineTo(StartX, halfHeight);
        infiniteRightSymbol.lineTo(MidX, 0);
        infiniteRightSymbol.moveTo(LongX, 0);
        infiniteRightSymbol.lineTo(LongX, height);
        infiniteRightSymbol.lineTo(MidX, halfHeight);
        infiniteRightSymbol.lineTo(LongX, 0);
        infiniteRightSymbol.close();

        // MOVE: a triangle followed by a square bar.
        moveSymbol.moveTo(StartX, 0);
        moveSymbol.lineTo(StartX, height);
        moveSymbol.lineTo(MidX, halfHeight);
        moveSymbol.lineTo(StartX, 0);
        moveSymbol.moveTo(MidX, 0);
        moveSymbol.lineTo(StartX + lineLength, 0);
        moveSymbol.lineTo(StartX + lineLength, height);
        moveSymbol.lineTo(MidX, height);
        moveSymbol.lineTo(MidX, 0);
        moveSymbol.close();

        // RESET and MANUAL: a square.
        resetSymbol.moveTo(StartX, 0);
        resetSymbol.lineTo(StartX, height);
        resetSymbol.lineTo(StartX + lineLength, height);
        resetSymbol.lineTo(StartX + lineLength, 0);
        resetSymbol.lineTo(StartX, 0);
        resetSymbol.close();

        final float barWidth = lineLength * 0.1f;
        final float limit = lineLength * 1.9f;
        final float OnePointStartX = StartX + barWidth;
        final float OnePointEndX = StartX + limit;

        // PREV: a thin bar then two left-pointing triangles.
        prevSymbol.moveTo(StartX, 0);
        prevSymbol.lineTo(OnePointStartX, 0);
        prevSymbol.lineTo(OnePointStartX, height);
        prevSymbol.lineTo(StartX, height);
        prevSymbol.lineTo(StartX, 0);
        prevSymbol.moveTo(OnePointStartX, halfHeight);
        prevSymbol.lineTo(StartX + lineLength, 0);
        prevSymbol.lineTo(StartX + lineLength, height);
        prevSymbol.lineTo(OnePointStartX, halfHeight);
        prevSymbol.moveTo(StartX + lineLength, halfHeight);
        prevSymbol.lineTo(OnePointEndX, 0);
        prevSymbol.lineTo(OnePointEndX, height);
        prevSymbol.lineTo(StartX + lineLength, halfHeight);
        prevSymbol.close();

        // NEXT: two right-pointing triangles then a bar.
        nextSymbol.moveTo(StartX, 0);
        nextSymbol.lineTo(StartX, height);
        nextSymbol.lineTo(MidX, halfHeight);
        nextSymbol.lineTo(StartX, 0);
        nextSymbol.moveTo(MidX, 0);
        nextSymbol.lineTo(MidX, height);
        nextSymbol.lineTo(LongX, halfHeight);
        nextSymbol.lineTo(MidX, 0);
        nextSymbol.moveTo(LongX, 0);
        nextSymbol.lineTo(OnePointEndX, 0);
        nextSymbol.lineTo(OnePointEndX, height);
        nextSymbol.lineTo(LongX, height);
        nextSymbol.lineTo(LongX, 0);
        nextSymbol.close();
    }

    /**
     * Advances one animation step per call and requests a redraw.
     */
    public void update() {
        boolean done = true;

        switch (state) {
            case MANUAL:
            case RESET:
            case PREV:
            case NEXT:
                // Eased jumps end in IDLE after stepTransition reports the last frame.
                done = stepTransition();
                if (done) {
                    state = AnimState.IDLE;
                }
                break;
            case INFINITE:
                // Pinch motion shifts the control: a 100-pixel upward move on a 1000-pixel view
                // adds 0.03.
                zoomParam += 0.3 * pinchDelta / getHeight();
                zoomParam = Math.min(Math.max(zoomParam, -0.7), 0.7);
                // Time advances every step at zoomCurve speed, up to about 2.36 degrees, roughly
                // 3450 minutes, per step.
                advanceTime(zoomCurve(this.zoomParam));
                break;
            case MOVE:
                // Deceleration is spinDecay·(π/180)·|initialSpin|/|v + 0.01|, so it grows as v
                // falls; coasting stops once v changes sign.
                spinVelocity = Math.min(Math.max(spinVelocity, -0.7), 0.7);
                int sign = spinVelocity > 0 ? 1 : -1;
                spinVelocity -= (spinDecay * Math.PI / 180.0 * Math.abs(initialSpin) / Math.abs(spinVelocity + 0.01)) * sign;
                if (spinVelocity * sign < 0.0) {
                    state = AnimState.IDLE;
                } else {
                    // Speed is scaled by release distance: at 30 pixels, v = 0.5 moves 0.5 degree,
                    // about 730 minutes.
                    advanceTime(spinRadius * spinVelocity / 30.0);
                }
                break;
            case IDLE:
            default:
                break;
        }

        invalidate();
    }

    /**
     * Starts a MANUAL jump to a date typed in the same pattern as the shown date, measured from
     * the date last drawn; text that does not parse only shows a toast.
     */
    public void setDate(String newDate) {
        Date target;

        target = dateFormat.parse(newDate, new ParsePosition(0));

        if (target != null) {
            // Cleared only for a date that parses, so a bad one leaves a running transition whole.
            frame = 0;
            startAngles.clear();
            targetAngles.clear();
            // Whole minutes, rounded up: the date last drawn carries the seconds of now, which
            // truncation would take off the typed minute.
            long deltaMinutes = (long) Math.ceil((target.getTime() - calendar.getTime().getTime()) / 60000.0);
            pendingOffsetMinutes = deltaMinutes;

            for (CelestialBody body : bodies) {
                // Each body moves by its rate in revolutions per year of offset.
                double targetAngle = body.getAngle() + deltaMinutes / 60.0 / 24.0 / 365.2422 * body.orbitalRate * 2 * Math.PI;
                // start = wrap(-Δ) and target = wrap(angle + Δ), so target + start equals the
                // current angle modulo 2π and the first frame does not jump.
                double wrapped = wrapAngle(body.getAngle() - targetAngle);
                startAngles.add(wrapped);
                wrapped = wrapAngle(body.getAngle() - wrapped);
                targetAngles.add(wrapped);
            }

            // The fast-forward control is cleared, and offsetPending lets onDraw add
            // pendingOffsetMinutes in the first frames.
            zoomParam = 0.0;
            state = AnimState.MANUAL;
            offsetPending = true;
        } else {
            Toast.makeText(activity, R.string.date_warning, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        int drawMin = Math.min(width, height);

        // now follows the clock, so the shown date moves in real time on top of the offset.
        now.setTime(System.currentTimeMillis());
        for (CelestialBody body : bodies) {
            if (!(body instanceof Asteroid)) {
                // Long division by milliseconds per day, so the real-day angle steps once a day.
                body.setElapsedDays((now.getTime() - epoch.getTime()) / (24 * 60 * 60 * 1000));
            }
        }

        // Asteroids drift with the time elapsed since the view was created.
        long nanos = System.nanoTime() - startNanos;
        for (CelestialBody body : bodies) {
            if (body instanceof Asteroid) {
                body.setElapsedDays(nanos / 1.0e9);
            }
        }

        // Positions from all three angle parts, parents first by list order.
        for (CelestialBody body : bodies) {
            body.updatePosition();
        }

        // Orbit circles for planets and moons about their parents; asteroids and the comet get
        // none.
        for (CelestialBody body : bodies) {
            if (!(body instanceof Asteroid) && !(body instanceof Comet)) {
                if (body.getParent() != null) {
                    canvas.drawCircle((float) body.getParent().posX, (float) body.getParent().posY, (float) body.drawRadius, orbitPaint);
                }
            }
        }
        for (CelestialBody body : bodies) {
            if (!(body instanceof Asteroid) && !(body instanceof Comet)) {
              // Asteroids have no bitmap and are drawn below as dots.
              canvas.drawBitmap(body.bitmap, null, body.bounds, bodyPaint);
            }
            if (body instanceof Comet) {
                Comet comet = (Comet) body;
                Bitmap bitmap = comet.getRotatedBitmap();
                bitmapPaint.setAlpha(comet.getAlpha());
                // A one-pixel dot marks the comet's centre under its faded, rotated image.
                canvas.drawCircle((float) body.posX, (float) body.posY, 1.0f, orbitPaint);
                canvas.drawBitmap(bitmap, null, comet.drawBounds, bitmapPaint);
            }
        }
        for (CelestialBody body : bodies) {
          if (body instanceof Asteroid) {
              canvas.drawCircle((float) body.posX, (float) body.posY, 1.0f, orbitPaint);
          }
        }


        // Fades the delta text, and the date field except in MANUAL: value falls from 200 at frame
        // 0 to about 35 at frame 17, restarts near 6 at frame 18 and climbs to 200 by frame 35.
        if (state == AnimState.RESET || state == AnimState.PREV || state == AnimState.NEXT || state == AnimState.MANUAL) {
            int value;
            if (frame < 17.5) {
                value = (int) ((1.0 - Math.sin(frame / 35.0 * 2.0)) * 200.0);
                if (state != AnimState.MANUAL) {
                    activity.dateField.setAlpha(value / 255.0f);
                }
            } else {
                value = (int) Math.min(200, (frame - 17.5) * 200.0 / 35.0 * 2.0);
                if (state != AnimState.MANUAL) {
                    activity.dateField.setAlpha(value / 255.0f);
                }
            }
            textPaint.setColor(Color.HSVToColor(value, Colors.Palette.focusedHsv));
        }

        if (state == AnimState.RESET || state == AnimState.PREV || state == AnimState.NEXT || state == AnimState.MANUAL) {
            int value;
            // Glow alpha: the integer (frame·50/35)·4 rises to 44 by frame 8, a cosine then falls
            // from about 50 to 4 by frame 17, and 0 after.
            if (this.frame < 8.75) {
                if (offsetPending) {
                    switch (state) {
                        case MANUAL:
                            // MANUAL's offset is added in the first frames and cleared, so the
                            // shown date jumps at once.
                            elapsedMinutesExact += pendingOffsetMinutes;
                            elapsedMinutes = Math.round(elapsedMinutesExact > 0 ? Math.floor(elapsedMinutesExact) : Math.ceil(elapsedMinutesExact));
                            offsetPending = false;
                            break;
                        default:
                            break;
                    }
                }
                value = (int) ((frame * 50 / 35) * 4.0);
                this.glowPaint.setColor(Color.HSVToColor(value, Colors.Palette.idleHsv));
            } else if (frame <= 17.5) {
                value = (int) (Math.cos((frame - 8.75) / 35.0 * 2.0 * Math.PI) * 50.0);
                this.glowPaint.setColor(Color.HSVToColor(value, Colors.Palette.idleHsv));
            } else {
                if (offsetPending) {
                    switch (state) {
                        // RESET, PREV and NEXT change the offset only after frame 17.5, near the
                        // low point of the fade, and clear the flag so it happens once.
                        case RESET:
                            elapsedMinutesExact = 0;
                            elapsedMinutes = 0;
                            offsetPending = false;
                            break;
                        case PREV:
                            // ten years in minutes
                            elapsedMinutesExact -= 10 * 365.2422 * 24 * 60;
                            elapsedMinutes = Math.round(elapsedMinutesExact > 0 ? Math.floor(elapsedMinutesExact) : Math.ceil(elapsedMinutesExact));
                            offsetPending = false;
                            break;
                        case NEXT:
                            elapsedMinutesExact += 10 * 365.2422 * 24 * 60;
                            elapsedMinutes = Math.round(elapsedMinutesExact > 0 ? Math.floor(elapsedMinutesExact) : Math.ceil(elapsedMinutesExact));
                            offsetPending = false;
                            break;
                        default:
                            break;
                    }
                }
                this.glowPaint.setColor(Color.HSVToColor(0, Colors.Palette.idleHsv));
            }

            int centerY = this.getHeight() / 2;
            if (state == AnimState.PREV) {
                // Glow disc centred one view height beyond the left or right edge with radius
                // width/4 + height, so it reaches width/4 into the view.
                canvas.drawCircle(-this.getHeight(), centerY, this.getWidth() / 4 + this.getHeight(), this.glowPaint);
            } else if (state == AnimState.NEXT) {
                canvas.drawCircle(this.getWidth() + this.getHeight(), centerY, this.getWidth() / 4 + this.getHeight(), this.glowPaint);
            }
        }

        // Shown date = clock + offset; the text is not replaced while the field has focus, so
        // typing is not overwritten.
        long minutes = elapsedMinutes;
        calendar.setTime(now);
        calendar.add(Calendar.MINUTE, (int) minutes);
        final String dateStamp = dateFormat.format(calendar.getTime());
        if (!activity.dateField.isFocused()) {
            activity.dateField.setText(dateStamp);
        }

        if (minutes != 0) {
            String deltaStamp;
            // one year in minutes
            if (Math.abs(minutes) >= 365.2422 * 24 * 60) {
                int count = minutes > 0 ?
                        (int) Math.floor(minutes / 365.2422 / 24 / 60) :
                        (int) Math.ceil(minutes / 365.2422 / 24 / 60);
                deltaStamp = String.format(Locale.ENGLISH, "%+d" + getResources().getString(R.string.year), count);
            } else if (Math.abs(minutes) >= 60 * 24) {
                int count = minutes > 0 ? (int) Math.floor(minutes / 24 / 60) : (int) Math.ceil(minutes / 24 / 60);
                deltaStamp = String.format(Locale.ENGLISH, "%+d" + getResources().getString(R.string.days), count);
            } else {
                int count = minutes > 0 ? (int) Math.floor(minutes / 60) : (int) Math.ceil(minutes / 60);
                deltaStamp = String.format(Locale.ENGLISH, "%+d" + getResources().getString(R.string.hour), count);
            }
            int stampWidth = (int) Math.ceil(textPaint.measureText(deltaStamp));
            // Baseline at the top of the centred square area, or at the minimum gap when the view
            // is near square.
            canvas.drawText(deltaStamp, this.getWidth() - stampWidth - getResources().getDimensionPixelSize(R.dimen.symbolOffsetX), Math.max(getResources().getDimensionPixelSize(R.dimen.dateGapMinimum), (height - drawMin) / 2), textPaint);
        }

        Path symbol;
        switch (state) {
            case MANUAL:
            case RESET:
                symbol = resetSymbol;
                break;
            case PREV:
                symbol = prevSymbol;
                break;
            case NEXT:
                symbol = nextSymbol;
                break;
            case IDLE:
                symbol = idleSymbol;
                break;
            case INFINITE:
                // speed multiplier, scaled by five and a half years in minutes
                double d = 1.0 + zoomCurve(zoomParam) * (5.5 * 365.2422 * 24 * 60);
                // exp and sig keep two significant digits: at control 0.7, d ≈ 6.82 million, exp =
                // 6 and sig = 6,800,000, shown as 6.8M.
                int exp = (int) Math.log10(Math.abs(d));
                int sig = (int) (Math.pow(10, exp - 1) * Math.floor(d / Math.pow(10, exp - 1)));
                // A negative sig, from a negative control, picks the backward glyph.
                symbol = sig >= 0 ? infiniteLeftSymbol : infiniteRightSymbol;
                // offset writes into scratchPath, leaving the template unshifted for later frames.
                symbol.offset(0, Math.max(getResources().getDimensionPixelSize(R.dimen.dateGapMinimum), (height - drawMin) / 2), scratchPath);
                canvas.drawPath(scratchPath, symbolPaint);
                String result;
                if (exp >= 7) {
                  result = String.format(Locale.ENGLISH, "%dM", (int)Math.floor(Math.abs(sig) / 1000000));
                } else if (exp >= 6) {
                  result = String.format(Locale.ENGLISH, "%.1fM", Math.abs(sig) / 1000000.0f);
                } else if (exp >= 4) {
                  result = String.format(Locale.ENGLISH, "%dK", (int)Math.floor(Math.abs(sig) / 1000));
                } else if (exp >= 3) {
                  result = String.format(Locale.ENGLISH, "%.1fK", Math.abs(sig) / 1000.0f);
                } else if (exp < 1) {
                  result = String.format(Locale.ENGLISH, "%.1f", Math.abs(d));
                } else {
                  result = String.format(Locale.ENGLISH, "%d", Math.abs(sig));
                }

                canvas.drawText(result, getResources().getDimensionPixelSize(R.dimen.mathOffsetX), Math.max(getResources().getDimensionPixelSize(R.dimen.dateGapMinimum), (height - drawMin) / 2), textPaint);
                canvas.drawText("x", getResources().getDimensionPixelSize(R.dimen.mathOffsetX) + (float)Math.ceil(textPaint.measureText(result)) + (float)toPixels(3), Math.max(getResources().getDimensionPixelSize(R.dimen.dateGapMinimum), (height - drawMin) / 2) - (float)toPixels(2), labelPaint);
                // Returns early since this case has already drawn its glyph.
                return;
            case MOVE:
                symbol = moveSymbol;
                break;
            default:
                return;
        }
        symbol.offset(0, Math.max(getResources().getDimensionPixelSize(R.dimen.dateGapMinimum), (height - drawMin) / 2), scratchPath);
        canvas.drawPath(scratchPath, symbolPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int height = this.getHeight();
        int width = this.getWidth();
        int pixels = Math.min(width, height);

        for (CelestialBody body : bodies) {
            // Radius from OrbitTable as a fraction of half the shorter side, replacing the
            // density-scaled radius set at construction.
            body.drawRadius = (int) (OrbitTable.getInstance().lookupOrbit(body.name.toLowerCase()).radius * pixels / 2.0);
        }

        for (CelestialBody body : bodies) {
            if (body instanceof Asteroid) {
                // Asteroid rate = (quarter of the shorter side - radius)/10, so inner dots drift
                // faster and any beyond that quarter drift backward.
                body.orbitalRate = ((pixels * 0.5 / 2.0) - body.drawRadius) / 10.0;
            }
        }

        // Sun at index 0 is centred; every other position follows from it.
        bodies.get(0).setPosition(this.getWidth() / 2, this.getHeight() / 2);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity.dateField.isFocused()) {
            activity.dateField.clearFocus();
        }

        // Touches are refused during eased jumps.
        if (state == AnimState.RESET || state == AnimState.PREV || state == AnimState.NEXT || state == AnimState.MANUAL) {
            return false;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);

                if (state != AnimState.INFINITE) {
                    state = AnimState.IDLE;
                }
                touchState = TouchState.SINGLE;

                // A tap over 400 ms after the last recorded one records place and time; a second
                // within 400 ms and doubleClickGap becomes DOUBLE_TAB without resetting the timer.
                if (System.currentTimeMillis() > (lastTapTime + 400)) {
                    touchDownPoint.set(event.getX(), event.getY());
                    lastTapTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() < (lastTapTime + 400) &&
                        Math.abs(event.getX() - touchDownPoint.x) < doubleClickGap &&
                        Math.abs(event.getY() - touchDownPoint.y) < doubleClickGap) {
                    touchState = TouchState.DOUBLE_TAB;
                }

                // Starting angle for the drag's chain of deltas, from integer pixel coordinates.
                touchAngle = Math.atan2((int)event.getY() - getHeight() / 2, (int)event.getX() - getWidth() / 2);
                angularHistory.clear();

                return true;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (state != AnimState.INFINITE) {
                    state = AnimState.IDLE;
                }

                // Only the second finger starts a pinch; a third leaves the state as it is.
                if (event.getPointerCount() == 2) {
                    touchState = TouchState.DOUBLE;
                    lastPinchCenter = (event.getY(0) + event.getY(1)) / 2.0;
                }

                return true;
            }

            case MotionEvent.ACTION_MOVE:
                if (touchState == TouchState.SINGLE && state != AnimState.INFINITE) {
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    double hypotenuse = Math.sqrt(Math.pow((int)event.getX(pointerIndex) - getWidth() / 2, 2) + Math.pow((int)event.getY(pointerIndex) - getHeight() / 2, 2));
                    double nowAngle = Math.atan2((int)event.getY(pointerIndex) - getHeight() / 2, (int)event.getX(pointerIndex) - getWidth() / 2);
                    // Normalised to [-π, π] so crossing the atan2 seam at ±π does not give a
                    // near-2π step.
                    double delta = touchAngle - nowAngle;

                    if (delta > Math.PI) {
                        delta -= 2 * Math.PI;
                    } else if (delta < -Math.PI) {
                        delta += 2 * Math.PI;
                    }

                    // Drops the oldest before adding, so at most eleven deltas remain.
                    if (angularHistory.size() > 10) {
                        angularHistory.remove(0);
                    }
                    angularHistory.add(delta);
                    touchAngle = nowAngle;

                    // Drag speed grows with distance from centre: 200 pixels out, a 0.1-radian
                    // turn gives 0.1·ln 201/4 ≈ 0.133 degree, about 194 minutes.
                    advanceTime(Math.log(hypotenuse + 1.0) * delta / 4.0);
                }
                if (touchState == TouchState.DOUBLE) {
                    pinchCenter = (event.getY(0) + event.getY(1)) / 2.0;
                    pinchDelta = lastPinchCenter - pinchCenter;
                    lastPinchCenter = pinchCenter;
                    // Any pinch movement switches to INFINITE, which keeps running after the
                    // fingers lift.
                    state = AnimState.INFINITE;

                    return super.onTouchEvent(event);
                }
                return true;

            case MotionEvent.ACTION_POINTER_UP: {
                // Index of the lifted pointer, taken from the action bits.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    // Hands tracking to the other of the first two pointers and resets touchAngle
                    // so the drag does not jump.
                    int i = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(i);
                    touchAngle = Math.atan2((int)event.getY(i) - getHeight() / 2, (int)event.getX(i) - getWidth() / 2);
                }
                // Zeroing pinchDelta freezes the fast-forward control at its last value.
                pinchDelta = 0;
                touchState = TouchState.SINGLE;

                return false;
            }

            case MotionEvent.ACTION_UP: {
                int pointerIndex = event.findPointerIndex(activePointerId);

                // Completing a double tap: the release must also be within 400 ms and
                // doubleClickGap of the first tap.
                if (touchState == TouchState.DOUBLE_TAB && System.currentTimeMillis() < (lastTapTime + 400) &&
                        Math.abs(event.getX(pointerIndex) - touchDownPoint.x) < doubleClickGap &&
                        Math.abs(event.getY(pointerIndex) - touchDownPoint.y) < doubleClickGap) {
                    if (state != AnimState.INFINITE) {
                        frame = 0;
                        startAngles.clear();
                        targetAngles.clear();
                        // A double tap in the middle 60% of the width eases all offsets to zero.
                        if (event.getX(pointerIndex) < getWidth() * 0.8 && event.getX(pointerIndex) > getWidth() * 0.2) {
                            for (CelestialBody body : bodies) {
                                startAngles.add(body.getAngle());
                                targetAngles.add(0.0);
                            }
                            state = AnimState.RESET;
                        } else if (event.getX(pointerIndex) >= getWidth() * 0.8) {
                            for (CelestialBody body : bodies) {
                                // Ten years forward: each offset moves by rate·20π, set up as in
                                // setDate so the first frame matches the current angle.
                                double angle = body.getAngle() + body.orbitalRate * (10 * 2 * Math.PI);
                                double wrappedAngle = wrapAngle(body.getAngle() - angle);
                                startAngles.add(wrappedAngle);
                                targetAngles.add(wrapAngle(body.getAngle() - wrappedAngle));
                            }
                            state = AnimState.NEXT;
                        } else if (event.getX(pointerIndex) <= getWidth() * 0.2) {
                            for (CelestialBody body : bodies) {
                                double angle = body.getAngle() - body.orbitalRate * (10 * 2 * Math.PI);
                                double wrappedAngle = wrapAngle(body.getAngle() - angle);
                                startAngles.add(wrappedAngle);
                                targetAngles.add(wrapAngle(body.getAngle() - wrappedAngle));
                            }
                            state = AnimState.PREV;
                        }
                        // onDraw applies the matching ten-year or reset change to the time offset.
                        offsetPending = true;
                        activity.vibrator.vibrate(30);
                    } else {
                        // A double tap in INFINITE coasts down from the current fast-forward speed
                        // at radius 30.
                        spinVelocity = zoomCurve(this.zoomParam);
                        initialSpin = zoomCurve(this.zoomParam);
                        spinDecay = 0.5;
                        spinRadius = 30;
                        zoomParam = 0;
                        state = AnimState.MOVE;
                    }
                } else if (state != AnimState.INFINITE) {
                    spinRadius = Math.sqrt(Math.pow((int)event.getX(pointerIndex) - getWidth() / 2, 2) + Math.pow((int)event.getY(pointerIndex) - getHeight() / 2, 2));
                    touchAngle = Math.atan2((int)event.getY(pointerIndex) - getHeight() / 2, (int)event.getX(pointerIndex) - getWidth() / 2);
                    spinVelocity = 0.0;

                    // A release after fewer than three move samples counts as a tap and stops.
                    if (angularHistory.size() <= 2) {
                        state = AnimState.IDLE;
                    } else {
                        // Fling speed is the largest-magnitude recent delta, clamped to ±3; update
                        // later clamps the speed to ±0.7 while initialSpin keeps the larger value
                        // for the deceleration.
                        for (double delta : angularHistory) {
                            if (Math.abs(delta) > Math.abs(spinVelocity)) {
                                spinVelocity = delta;
                            }
                        }
                        spinVelocity = Math.min(Math.max(spinVelocity, -3.0), 3.0);
                        initialSpin = spinVelocity;
                        spinDecay = 0.25;
                        state = AnimState.MOVE;
                    }
                }
                activePointerId = -1;
                touchState = TouchState.NONE;

                return false;
            }

            // Cancel drops pointer tracking and leaves the animation state unchanged.
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                return false;

            default:
                return super.onTouchEvent(event);
        }
    }
}
