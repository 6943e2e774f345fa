package com.ObbeVio.entity;

import com.Player.Source.TFileListNode;

import java.io.Serializable;

/**
 * One node of the device tree: a DVR or one of its channels.
 */
public class PlayNode implements Serializable {
	private static final long serialVersionUID = 1L;
	public TFileListNode node;

	public TFileListNode getNode() {
		return node;
	}

	public String getName() {
		return node.sNodeName;
	}

	public String getDeviceId() {
		return node.sDevId;
	}

	public String getRoute() {
		return null;
	}

	public int getChildrenCount() {
		return 0;
	}
}
