/*
 * Applies the great-circle destination formula in radians, with the Earth taken as a sphere of
 * 6371 km.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.utils;

import com.amap.api.maps.model.LatLng;

/**
 * Dead reckoning of a plane between two server updates.
 */
public class GeoHelper {

	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * Where a plane at start, heading bearing (degrees clockwise from north) at speed (km/h), is
	 * after time seconds, along the great circle.
	 */
	public static LatLng destinationPoint(LatLng start, double bearing, double speed, double time) {
		// 900 km/h for 60 s is 15 km, an angle of 15 / 6371 ≈ 0.00235 rad.
		double angle = speed * time / 3600.0 / EARTH_RADIUS_KM;
		double heading = Math.toRadians(bearing);
		double lat1 = Math.toRadians(start.latitude);
		double lng1 = Math.toRadians(start.longitude);
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle)
				+ Math.cos(lat1) * Math.sin(angle) * Math.cos(heading));
		double lng2 = lng1 + Math.atan2(Math.sin(heading) * Math.sin(angle) * Math.cos(lat1),
				Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
		// Adding 540, taking % 360 and subtracting 180 brings the longitude into −180 to 180: 190
		// becomes −170.
		return new LatLng(Math.toDegrees(lat2), (Math.toDegrees(lng2) + 540) % 360 - 180);
	}
}
