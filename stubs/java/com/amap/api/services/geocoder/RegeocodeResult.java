package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's reverse-geocoding answer (its server cannot be had here). It
 * holds the question and the address found.
 */
public class RegeocodeResult {

	private final RegeocodeQuery query;
	private final RegeocodeAddress address;

	public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
