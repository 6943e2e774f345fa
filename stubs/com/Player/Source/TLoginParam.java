/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Source;

/** What the client tells the server about itself at login and registration. */
public class TLoginParam {
    public int iClientType;
    public String sDevModel;
    public String sDevVersion;
    public String sClientOwner;
    public String sClientCustomFlag;
    public String sClientLanguage;
}
