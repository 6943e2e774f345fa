/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Source;

/** Date and time of a record search. */
public class Date_Time {
    public short year;
    public short month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
}
