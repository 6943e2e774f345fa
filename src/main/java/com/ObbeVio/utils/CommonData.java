package com.ObbeVio.utils;

import android.content.Context;

import com.ObbeVio.AppMain;
import com.ObbeVio.entity.MessageInfo;
import com.ObbeVio.entity.PlayNode;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TFileListNode;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's device tree and the server calls on it.
 */
public class CommonData {
	/** Device id of the last record search. */
	public static String VideoDeviceId;

	/** Reloads the account's device tree into appMain's node list before returning. */
	public static void GetDataFromServer(PlayerClient playerClient, AppMain appMain) {
		List<PlayNode> nodeList = new ArrayList<PlayNode>();
		for (TFileListNode node : playerClient.GetNodeList()) {
			PlayNode playNode = new PlayNode();
			playNode.node = node;
			nodeList.add(playNode);
		}
		// Each DVR is followed by its channels: link them.
		PlayNode dvr = null;
		for (PlayNode playNode : nodeList) {
			if (playNode.node.iNodeType == 0) {
				dvr = playNode;
			} else if (dvr != null && playNode.node.dwParentNodeId == dvr.node.dwNodeId) {
				playNode.parent = dvr;
				dvr.childrenCount++;
			}
		}
		appMain.setNodeList(nodeList);
	}

	/** The top-level DVR nodes. */
	public static List<PlayNode> GetAllDvr(List<PlayNode> nodeList) {
		List<PlayNode> dvrs = new ArrayList<PlayNode>();
		for (PlayNode dvr : nodeList) {
			if (dvr.node.iNodeType == 0) {
				dvrs.add(dvr);
			}
		}
		return dvrs;
	}

	/** The channels of the DVR with that node id. */
	public static List<PlayNode> GetList(int nodeId, List<PlayNode> nodeList) {
		List<PlayNode> children = new ArrayList<PlayNode>();
		for (PlayNode n : nodeList) {
			if (n.node.iNodeType != 0 && n.node.dwParentNodeId == nodeId) {
				children.add(n);
			}
		}
		return children;
	}

	/** The channels of the device with that node id. */
	public static List<PlayNode> GetChildListById(int nodeId, List<PlayNode> nodeList) {
		return GetList(nodeId, nodeList);
	}

	/** The node with that id, the DVR above the channels; null if none. */
	public static PlayNode GetCurrentParent(int nodeId, List<PlayNode> nodeList) {
		for (PlayNode n : nodeList) {
			if (n.node.dwNodeId == nodeId) {
				return n.node.iNodeType == 0 ? n : GetCurrentParent(n.node.dwParentNodeId, nodeList);
			}
		}
		return null;
	}

	/** The node with that device id; null if none. */
	public static PlayNode getNodeByID(List<PlayNode> nodeList, String deviceId) {
		for (PlayNode n : nodeList) {
			if (n.node.sDevId != null && n.node.sDevId.equals(deviceId)) {
				return n;
			}
		}
		return null;
	}

	public static int AddUmeyeDirct(PlayerClient playerClient, boolean isCamera, TFileListNode parent, String name, String address, int port, int vendor, int channels, String user, String password, int stream) {
		return playerClient.UMEye_AddDirectDev(parent, name, vendor, address, port, user, password, channels, stream);
	}

	public static int AddUmeyeCloud(PlayerClient playerClient, boolean isCamera, TFileListNode parent, String name, String umid, int channels, String user, String password, int stream) {
		return playerClient.UMEye_AddP2pCloudDev(parent, name, umid, user, password, channels, stream);
	}

	public static boolean DeleteNode(PlayerClient playerClient, TFileListNode node) {
		return playerClient.DeleteDevNode(node) > 0;
	}

	/** The device's alarm push setting, null when it cannot be read. */
	public static TAlarmSetInfor GetAlarm(PlayerClient playerClient, String deviceId) {
		return playerClient.CameraGetAlarmSet(deviceId);
	}

	/** The alarm of the push just announced, null if none. */
	public static MessageInfo getAlarmMsg(Context context, PlayerClient playerClient) {
		// The push's JSON: {"id": device id, "name": device name, "message": alarm text}.
		String json = playerClient.GetAlarmMsg();
		if (json == null || json.length() == 0) {
			return null;
		}
		return JSON.parseObject(json, MessageInfo.class);
	}
}
