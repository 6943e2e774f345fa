package com.ObbeVio.entity;

import java.io.Serializable;

/**
 * One alarm push: the device's id and name, and the alarm text.
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
