package com.ObbeVio.entity;

import com.Player.Source.TFileListNode;

import java.io.Serializable;

/**
 * One node of the device tree: a DVR or one of its channels. The links to the tree (parent,
 * childrenCount) are filled in by CommonData when it loads the node list.
 */
public class PlayNode implements Serializable {
	private static final long serialVersionUID = 1L;
	public TFileListNode node;
	/** The DVR above a channel; null for a DVR. */
	public PlayNode parent;
	/** The DVR's channels in the tree. */
	public int childrenCount;

	public TFileListNode getNode() {
		return node;
	}

	public String getName() {
		return node.sNodeName;
	}

	public String getDeviceId() {
		return node.sDevId;
	}

	/** The names from the DVR down joined by "###", e.g. "MyDvr###CH1". */
	public String getRoute() {
		if (parent == null) {
			return getName();
		}
		return parent.getRoute() + "###" + getName();
	}

	public int getChildrenCount() {
		return childrenCount;
	}
}
