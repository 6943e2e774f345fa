/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Source;

/** Motion detection of a channel: switched on (1) or off (0), and its level counted from 1. */
public class TAlarmMotionDetect {
    public int bIfEnable;
    public int iLevel;
}
