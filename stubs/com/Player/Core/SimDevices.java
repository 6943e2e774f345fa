/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md.
 * The DVRs and cameras on the network, as listed in sim_devices.txt next to this file. */
package com.Player.Core;

import com.Player.Source.TFileListNode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The simulated devices; also the one thing a device does by itself: raise an alarm. */
public class SimDevices {

    static class Device {
        String serial, address, user, password;
        int port, vendor, channels;
        boolean online;
        /** The first day the device holds recordings of, in ms. */
        long since;
        /** Daily recording periods, {start, end} in minutes of the day. */
        List<int[]> periods = new ArrayList<int[]>();
        /** Motion detection per channel: {switch, level}. */
        HashMap<Integer, int[]> motion = new HashMap<Integer, int[]>();

        /** 0 when it answers and takes the user and password, else -112, -101 or -102. */
        int check(String user, String password) {
            if (!online)
                return -112;
            if (!this.user.equals(user))
                return -101;
            return this.password.equals(password) ? 0 : -102;
        }

        synchronized int[] motion(int channel) {
            int[] m = motion.get(channel);
            if (m == null) {
                m = new int[] { 1, 3 };
                motion.put(channel, m);
            }
            return m;
        }
    }

    private static List<Device> devices;

    static synchronized List<Device> all() {
        if (devices == null) {
            devices = new ArrayList<Device>();
            try {
                InputStream in = SimDevices.class.getResourceAsStream("sim_devices.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#"))
                        continue;
                    String[] f = line.split("\\s+");
                    Device d = new Device();
                    d.serial = f[0];
                    d.address = f[1];
                    d.port = Integer.parseInt(f[2]);
                    d.vendor = Integer.parseInt(f[3]);
                    d.user = f[4];
                    d.password = f[5];
                    d.channels = Integer.parseInt(f[6]);
                    d.online = "yes".equals(f[7]);
                    d.since = new SimpleDateFormat("yyyy-MM-dd").parse(f[8]).getTime();
                    for (String p : f[9].split(",")) {
                        String[] se = p.split("-");
                        d.periods.add(new int[] { minutes(se[0]), minutes(se[1]) });
                    }
                    devices.add(d);
                }
                reader.close();
            } catch (Exception e) {
                throw new IllegalStateException("sim_devices.txt not readable", e);
            }
        }
        return devices;
    }

    private static int minutes(String hhmm) {
        String[] hm = hhmm.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    static Device bySerial(String serial) {
        for (Device d : all())
            if (d.serial.equalsIgnoreCase(serial))
                return d;
        return null;
    }

    static Device byAddress(String address, int port) {
        for (Device d : all())
            if (d.address.equals(address) && d.port == port)
                return d;
        return null;
    }

    /** The device a node of a device tree points at, null if none is listed there. */
    static Device of(TFileListNode node) {
        if (node == null)
            return null;
        if (node.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
            return node.sUmid == null ? null : bySerial(node.sUmid.trim());
        return node.sAddress == null ? null : byAddress(node.sAddress.trim(), node.iPort);
    }

    /** The channel a node plays: its number for a channel node, 1 for a DVR. */
    static int channel(TFileListNode node) {
        return node.iNodeType == 1 ? node.iChNo : 1;
    }

    /** 0 when the node's device answers, takes the node's user and password and has its channel; else -112, -101 or -102. */
    static int reach(TFileListNode node) {
        Device d = of(node);
        if (d == null)
            return -112;
        int check = d.check(node.sUser, node.sPassword);
        return check == 0 && channel(node) > d.channels ? -112 : check;
    }

    /** The device's recordings, {start, end} in ms, that overlap [from, to]; none end after now. */
    static List<long[]> recorded(Device d, long from, long to) {
        List<long[]> list = new ArrayList<long[]>();
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        while (day.getTimeInMillis() <= Math.min(to, now)) {
            for (int[] p : day.getTimeInMillis() < d.since ? new ArrayList<int[]>() : d.periods) {
                Calendar s = (Calendar) day.clone();
                s.add(Calendar.MINUTE, p[0]);
                Calendar e = (Calendar) day.clone();
                e.add(Calendar.MINUTE, p[1] > p[0] ? p[1] : p[1] + 24 * 60);
                long start = s.getTimeInMillis(), end = Math.min(e.getTimeInMillis(), now);
                if (start < end && start <= to && end > from)
                    list.add(new long[] { start, end });
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * The device with this serial raises an alarm: every logged-in client whose account holds
     * it, with alarm push set for that client's phone, gets a DEV_ALARM push. An unknown or
     * offline device raises nothing.
     */
    public static void raiseAlarm(String serial, String message) {
        Device d = bySerial(serial);
        if (d != null && d.online)
            Server.alarm(d, message);
    }

    /** Forgets the in-process server's accounts and logins and the devices' settings (local tree files stay). */
    public static void reset() {
        Server.reset();
        for (Device d : all())
            synchronized (d) {
                d.motion.clear();
            }
    }
}
