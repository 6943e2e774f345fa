/*
 * Callback to play one node or a whole node list.
 */
package com.ObbeVio.entity;

import java.util.List;

public interface OnClickItemToAddListener {
	void playItemNode(PlayNode node);

	void playAllItemNode(List<PlayNode> nodeList);
}
