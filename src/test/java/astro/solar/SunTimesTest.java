/*
 * Checks two sunrise and sunset calculators against fixed reference times, with one northern and
 * one southern case each, plus a polar-night case for MySunriseSunset only. Each calculate call
 * overwrites the result fields, so every pair of assertions reads the call just before it.
 */
package astro.solar;

import static org.junit.Assert.assertEquals;

import com.elbenor.MySunrisSunset.MySunriseSunset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Both calculators take (year, month, day, latitude north, longitude east, UTC offset in hours)
 * and give local clock seconds after midnight. Expected values are the published times
 * (timeanddate.com / NOAA) for 21 June 2024, checked to within 3 minutes.
 */
@RunWith(RobolectricTestRunner.class)   // MySunriseSunset logs through android.util.Log
public class SunTimesTest {
    /**
     * Three minutes in seconds, passed as the delta to assertEquals, so each computed time may be
     * up to 180 s off either way.
     */
    private static final int TOLERANCE = 3 * 60;

    /**
     * hm(5, 25) gives 18000 + 1500 = 19500 seconds after midnight.
     */
    private static int hm(int h, int m) {
        return h * 3600 + m * 60;
    }

    @Test
    public void solarCalculatorGivesKnownSunriseAndSunset() {
        SolarCalculator c = new SolarCalculator();
        c.calculate(2024, 6, 21, 40.7128, -74.0060, -4);      // New York, EDT
        assertEquals(hm(5, 25), c.sunriseSeconds, TOLERANCE);
        assertEquals(hm(20, 31), c.sunsetSeconds, TOLERANCE);
        c.calculate(2024, 6, 21, -33.8688, 151.2093, 10);     // Sydney, AEST (southern branch)
        assertEquals(hm(7, 0), c.sunriseSeconds, TOLERANCE);
        assertEquals(hm(16, 54), c.sunsetSeconds, TOLERANCE);
    }

    @Test
    public void mySunriseSunsetGivesKnownSunriseAndSunset() {
        MySunriseSunset s = new MySunriseSunset();
        s.CalculateSun(2024, 6, 21, 40.7128, -74.0060, -4);
        assertEquals(hm(5, 25), s.sunriseSeconds, TOLERANCE);
        assertEquals(hm(20, 31), s.sunsetSeconds, TOLERANCE);
        s.CalculateSun(2024, 6, 21, -33.8688, 151.2093, 10);
        assertEquals(hm(7, 0), s.sunriseSeconds, TOLERANCE);
        assertEquals(hm(16, 54), s.sunsetSeconds, TOLERANCE);
        // polar night (Tromso, 21 December): no day, sunrise and sunset both at solar noon
        s.CalculateSun(2024, 12, 21, 69.6492, 18.9553, 1);
        // daylen is a static field, so it holds whatever the most recent CalculateSun call left in
        // it.
        assertEquals(0.0, MySunriseSunset.daylen, 0.0);
        assertEquals(hm(11, 42), s.sunriseSeconds, TOLERANCE);
        assertEquals(hm(11, 42), s.sunsetSeconds, TOLERANCE);
    }
}
