/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.
 * The account server, in this process and shared by every PlayerClient of it. */
package com.Player.Core;

import android.util.Log;

import com.Player.Source.TFileListNode;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Accounts with their device trees, local trees kept in files, and the logged-in clients. */
final class Server {
    static final int ERR_NO_USER = 101, ERR_PASSWORD = 102, ERR_NAME_TAKEN = 0x75, ERR_FAILED = 1;

    static class Account {
        String user, password, email;
        /** The file of a local-mode tree, null for a server account. */
        String file;
        ArrayList<TFileListNode> nodes = new ArrayList<TFileListNode>();
        /** DVR node id -> the phones (imsi) its alarms are pushed to. */
        HashMap<Integer, ArrayList<String>> push = new HashMap<Integer, ArrayList<String>>();
    }

    private static final HashMap<String, Account> accounts = new HashMap<String, Account>();
    private static final HashMap<String, Account> localTrees = new HashMap<String, Account>();
    private static final ArrayList<PlayerClient> clients = new ArrayList<PlayerClient>();
    private static final Random random = new Random();
    private static int lastNodeId;

    static synchronized void reset() {
        accounts.clear();
        localTrees.clear();
        for (PlayerClient c : clients)
            c.account = null;
        clients.clear();
    }

    static synchronized int register(String user, String password, String email) {
        if (user == null || user.length() == 0 || password == null || password.length() == 0)
            return ERR_FAILED;
        if (accounts.containsKey(user))
            return ERR_NAME_TAKEN;
        Account a = new Account();
        a.user = user;
        a.password = password;
        a.email = email;
        accounts.put(user, a);
        return 0;
    }

    /** Logs the client in: 0, or the error code. */
    static synchronized int login(PlayerClient c) {
        Account a;
        if (c.saveMode == 1) {
            a = localTree(c.saveFile == null ? "" : c.saveFile);
        } else {
            a = c.user == null ? null : accounts.get(c.user);
            if (a == null)
                return ERR_NO_USER;
            if (!a.password.equals(c.password))
                return ERR_PASSWORD;
        }
        logout(c);
        c.account = a;
        clients.add(c);
        return 0;
    }

    static synchronized void logout(PlayerClient c) {
        clients.remove(c);
        c.account = null;
    }

    static synchronized boolean knows(String userOrEmail) {
        for (Account a : accounts.values())
            if (a.user.equals(userOrEmail) || (a.email != null && a.email.equalsIgnoreCase(userOrEmail)))
                return true;
        return false;
    }

    static synchronized int changePassword(PlayerClient by, String user, String old, String password) {
        Account a = accounts.get(user);
        if (a == null)
            return ERR_NO_USER;
        if (!a.password.equals(old) || password == null || password.length() == 0)
            return ERR_PASSWORD;
        a.password = password;
        tellOthers(by, a, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED);
        return 0;
    }

    /** Queues a push for the account's logged-in clients other than the one that made the change. */
    static void tellOthers(PlayerClient by, Account a, int type) {
        for (PlayerClient c : clients)
            if (c != by && c.account == a)
                c.queue(type, null);
    }

    static synchronized void alarm(SimDevices.Device d, String message) {
        for (PlayerClient c : clients) {
            for (TFileListNode n : c.account.nodes) {
                if (n.iNodeType != 0 || SimDevices.of(n) != d)
                    continue;
                ArrayList<String> phones = c.account.push.get(n.dwNodeId);
                if (phones != null && phones.contains(c.imsi)) {
                    JSONObject json = new JSONObject(true);
                    json.put("id", n.sDevId);
                    json.put("name", n.sNodeName);
                    json.put("message", message);
                    c.queue(PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM, json.toJSONString());
                }
            }
        }
    }

    // ---- device trees ----

    static TFileListNode newNode(int parent, int type, String name) {
        TFileListNode n = new TFileListNode();
        n.dwNodeId = ++lastNodeId;
        n.dwParentNodeId = parent;
        n.iNodeType = type;
        n.sNodeName = name;
        n.sDevId = Long.toHexString(0x100000000000L | (random.nextLong() & 0xffffffffffL)).toUpperCase();
        return n;
    }

