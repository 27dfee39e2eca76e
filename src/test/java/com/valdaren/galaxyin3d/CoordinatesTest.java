/*
 * Checks coordinate work. A DeepSkyObject built from RA and Dec strings must have galactic
 * longitude and latitude near known values, and CoordTransform.main must print a precession
 * example.
 */
package com.valdaren.galaxyin3d;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CoordinatesTest {

    /**
     * Sets RA and Dec the way the document reader does, then calls finishXMLProperties; the test
     * expects lon and lat to be filled after that call.
     */
    private static DeepSkyObject object(String ra, String dec) {
        DeepSkyObject dso = new DeepSkyObject(null);
        dso.setXMLProperty("RA", ra);
        dso.setXMLProperty("DEC", dec);
        dso.finishXMLProperties();
        return dso;
    }

    @Test
    public void galacticLongitudeAndLatitudeComeFromRaAndDec() {
        Object[][] known = {                       // RA, Dec, galactic longitude, latitude
            {"16 41 41.2", "+36 27 35", 59.0f, 40.9f},    // M13
            {"16 23 35.2", "-26 31 33", 351.0f, 16.0f},   // M4, just below 360
            {"06 45 08.9", "-16 42 58", 227.2f, -8.9f},   // Sirius
            {"00 42 44.3", "+41 16 09", 121.2f, -21.6f},  // M31
            {"21 33 27.0", "-00 49 24", 53.4f, -35.8f},   // M2, a declination just below 0
        };
        for (Object[] k : known) {
            DeepSkyObject dso = object((String) k[0], (String) k[1]);
            // Each value may be off by up to 0.3 degrees, and the RA string labels any failure.
            assertEquals((String) k[0], (Float) k[2], dso.lon, 0.3f);
            assertEquals((String) k[0], (Float) k[3], dso.lat, 0.3f);
        }
    }

    @Test
    public void mainPrintsAPrecessionExample() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard output is captured so the printed text can be checked, and the finally block
        // restores the real stream even if main throws.
        System.setOut(new PrintStream(buffer));
        try {
            CoordTransform.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Only the leading hours and minutes of RA and the degrees of Dec are checked, so smaller
        // parts of the output cannot fail the test.
        assertTrue(buffer.toString(), buffer.toString().startsWith("ra = 10h 7m "));
        assertTrue(buffer.toString(), buffer.toString().contains("dec = 12d "));
    }
}
