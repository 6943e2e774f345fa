/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README. */
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

/** Search of a channel's recordings. */
public class PlayerSearchCore {
    public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 0xff;

    public PlayerSearchCore(Context context) {}

    /** Searches the period; more than 0 on success. */
    public int SearchRecFileEx(String deviceId, Date_Time start, Date_Time end, int fileType) { return 0; }

    /** The next file found, null after the last. */
    public TVideoFile GetNextRecFile() { return null; }

    public void Release() {}
}
