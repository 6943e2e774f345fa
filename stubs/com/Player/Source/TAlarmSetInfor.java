/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Source;

/** Alarm push of a device: set (1) or not (0), and the phones it is pushed to. */
public class TAlarmSetInfor {
    public int bIfSetAlarm;
    public String[] sPushPhones = new String[0];
}
