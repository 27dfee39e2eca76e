package com.valdaren.galaxyin3d;

import java.util.StringTokenizer;

/**
 * A class for storing and retrieving right ascension and declination in
 * various formats.
 *
 */
public class Coords {

	/**
	 * Stored in degrees, not hours; setRA(hh, mm, ss) multiplies by 15 on the way in.
	 */
	private float ra;  // degrees
	private float dec; // degrees

	/**
	 * Constucts a new Coords instance.
	 */
	public Coords() {}
	
	/**
	 * Constucts a new Coords instance using the supplied coordinates.
	 * @param ra The right ascension of the new coordinates, in degrees
	 * @param dec The declination of the new coordinates, in degrees
	 */
	public Coords(float ra, float dec) {
		this.ra = ra;
		this.dec = dec;
	}

	/**
	 * Returns the declination in this instance, in degrees.
	 */
	public float getDec() { return dec; }
	
	/**
	 * Returns the right ascension in this instance, in degrees.
	 */
	public float getRA() { return ra; }
	
	/**
	 * Set the declination in decimal degrees.
	 *
	 * @params dec The declination of thie instance
	 */
	public void setDec(float dec) { this.dec = dec; }
	
	/**
	 * Set the declination in degrees, minutes, and seconds.
	 * 
	 * @param dd Degrees (0 to 90)
	 * @param mm Minutes (0 to 59)
	 * @param ss Seconds (0 to 60)
	 * @param negative True if declination is negative, false is positive.
	 */
	public void setDec(float dd, float mm, float ss, boolean negative)
										throws Error {
		// Check for invalid values
		if (dd<0) {
			// Error is unchecked, so callers are not forced to handle it. Only dd is checked; mm
			// and ss may be any value.
			throw new Error("Negative declination passed to setDec()");
		} 
		// Calculate the actual declination.
		dec = (dd + (mm / 60) + (ss / 3600));
		// The sign is applied after summing so that minutes and seconds add to the magnitude. For
		// example, 20 30 36 with negative gives -20.51.
		if (negative) dec = -dec;
	}
	
	/**
	 * Set the declination in degrees, minutes, and seconds.
	 *
	 * @param decStr The format is 'dd mm ss', space separated, where the
	 *               minutes and seconds are optional.
	 */
	public void setDec(String decStr) {
		// Check for a leading minus sign.
		boolean negative = false;
		// The minus sign is removed before parsing because "-0 30" would parse to -0.0, and -0.0 +
		// 0.5 loses the sign.
		if (decStr.startsWith("-")) {
			decStr = decStr.substring(1);
			negative = true;
		}
		
		// Parse the string into its decimal parts.
		StringTokenizer st = new StringTokenizer(decStr, " ");
		float deg = 0;
		float min = 0;
		float sec = 0;
		
		// Since s sss mmm input fields allow omission of current trailing
		// values for the parts of declination, we define defaults of zero
		// for those values that aren't passed.  This allow '20' to be
		// interpreted as 20 d 0 m 0 s, or on other extreme '20 5 23.1' to 
		// be interpreted as 20 d 5 m 23.1 s.
		deg = Float.parseFloat(st.nextToken());
		// Tokens after the third are ignored. An empty string makes nextToken throw
		// NoSuchElementException, and a non-numeric token throws NumberFormatException.
		if (st.hasMoreTokens()) {
			min = Float.parseFloat(st.nextToken());
			if (st.hasMoreTokens()) {
				sec = Float.parseFloat(st.nextToken());
			}
		}
		setDec(deg, min, sec, negative);
	}
	
	/**
	 * Set the right ascension in decimal degrees.
	 *
	 * @param ra The right ascension of this instance.
	 */
	public void setRA(float ra) { this.ra = ra; }
	
