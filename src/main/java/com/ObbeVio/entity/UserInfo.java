/*
 * Plain holder of the server address, port, credentials, imsi and mode flags, with public fields
 * and getters for most of them.
 */
package com.ObbeVio.entity;

/**
 * The saved account, kept as JSON in config.xml.
 */
public class UserInfo {
	public String address;
	public String userName;
	public String password;
	public String imsi;
	public int port;
	public boolean isLocalMode;
	public boolean isRemenber;
	/**
	 * isAuto has no getter, so it is read through the field.
	 */
	public boolean isAuto;

	public UserInfo() {
	}

	/**
	 * isRemenber and isAuto are not set here and stay false.
	 */
	public UserInfo(String address, String userName, String password, String imsi, int port, boolean isLocalMode) {
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.isLocalMode = isLocalMode;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public int getPort() {
		return port;
	}

	public boolean isLocalMode() {
		return isLocalMode;
	}

	public boolean isRemenber() {
		return isRemenber;
	}
}
