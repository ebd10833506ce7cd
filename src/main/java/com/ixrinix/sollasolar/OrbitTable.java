/*
 * Maps a body name, ignoring case, to orbit parameters: radius, rate, phase and size. A singleton
 * holds a shared Random that only the asteroid case uses, so each asteroid lookup yields new
 * random values. Every other listed name returns a new Orbit with fixed values, and an
 * unrecognised name returns an Orbit whose fields are all zero.
 */
package com.ixrinix.sollasolar;

import java.util.Random;

public class OrbitTable {
    /**
     * Created eagerly, so getInstance returns the same object on every call.
     */
    private static final OrbitTable instance = new OrbitTable();
    private static final Random random = new Random();

    static OrbitTable getInstance() {
        return instance;
    }

    Orbit lookupOrbit(String name) {
        // toLowerCase uses the default locale; a null name throws NullPointerException.
        switch (name.toLowerCase()) {
            case "sun":
                // Zero radius and rate keep the sun fixed at the centre.
                return new Orbit(0.0, 0.0, 0.0, 30);
            case "mercury":
                return new Orbit(0.1, 4.15203, 3.5957, 6);
            case "venus":
                return new Orbit(0.17, 1.62549, 2.3258, 11);
            case "earth":
                return new Orbit(0.27, 1.0, Math.PI / 2, 12);
            case "moon":
                return new Orbit(0.05, 13.3682, -2.6469, 5);
            case "mars":
                return new Orbit(0.37, 0.531683, 6.8076, 9);
            case "jupiter":
                return new Orbit(0.5, 0.0843028, 4.1297, 20);
            case "callisto":
                return new Orbit(0.1, 21.88518, -0.033185, 3);
            case "ganymede":
                return new Orbit(0.085, 51.050317, 2.969, 3);
            case "europa":
                return new Orbit(0.07, 102.85091, -2.5692, 2);
            case "io":
                return new Orbit(0.055, 206.45209, 2.011, 2);
            case "saturn":
                return new Orbit(0.68, 0.0339477, 4.7406, 45);
            case "titan":
                return new Orbit(0.07, 22.906378, -2.8132, 3);
            case "uranus":
                return new Orbit(0.82, 0.0119019, 0.3764, 14);
            case "neptune":
                return new Orbit(0.92, 0.006068, 5.8628, 14);
            case "triton":
                // Triton and halley are the only entries with a negative rate.
                return new Orbit(0.06, -62.149272, -2.5417, 2);
            case "asteroid":
                // Each call returns a new asteroid. Radius lies in [0.41, 0.44) and phase in
                // [0, 2π). Rate = (0.5 - r) / 10 falls in (0.006, 0.009], for example r = 0.42
                // gives 0.008.
                double radius = 0.41 + 0.03 * random.nextDouble();
                double phase = 2 * Math.PI * random.nextDouble();
                double rate = (0.5 - radius) / 10;
                return new Orbit(radius, rate, phase, 1);
            case "halley":
                return new Orbit(0, -0.013276, -2.745, 25);

        }

        // Reached for any name without a case above, including the empty string.
        return new Orbit(0, 0, 0, 0);
    }

    /**
     * Immutable. The private constructor means only lookupOrbit creates instances. The radius is a
     * fraction of half the view's shorter side.
     */
    class Orbit {
        final double radius;
        final double rate;
        final double phase;
        final int size;

        private Orbit(double radius, double rate, double phase, int size) {
            this.radius = radius;
            this.rate = rate;
            this.phase = phase;
            this.size = size;
        }
    }
}