	/**
	 * Set the right ascension in hours, minutes, and seconds of time.
	 * 
	 * @param hh Hours (0 to 24)
	 * @param mm Minutes (0 to 59)
	 * @param ss Seconds (0 to 60)
	 */
	public void setRA(float hh, float mm, float ss) {
		// For negative hours, the magnitude is summed and then negated, so -1 30 0 gives -1.5 h
		// rather than -0.5 h.
		if (hh < 0) {
			ra = -(-hh + (mm / 60) + (ss / 3600));
		} else {
			ra = (hh + (mm / 60) + (ss / 3600)); 
		}
		// Converts hours to degrees because 24 h equals 360 degrees. For example, 10 8 22.3 gives
		// 10.13953 h, which is 152.093 degrees.
		ra = ra * 15;
	}

	/**
	 * Set the right ascension in hours, minutes, and seconds.
	 *
	 * @param raStr The format is 'hh mm ss', space separated, where the
	 *              minutes and seconds are optional.
	 */
	public void setRA(String raStr) {
		// Parse the string into its decimal parts.
		StringTokenizer st = new StringTokenizer(raStr, " ");
		float hour = 0;
		float min = 0;
		float sec = 0;
		
		// Since h mmm s sss input fields allow omission of current trailing
		// values for the parts of right accension, we define these
		// trailing fields as defaults of zero if they are not passed
		// to this routine.  This allow '20' to be interpreted as 20 h 0 m 0 s, 
		// or on other extreme '20 5 23.1' to be interpreted as 20 h 5 m 23.1 s.
		hour = Float.parseFloat(st.nextToken());
		// Missing minutes and seconds default to 0, as in setDec(String).
		if (st.hasMoreTokens()) {
			min = Float.parseFloat(st.nextToken());
			if (st.hasMoreTokens()) {
				sec = Float.parseFloat(st.nextToken());
			}
		}
		setRA(hour, min, sec);
	}

	/**
	 * Return a string representation of the coordinates in this object.
	 */
	public String toString() {
		// Prints each value in both sexagesimal form and degrees rounded to hundredths.
		return (new StringBuffer("ra = " + Coords.toHHMMSS(ra) +
				" (" + Coords.roundToHundreths(ra) + "d); " +
				"dec = " + Coords.toDDMMSS(dec) + " (" +
				Coords.roundToHundreths(dec) + "d)")).toString();
	}
	
	/**
	 * Formats decimal degree numbers into degrees, minutes, and seconds of
	 * arc.  Seconds are rounded to hundredths of a second.
	 */
	public static String toDDMMSS(double value) {
		boolean negative = false;
		if (value < 0) {
			negative = true;
			value = -value;
		}
		int dd = (int) value;
		// For example, 20.51 gives dd = 20, mm = 30, and ss of about 36.
		int mm = (int) Math.abs(value * 60 - (dd*60)); 
		double ss = value * 3600 - ((dd*3600) + (mm*60));
		ss = roundToHundreths(ss);
		if (negative) {
			// Print as negative number if it was negative.
			dd = -dd;
		}
		// A zero degree part cannot carry the sign, so prefix it explicitly.
		String sign = (negative && dd == 0) ? "-" : "";
		return (new StringBuffer(sign + dd + "d " + mm + "m " + ss + "s")).toString();
	}
	
	/**
	 * Formats decimal degree numbers into hours, minutes, and seconds of
	 * time.  Seconds are rounded to hundredths of a second.
	 */
	public static String toHHMMSS(double value) {
		// Converts degrees to hours before splitting, so 152.093 becomes 10h 8m 22.3s.
		value = value / 15;
		int hh = (int) value;
		int mm = (int) Math.abs(value * 60 - (hh*60)); 
		double ss = Math.abs(value * 3600 - ((hh*3600) + (mm*60)));
		ss = roundToHundreths(ss);
		return (new StringBuffer(hh + "h " + mm + "m " + ss + "s")).toString();		
	}
	
	/**
	 * Round a number to hundreths place '.xy'.  (e.g., 12.92178 becomes 12.92)
	 */
	private static double roundToHundreths(double value) {
		// Math.rint sends ties to the even neighbour, so 0.125 becomes 12.5 * 0.01 rounded to 12,
		// giving 0.12.
		return Math.rint(value * 100) / 100;  // short value at hundreths
	}

}