    static TFileListNode copy(TFileListNode n) {
        TFileListNode c = new TFileListNode();
        c.dwNodeId = n.dwNodeId;
        c.dwParentNodeId = n.dwParentNodeId;
        c.iNodeType = n.iNodeType;
        c.sNodeName = n.sNodeName;
        c.sDevId = n.sDevId;
        connection(n, c);
        c.iChNo = n.iChNo;
        return c;
    }

    /** Copies how a node is reached (mode, address, port, vendor, serial, user, password, stream). */
    static void connection(TFileListNode from, TFileListNode to) {
        to.iConnMode = from.iConnMode;
        to.sAddress = from.sAddress;
        to.iPort = from.iPort;
        to.iVendorId = from.iVendorId;
        to.sUmid = from.sUmid;
        to.sUser = from.sUser;
        to.sPassword = from.sPassword;
        to.iStream = from.iStream;
    }

    static TFileListNode byId(Account a, int id) {
        for (TFileListNode n : a.nodes)
            if (n.dwNodeId == id)
                return n;
        return null;
    }

    static TFileListNode byDevId(Account a, String devId) {
        for (TFileListNode n : a.nodes)
            if (n.sDevId.equals(devId))
                return n;
        return null;
    }

    /** The DVR of a node (itself for a DVR). */
    static TFileListNode dvr(Account a, TFileListNode n) {
        return n == null || n.iNodeType == 0 ? n : byId(a, n.dwParentNodeId);
    }

    private static Account holder(String devId) {
        ArrayList<Account> all = new ArrayList<Account>(accounts.values());
        all.addAll(localTrees.values());
        for (Account a : all)
            if (devId != null && byDevId(a, devId) != null)
                return a;
        return null;
    }

    /** The node with this device id in any tree, as a copy; null if none has it. */
    static synchronized TFileListNode find(String devId) {
        Account a = holder(devId);
        return a == null ? null : copy(byDevId(a, devId));
    }

    /** The DVR of the node with this device id, as a copy. */
    static synchronized TFileListNode findDvr(String devId) {
        Account a = holder(devId);
        TFileListNode d = a == null ? null : dvr(a, byDevId(a, devId));
        return d == null ? null : copy(d);
    }

