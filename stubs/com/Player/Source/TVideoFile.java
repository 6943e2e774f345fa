/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Source;

/** One recorded file found by a record search. */
public class TVideoFile {
    public int Channel;
    public int syear, smonth, sday, shour, sminute, ssecond;
    public int eyear, emonth, eday, ehour, eminute, esecond;
    public String FileName;
    public int nFileSize;
    public int nFileType;
    public int nParam1;
    public int nParam2;
}
