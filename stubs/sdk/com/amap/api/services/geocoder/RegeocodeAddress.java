// Stands in for AMap's RegeocodeAddress: the parts of an Android Address under AMap's names.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {

	private final Address address;

	RegeocodeAddress(Address address) {
		this.address = address;
	}

	/** The address lines joined, or null when the geocoder gave none. */
	public String getFormatAddress() {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			lines.append(address.getAddressLine(i));
		}
		return lines.length() > 0 ? lines.toString() : null;
	}

	public String getProvince() {
		return address.getAdminArea();
	}

	public String getCity() {
		return address.getLocality();
	}

	public String getTownship() {
		return address.getSubLocality();
	}

	public String getNeighborhood() {
		return address.getThoroughfare();
	}

	public String getBuilding() {
		return address.getPremises();
	}
}
