// Stand-in for the Baidu location SDK's BDLocation: a fix with its result type and city.
package com.baidu.location;

public class BDLocation {
	private int locType;
	private String city;

	BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
