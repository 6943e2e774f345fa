/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README. */
package com.Player.Core;

import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;

import java.util.ArrayDeque;
import java.util.ArrayList;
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

    String address, user, password, imsi = "", saveFile;
    int port, saveMode, lastError;
    /** The account or local tree while logged in, null otherwise (set by Server). */
    Server.Account account;
    private boolean started;
    private final ArrayDeque<Integer> pushes = new ArrayDeque<Integer>();
    private final ArrayDeque<String> alarms = new ArrayDeque<String>();
    private String alarmMsg;

    public void CLTStartClient(String address, int port) {
        InitParam(address, port);
        started = true;
    }

    public int PlayerClient_RTS_CreateClient(String address, int port) {
        started = true;
        return 1;
    }

    public int QueryP2pServerConnState() { return started ? 2 : 0; }

    public void CLTSetNetState(int state) {}

    public boolean InitParam(String address, int port) {
        this.address = address;
        this.port = port;
        return address != null && address.length() > 0;
    }

    public void InitParam(String address, int port, String user, String password, String imsi, TLoginParam param) {
        InitParam(address, port);
        this.user = user;
        this.password = password;
        this.imsi = imsi == null ? "" : imsi;
    }

    public void SetSaveMode(int mode) { saveMode = mode; }

    public void SetVendorClientFlag(String vendorFlag, String customName) {}

    public void SetSaveDirName(String fileName) { saveFile = fileName; }

    public int LoginEx() {
        int error = Server.login(this);
        if (error != 0) {
            lastError = error;
            return -1;
        }
        return 1;
    }

    public boolean IsLogin() { return account != null; }

    public void Logout() {
        Server.logout(this);
        synchronized (this) {
            pushes.clear();
            alarms.clear();
        }
    }

    /** Logs out; the last error stays readable. */
    public void RealseClient() { Logout(); }

    public int GetLastErrorEx() { return lastError; }

    public void setWriteLocal(boolean write) {}

    public int RegisterAccountByNoActive(String imsi, int clientType, String user, String password, String email, String phone, String extra) {
        int error = Server.register(user, password, email);
        if (error != 0) {
            lastError = error;
            return -1;
        }
        return 1;
    }

    public int SendResetPasswordEmailEx(String address, int port, String userOrEmail, String imsi, String language) {
        if (userOrEmail != null && Server.knows(userOrEmail.trim()))
            return 0;
        lastError = Server.ERR_NO_USER;
        return -1;
    }

    public void destroySendResetPWDHandle() {}

    public int ModifyUserPwd(String user, String oldPassword, String newPassword) {
        int error = Server.changePassword(this, user, oldPassword, newPassword);
        if (error != 0) {
            lastError = error;
            return -1;
        }
        if (account != null && user.equals(this.user))
            password = newPassword;
        return 1;
    }

    /** The account's device tree: each DVR followed by its channels. */
    public List<TFileListNode> GetNodeList() { return Server.nodes(this); }

    public TDevNodeInfor QueryDevNodeInfo(TFileListNode node) {
        TFileListNode n = node == null ? null : Server.node(this, node.dwNodeId);
        if (n == null)
            return null;
        TDevNodeInfor info = new TDevNodeInfor();
        info.sNodeName = n.sNodeName;
        info.dwVendorId = n.iVendorId;
        info.devicetype = n.iNodeType;
        info.pDevUser = n.sUser;
        info.pDevPwd = n.sPassword;
        info.pDevId = n.sUmid;
        info.pAddress = n.sAddress;
        info.devport = n.iPort;
        info.iConnMode = n.iConnMode;
        info.streamtype = n.iStream;
        info.iChNo = n.iChNo;
        return info;
    }

    private static TFileListNode direct(int vendor, String address, int port, String user, String password, int stream) {
        TFileListNode n = new TFileListNode();
        n.iConnMode = NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
        n.iVendorId = vendor;
        n.sAddress = address;
        n.iPort = port;
        n.sUmid = "";
        n.sUser = user;
        n.sPassword = password;
        n.iStream = stream;
        return n;
    }

    private static TFileListNode cloud(String umid, String user, String password, int stream) {
        TFileListNode n = new TFileListNode();
        n.iConnMode = NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
        n.sAddress = "";
        n.sUmid = umid;
        n.sUser = user;
        n.sPassword = password;
        n.iStream = stream;
        return n;
    }

    /** Adds a DVR reached by address; returns its node id, 0 or less on failure. */
    public int UMEye_AddDirectDev(TFileListNode parent, String name, int vendor, String address, int port, String user, String password, int channels, int stream) {
        return Server.add(this, direct(vendor, address, port, user, password, stream), name, channels);
    }

    /** Adds a DVR reached by its cloud serial; returns its node id, 0 or less on failure. */
    public int UMEye_AddP2pCloudDev(TFileListNode parent, String name, String umid, String user, String password, int channels, int stream) {
        return Server.add(this, cloud(umid, user, password, stream), name, channels);
    }

    public int UMEye_ModifyDirectDev(TFileListNode node, String name, int vendor, String address, int port, String user, String password, int channels, int stream) {
        return Server.modify(this, node, name, direct(vendor, address, port, user, password, stream));
    }

    public int UMEye_ModifyP2pCloudDev(TFileListNode node, String name, String umid, String user, String password, int channels, int stream) {
        return Server.modify(this, node, name, cloud(umid, user, password, stream));
    }

    /** Deletes a DVR with its channels; more than 0 on success. */
    public int DeleteDevNode(TFileListNode node) { return Server.delete(this, node); }

    private static int chNum(SimDevices.Device d, String user, String password) {
        if (d == null)
            return -1;
        int check = d.check(user, password);
        return check == 0 ? d.channels : check;
    }

    public int CameraGetDevChNum(int vendor, String address, int port, String user, String password) {
        return chNum(address == null ? null : SimDevices.byAddress(address.trim(), port), user, password);
    }

    public int CameraGetDevChNum(String umid, String user, String password) {
        return chNum(umid == null ? null : SimDevices.bySerial(umid.trim()), user, password);
    }

    /** Devices answering a search on the local network. */
    public List<TDevNodeInfor> SearchLanDev() {
        List<TDevNodeInfor> list = new ArrayList<TDevNodeInfor>();
        for (SimDevices.Device d : SimDevices.all()) {
            if (!d.online)
                continue;
            TDevNodeInfor info = new TDevNodeInfor();
            info.sNodeName = d.serial;
            info.pDevId = d.serial;
            info.pAddress = d.address;
            info.devport = d.port;
            info.dwVendorId = d.vendor;
            info.pDevUser = d.user;
            info.iConnMode = NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
            info.iChNo = d.channels;
            list.add(info);
        }
        return list;
    }

    /** Alarm push of a device, or null when it cannot be read. */
    public TAlarmSetInfor CameraGetAlarmSet(String devId) {
        String[] phones = Server.pushPhones(this, devId);
        if (phones == null)
            return null;
        TAlarmSetInfor info = new TAlarmSetInfor();
        info.bIfSetAlarm = phones.length > 0 ? 1 : 0;
        info.sPushPhones = phones;
        return info;
    }

    /** Sets or cancels the device's alarm push to the phone imsi; more than 0 on success. */
    public int CameraSetAlarmPush(String devId, String imsi, boolean on) {
        return Server.setPush(this, devId, imsi, on);
    }

    synchronized void queue(int type, String alarm) {
        pushes.add(type);
        if (type == NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM)
            alarms.add(alarm);
    }

    /** Next queued push type, negative once none is left. */
    public synchronized int GetPushMsg() {
        Integer type = pushes.poll();
        if (type == null)
            return -1;
        if (type == NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM)
            alarmMsg = alarms.poll();
        return type;
    }

    /** The alarm of the last DEV_ALARM push, as JSON with "id", "name" and "message". */
    public synchronized String GetAlarmMsg() { return alarmMsg; }
}
