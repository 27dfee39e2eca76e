package com.valdaren.galaxyin3d;

/**
 * Static helpers only; every angle passed in or returned is in degrees.
 */
public class CoordTransform {

	/**
	 * Transforms RA/dec equatorial coordinates of epoch 2000 to galactic
	 * longitude and latitude.  It does
	 * this by precessing epoch 2000 coordinates to those of epoch 1950 (where
	 * the magic numbers in the transformation equations are valid) and then
	 * transforming to galactic coordinates.
	 *
	 * @param eq A Coords instance representing equatorial coordinates of epoch 2000
	 * @param gal A GalacticCoords instance into which the result will be returned
	 */
	public static void equi2000ToGalactic(Coords eq, GalacticCoords gal) {
		// Convert from epoch 2000 to epoch 1950.
		precess(-50, eq);
		
		// Transform and place galactic coordinates in GalacticCoords instance.
		equi1950ToGalactic(eq, gal);
		
		// Make sure the longitude is in the range of 0 to 360 degrees.
		float galLon = gal.getLon();
		// By now eq holds epoch 1950 values, because precess writes its result back into the
		// caller's instance. Only longitudes above 360 are wrapped here.
		if (galLon > 360) {
			gal.setLon(galLon - 360);
		} 
	}
	
	/**
	 * Transforms RA/dec equatorial coordinates of epoch 1950 to galactic
	 * coordinates and places them in a GalacticCoords instance.
	 *
	 * @param eq A Coords instance representing equatorial coordinates of epoch 1950
	 * @param gal A GalacticCoords instance into which the result will be returned
	 */
	public static void equi1950ToGalactic(Coords eq, GalacticCoords gal) {
		float ra = eq.getRA();
		float dec = eq.getDec();
		double A = sin(192.25 - ra);
		double B = cos(192.25 - ra) * sin(27.4) - tan(dec) * cos(27.4);
		// When B is 0 this gives an infinite double rather than an exception, and arctan then
		// returns plus or minus 90.
		double tanX = A / B;
		// arctan returns -90 to 90, so this longitude lies in 213 to 393. When this method is
		// called directly, results above 360 are not wrapped.
		gal.setLon((float) (303 - arctan(tanX)));
		// Adding 180 moves the result into the half that atan cannot tell apart. Here the range
		// 393 to 573 wraps to 33 to 213.
		if (B < 0) {
			// The angle to the given ra/dec is greater than 180.
			// Use its opposite in the tan, since tangents between 180 and 360
			// are negative.  The math package doesn't take this into account,
			// for some reason (so adding 180 as we do here is required).
			float lon = gal.getLon();
			lon += 180;
			if (lon > 360) {
				lon -= 360;
			}
			gal.setLon(lon);
		}
		double sinB = sin(dec) * sin(27.4) + cos(dec) * cos(27.4) *	cos(192.25 - ra);
		// arcsin keeps the latitude between -90 and 90.
		gal.setLat((float) arcsin(sinB));
	}
	
	/**
	 * Precess equitorial coordinates from one epoch to another.
	 *
	 * @param years The number of years to precess
	 * @param eq A Coords instance which will be precessed according to the expression
	 *           epoch + years
	 */
	public static void precess(int years, Coords eq) {
		// WARNING:  The following needs improvement since it is not precises
		// for epochs other than 1950 or 2000.

		// precess m and n for 1950 to 2000
			double m_sec = 3.07496;  // seconds of time per year
			// Multiplying by 15 converts seconds of time to arcseconds: 3.07496 * 15 = 46.1244.
			double m     = m_sec * 15;     // arcseconds per year.
			double n_sec = 1.33621;  // seconds of time per year
			double n     = n_sec * 15;     // arcseconds per year.

		// Read the current coordinates.
		float ra = eq.getRA();
		float dec = eq.getDec();

		// Dividing by 3600 gives degrees per year. The constant term alone is 46.1244 / 3600,
		// about 0.0128 degrees per year, or about 0.64 degrees over 50 years.
		double deltaA = (m + n*sin(ra) * tan(dec)) / 3600;
		double deltaD = n * cos(ra) / 3600;

		ra = (float) (ra + deltaA * years);
		// RA is wrapped only when it drops below 0. Values past 360, and dec beyond plus or minus
		// 90, are left as they are.
		if (ra < 0) ra += 360;
		dec = (float) (dec + deltaD * years);

		// Set precested coordinates
		eq.setRA(ra);
		eq.setDec(dec);
	}

	// Usefule trig functions working in degrees instead of radians.
	private static double sin(double degrees) { return Math.sin(Math.toRadians(degrees)); }
	private static double cos(double degrees) { return Math.cos(Math.toRadians(degrees)); }
	private static double tan(double degrees) { return Math.tan(Math.toRadians(degrees)); }
	private static double arcsin(double x) {return Math.toDegrees(Math.asin(x));}
	private static double arctan(double x) {return Math.toDegrees(Math.atan(x));}

	/**
	 * Sample run that precesses one fixed position back 22 years and prints it.
	 */
	public static void main  (String args[]) {
		// Test precession
		Coords eq = new Coords();
		eq.setRA(10, 8, 22.3f);
		eq.setDec(11, 58, 2, false);
		CoordTransform.precess(-22, eq);
		System.out.println(eq);
	}
}
