/*
 * Holds one device found on the local network. The constructor sets all four values and the
 * getters only return them.
 */
package com.ObbeVio.utils;

import java.io.Serializable;

/**
 * One device found on the local network.
 */
public class SearchDeviceInfo implements Serializable {
	/**
	 * Fixed serialization version, so a stored or passed instance reads back while these fields
	 * stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String sIpaddr_1;
	private int dwVendorId;
	private String sDevUserName;
	private String sDevId;

	public SearchDeviceInfo(String sIpaddr_1, int dwVendorId, String sDevUserName, String sDevId) {
		this.sIpaddr_1 = sIpaddr_1;
		this.dwVendorId = dwVendorId;
		this.sDevUserName = sDevUserName;
		this.sDevId = sDevId;
	}

	public String getsIpaddr_1() {
		return sIpaddr_1;
	}

	public int getDwVendorId() {
		return dwVendorId;
	}

	public String getsDevUserName() {
		return sDevUserName;
	}

	public String getsDevId() {
		return sDevId;
	}
}
