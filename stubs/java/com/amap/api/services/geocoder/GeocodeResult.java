package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's address-to-point result. The app only names it in a callback
 * it leaves empty, and the stand-in GeocodeSearch never makes one (no forward search is asked).
 */
public class GeocodeResult {
}