    /** Adds a DVR (its fields already set) with one channel node per channel; its node id. */
    static synchronized int add(PlayerClient by, TFileListNode dvr, String name, int channels) {
        Account a = by.account;
        if (a == null || channels <= 0)
            return 0;
        TFileListNode d = newNode(0, 0, name);
        connection(dvr, d);
        d.iChNo = channels;
        a.nodes.add(d);
        for (int i = 1; i <= channels; i++) {
            TFileListNode ch = newNode(d.dwNodeId, 1, "CH" + i);
            connection(d, ch);
            ch.iChNo = i;
            a.nodes.add(ch);
        }
        changed(by, a, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
        return d.dwNodeId;
    }

    /** Gives the DVR of the node a new name and the connection data of 'to', its channels too. */
    static synchronized int modify(PlayerClient by, TFileListNode node, String name, TFileListNode to) {
        Account a = by.account;
        TFileListNode d = a == null || node == null ? null : dvr(a, byId(a, node.dwNodeId));
        if (d == null)
            return 0;
        if (name != null && name.length() > 0)
            d.sNodeName = name;
        for (TFileListNode n : a.nodes)
            if (n == d || n.dwParentNodeId == d.dwNodeId)
                connection(to, n);
        changed(by, a, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE);
        return 1;
    }

    /** Deletes a DVR with its channels, or one channel. */
    static synchronized int delete(PlayerClient by, TFileListNode node) {
        Account a = by.account;
        TFileListNode n = a == null || node == null ? null : byId(a, node.dwNodeId);
        if (n == null)
            return 0;
        ArrayList<TFileListNode> gone = new ArrayList<TFileListNode>();
        for (TFileListNode m : a.nodes)
            if (m == n || m.dwParentNodeId == n.dwNodeId && n.iNodeType == 0)
                gone.add(m);
        a.nodes.removeAll(gone);
        a.push.remove(n.dwNodeId);
        changed(by, a, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE);
        return 1;
    }

    static synchronized List<TFileListNode> nodes(PlayerClient c) {
        ArrayList<TFileListNode> list = new ArrayList<TFileListNode>();
        if (c.account == null)
            return list;
        for (TFileListNode d : c.account.nodes) {
            if (d.iNodeType != 0)
                continue;
            list.add(copy(d));
            for (TFileListNode ch : c.account.nodes)
                if (ch.iNodeType == 1 && ch.dwParentNodeId == d.dwNodeId)
                    list.add(copy(ch));
        }
        return list;
    }

    static synchronized TFileListNode node(PlayerClient c, int id) {
        TFileListNode n = c.account == null ? null : byId(c.account, id);
        return n == null ? null : copy(n);
    }

    /** The phones the alarms of the node's DVR go to, null for an unknown device. */
    static synchronized String[] pushPhones(PlayerClient c, String devId) {
        TFileListNode d = c.account == null ? null : dvr(c.account, byDevId(c.account, devId));
        if (d == null)
            return null;
        ArrayList<String> phones = c.account.push.get(d.dwNodeId);
        return phones == null ? new String[0] : phones.toArray(new String[0]);
    }

    static synchronized int setPush(PlayerClient c, String devId, String imsi, boolean on) {
        TFileListNode d = c.account == null ? null : dvr(c.account, byDevId(c.account, devId));
        if (d == null)
            return 0;
        ArrayList<String> phones = c.account.push.get(d.dwNodeId);
        if (phones == null) {
            phones = new ArrayList<String>();
            c.account.push.put(d.dwNodeId, phones);
        }
        String phone = imsi == null ? "" : imsi;
        phones.remove(phone);
        if (on)
            phones.add(phone);
        save(c.account);
        return 1;
    }

    private static void changed(PlayerClient by, Account a, int type) {
        save(a);
        tellOthers(by, a, type);
    }

    // ---- local-mode trees, one file each ----

    private static Account localTree(String file) {
        Account a = localTrees.get(file);
        if (a != null)
            return a;
        a = new Account();
        a.file = file;
        File f = new File(file);
        if (file.length() > 0 && f.isFile()) {
            try {
                byte[] data = new byte[(int) f.length()];
                FileInputStream in = new FileInputStream(f);
                int read = 0;
                while (read < data.length)
                    read += in.read(data, read, data.length - read);
                in.close();
                JSONObject json = JSON.parseObject(new String(data, "UTF-8"));
                a.nodes.addAll(json.getJSONArray("nodes").toJavaList(TFileListNode.class));
                for (Map.Entry<String, Object> e : json.getJSONObject("push").entrySet())
                    a.push.put(Integer.valueOf(e.getKey()),
                            new ArrayList<String>(((JSONArray) e.getValue()).toJavaList(String.class)));
                for (TFileListNode n : a.nodes)
                    lastNodeId = Math.max(lastNodeId, n.dwNodeId);
            } catch (Exception e) {
                Log.e("PlayerClient", "device list " + file + " not readable", e);
            }
        }
        localTrees.put(file, a);
        return a;
    }

    private static void save(Account a) {
        if (a.file == null || a.file.length() == 0)
            return;
        JSONObject json = new JSONObject(true);
        json.put("nodes", a.nodes);
        JSONObject push = new JSONObject(true);
        for (Map.Entry<Integer, ArrayList<String>> e : a.push.entrySet())
            push.put(String.valueOf(e.getKey()), e.getValue());
        json.put("push", push);
        try {
            File f = new File(a.file);
            if (f.getParentFile() != null)
                f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(JSON.toJSONString(json).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.e("PlayerClient", "device list " + a.file + " not written", e);
        }
    }
}
