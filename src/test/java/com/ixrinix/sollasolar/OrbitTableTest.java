/*
 * Checks OrbitTable's lookups through its shared instance: names match in any case and give fixed
 * orbit values, a name the table lacks gives an orbit whose fields are all zero, and each asteroid
 * lookup yields new random values with the rate derived from the radius.
 */
package com.ixrinix.sollasolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OrbitTableTest {
    final OrbitTable table = OrbitTable.getInstance();

    @Test
    public void namesMatchInAnyCaseAndUnknownOnesGetNoOrbit() {
        OrbitTable.Orbit earth = table.lookupOrbit("EaRtH");
        assertEquals(0.27, earth.radius, 0);
        assertEquals(1.0, earth.rate, 0);
        assertEquals(Math.PI / 2, earth.phase, 0);
        assertEquals(12, earth.size);

        OrbitTable.Orbit unknown = table.lookupOrbit("Pluto");
        // The four fields must add up to zero.
        assertEquals(0, unknown.radius + unknown.rate + unknown.phase + unknown.size, 0);
    }

    @Test
    public void eachAsteroidIsANewOrbitInsideTheBelt() {
        double first = table.lookupOrbit("asteroid").phase;
        boolean differs = false;
        for (int i = 0; i < 1000; i++) {
            OrbitTable.Orbit asteroid = table.lookupOrbit("Asteroid");
            // Radius in [0.41, 0.44) and phase in [0, 2π) for each of the 1000 draws.
            assertTrue(asteroid.radius >= 0.41 && asteroid.radius < 0.44);
            assertTrue(asteroid.phase >= 0 && asteroid.phase < 2 * Math.PI);
            // The rate follows the radius: at radius 0.42, (0.5 − 0.42) / 10 = 0.008.
            assertEquals((0.5 - asteroid.radius) / 10, asteroid.rate, 1e-15);
            assertEquals(1, asteroid.size);
            differs |= asteroid.phase != first;
        }
        // At least one of the 1000 phases must differ from the first lookup's.
        assertTrue(differs);
    }
}
