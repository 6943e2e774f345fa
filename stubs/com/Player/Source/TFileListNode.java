/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Source;

import java.io.Serializable;

/** One node of an account's device tree: a DVR (type 0) or one of its channels (type 1). */
public class TFileListNode implements Serializable {
    private static final long serialVersionUID = 1L;
    public int dwNodeId;
    public int dwParentNodeId;
    public int iNodeType;
    public String sNodeName;
    public String sDevId;
    public int iConnMode;
    public String sAddress;
    public int iPort;
    public int iVendorId;
    public String sUmid;
    public String sUser;
    public String sPassword;
    public int iChNo;
    public int iStream;
}
