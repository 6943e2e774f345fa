/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Source;

/** Date and time of a playback period; the month counts from 1. */
public class TDateTime {
    public short iYear;
    public short iMonth;
    public byte iDay;
    public byte iHour;
    public byte iMinute;
    public byte iSecond;
}
