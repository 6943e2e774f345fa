/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README. */
package com.Player.Core;

import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;

import java.util.List;

/** Client of the account server: login, device tree, pushes. */
public class PlayerClient {
    public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 1;
    public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;
    public static final int NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM = 1;
    public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE = 2;
    public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE = 3;
    public static final int NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST = 4;
    public static final int NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED = 5;

    public void CLTStartClient(String address, int port) {}

    public int PlayerClient_RTS_CreateClient(String address, int port) { return 0; }

    public int QueryP2pServerConnState() { return 0; }

    public void CLTSetNetState(int state) {}

    public boolean InitParam(String address, int port) { return false; }

    public void InitParam(String address, int port, String user, String password, String imsi, TLoginParam param) {}

    public void SetSaveMode(int mode) {}

    public void SetVendorClientFlag(String vendorFlag, String customName) {}

    public void SetSaveDirName(String fileName) {}

    public int LoginEx() { return 0; }

    public boolean IsLogin() { return false; }

    public void Logout() {}

    public void RealseClient() {}

    public int GetLastErrorEx() { return 0; }

    public void setWriteLocal(boolean write) {}

    public int RegisterAccountByNoActive(String imsi, int clientType, String user, String password, String email, String phone, String extra) { return 0; }

    public int SendResetPasswordEmailEx(String address, int port, String userOrEmail, String imsi, String language) { return -1; }

    public void destroySendResetPWDHandle() {}

    public int ModifyUserPwd(String user, String oldPassword, String newPassword) { return 0; }

    /** The account's device tree: each DVR followed by its channels. */
    public List<TFileListNode> GetNodeList() { return null; }

    public TDevNodeInfor QueryDevNodeInfo(TFileListNode node) { return null; }

    /** Adds a DVR reached by address; returns its node id, 0 or less on failure. */
    public int UMEye_AddDirectDev(TFileListNode parent, String name, int vendor, String address, int port, String user, String password, int channels, int stream) { return 0; }

    /** Adds a DVR reached by its cloud serial; returns its node id, 0 or less on failure. */
    public int UMEye_AddP2pCloudDev(TFileListNode parent, String name, String umid, String user, String password, int channels, int stream) { return 0; }

    public int UMEye_ModifyDirectDev(TFileListNode node, String name, int vendor, String address, int port, String user, String password, int channels, int stream) { return 0; }

    public int UMEye_ModifyP2pCloudDev(TFileListNode node, String name, String umid, String user, String password, int channels, int stream) { return 0; }

    /** Deletes a DVR with its channels; more than 0 on success. */
    public int DeleteDevNode(TFileListNode node) { return 0; }

    public int CameraGetDevChNum(int vendor, String address, int port, String user, String password) { return 0; }

    public int CameraGetDevChNum(String umid, String user, String password) { return 0; }

    /** Devices answering a search on the local network. */
    public List<TDevNodeInfor> SearchLanDev() { return null; }

    /** Alarm push of a device, or null when it cannot be read. */
    public TAlarmSetInfor CameraGetAlarmSet(String devId) { return null; }

    /** Sets or cancels the device's alarm push to the phone imsi; more than 0 on success. */
    public int CameraSetAlarmPush(String devId, String imsi, boolean on) { return 0; }

    /** Next queued push type, negative once none is left. */
    public int GetPushMsg() { return -1; }

    /** The alarm of the last DEV_ALARM push, as JSON with "id", "name" and "message". */
    public String GetAlarmMsg() { return null; }
}
