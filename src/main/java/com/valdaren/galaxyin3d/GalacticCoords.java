package com.valdaren.galaxyin3d;

/**
 * A class for storing galactic latitude and longitude.
 *
 */
public class GalacticCoords {

	private float lat; // degrees
	private float lon; // degrees

	/**
	 * Constucts a new GalacticCoords instance at latitude and longitude 0.
	 */
	public GalacticCoords() {}

	/**
	 * Constucts a new GalacticCoords instance using the supplied coordinates.
	 * @param lat The galactic latitude, in degrees
	 * @param lon The galactic longitude, in degrees
	 */
	public GalacticCoords(float lat, float lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public float getLat() { return lat; }

	public float getLon() { return lon; }

	public void setLat(float lat) { this.lat = lat; }

	public void setLon(float lon) { this.lon = lon; }
}
