/*
 * Holds one star read from a tab-separated text line: visual magnitude, galactic latitude and
 * galactic longitude, in that order.
 */
package com.valdaren.galaxyin3d;

import java.util.StringTokenizer;

public class Star {
    float visualMag;
    float galLat;
    float galLon;

    public Star(String line) {
        // StringTokenizer merges adjacent tabs, so an empty column shifts the later values; fewer
        // than three fields throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(line, "\t");
        String visMagStr = st.nextToken();
        String galLatStr = st.nextToken();
        String galLonStr = st.nextToken();

        visualMag = parseFloat(visMagStr);
        galLat = parseFloat(galLatStr);
        galLon = parseFloat(galLonStr);
    }

    private float parseFloat(String numberStr) {
        // An unparseable field is reported and left as 0, so "n/a" gives 0.0.
        float value = 0;
        try {
            value = Float.parseFloat(numberStr);
        } catch (NumberFormatException e) {
            System.out.println("error parsing star");
            System.out.println(e);
        }
        return value;
    }

    public String toStringxxx() {
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }

}
