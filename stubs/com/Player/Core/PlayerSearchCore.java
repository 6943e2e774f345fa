/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README. */
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Search of a channel's recordings on its simulated device: one file per recorded period. */
public class PlayerSearchCore {
    public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 0xff;

    private final List<TVideoFile> files = new ArrayList<TVideoFile>();
    private int next;

    public PlayerSearchCore(Context context) {}

    /** Searches the period; more than 0 on success. */
    public int SearchRecFileEx(String deviceId, Date_Time start, Date_Time end, int fileType) {
        files.clear();
        next = 0;
        TFileListNode node = Server.find(deviceId);
        if (node == null || start == null || end == null || SimDevices.reach(node) != 0)
            return -1;
        int channel = SimDevices.channel(node);
        for (long[] r : SimDevices.recorded(SimDevices.of(node), millis(start), millis(end))) {
            Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
            s.setTimeInMillis(r[0]);
            e.setTimeInMillis(r[1]);
            TVideoFile f = new TVideoFile();
            f.Channel = channel;
            f.syear = s.get(Calendar.YEAR);
            f.smonth = s.get(Calendar.MONTH) + 1;
            f.sday = s.get(Calendar.DAY_OF_MONTH);
            f.shour = s.get(Calendar.HOUR_OF_DAY);
            f.sminute = s.get(Calendar.MINUTE);
            f.ssecond = s.get(Calendar.SECOND);
            f.eyear = e.get(Calendar.YEAR);
            f.emonth = e.get(Calendar.MONTH) + 1;
            f.eday = e.get(Calendar.DAY_OF_MONTH);
            f.ehour = e.get(Calendar.HOUR_OF_DAY);
            f.eminute = e.get(Calendar.MINUTE);
            f.esecond = e.get(Calendar.SECOND);
            f.FileName = String.format("CH%02d_%s_%s.h264", channel,
                    new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(r[0])),
                    new SimpleDateFormat("HHmmss").format(new Date(r[1])));
            // 512 kbps
            f.nFileSize = (int) Math.min(Integer.MAX_VALUE, (r[1] - r[0]) * 64);
            f.nFileType = 1;
            files.add(f);
        }
        return files.size();
    }

    private static long millis(Date_Time t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
        return c.getTimeInMillis();
    }

    /** The next file found, null after the last. */
    public TVideoFile GetNextRecFile() {
        return next < files.size() ? files.get(next++) : null;
    }

    public void Release() {
        files.clear();
        next = 0;
    }
}
