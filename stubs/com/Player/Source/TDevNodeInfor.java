/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Source;

/** Stored settings of one device node; also one device found by a LAN search. */
public class TDevNodeInfor {
    public String sNodeName;
    public int dwVendorId;
    public int devicetype;
    public String pDevUser;
    public String pDevPwd;
    public String pDevId;
    public String pAddress;
    public int devport;
    public int iConnMode;
    public int streamtype;
    public int iChNo;
}
