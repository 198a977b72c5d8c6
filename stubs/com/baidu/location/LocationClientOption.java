// Stand-in for the Baidu location SDK's LocationClientOption: the request settings (the stand-in client ignores them).
package com.baidu.location;

public class LocationClientOption {
	private String addrType;
	private String coorType;
	private int priority;
	private String prodName;
	private boolean cacheDisabled;

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}
}
