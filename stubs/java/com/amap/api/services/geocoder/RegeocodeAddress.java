package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's address of a point (its reverse-geocoding server cannot be had
 * here). It holds the formatted address and the building name.
 */
public class RegeocodeAddress {

	private String formatAddress;
	private String building;

	public String getFormatAddress() {
		return formatAddress;
	}

	public void setFormatAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}
}
