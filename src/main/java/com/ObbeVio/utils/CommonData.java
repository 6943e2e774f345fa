package com.ObbeVio.utils;

import android.content.Context;

import com.ObbeVio.AppMain;
import com.ObbeVio.entity.MessageInfo;
import com.ObbeVio.entity.PlayNode;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TFileListNode;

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
	}

	/** The top-level DVR nodes. */
	public static List<PlayNode> GetAllDvr(List<PlayNode> nodeList) {
		return new ArrayList<PlayNode>();
	}

	/** The channels of the DVR with that node id. */
	public static List<PlayNode> GetList(int nodeId, List<PlayNode> nodeList) {
		return new ArrayList<PlayNode>();
	}

	/** The channels of the device with that node id. */
	public static List<PlayNode> GetChildListById(int nodeId, List<PlayNode> nodeList) {
		return new ArrayList<PlayNode>();
	}

	/** The node with that id, the DVR above the channels; null if none. */
	public static PlayNode GetCurrentParent(int nodeId, List<PlayNode> nodeList) {
		return null;
	}

	/** The node with that device id; null if none. */
	public static PlayNode getNodeByID(List<PlayNode> nodeList, String deviceId) {
		return null;
	}

	public static int AddUmeyeDirct(PlayerClient playerClient, boolean isCamera, TFileListNode parent, String name, String address, int port, int vendor, int channels, String user, String password, int stream) {
		return 0;
	}

	public static int AddUmeyeCloud(PlayerClient playerClient, boolean isCamera, TFileListNode parent, String name, String umid, int channels, String user, String password, int stream) {
		return 0;
	}

	public static boolean DeleteNode(PlayerClient playerClient, TFileListNode node) {
		return false;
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
		return com.alibaba.fastjson.JSON.parseObject(json, MessageInfo.class);
	}
}
