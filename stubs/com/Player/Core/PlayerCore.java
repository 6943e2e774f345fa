/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README.md. */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;
import com.Player.Source.TFileListNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Player of one channel: live view, playback, audio, talk, PTZ, snapshots, recording. It connects
 * to the channel's simulated device and shows one plain generated frame a second (a colour with
 * the channel and the time); it reports the stream of a 25 fps, 512 kbps camera.
 */
public class PlayerCore {
    public String DeviceNo;

    private static final int FRAME_RATE = 25, BIT_RATE = 512, BYTES_PER_MS = BIT_RATE * 1000 / 8 / 1000;
    private static final int WIDTH = 352, HEIGHT = 288, MAX_RECORDED_FRAMES = 600;
    private static final int[] COLOURS = { 0xff2e5c8a, 0xff3d7a3d, 0xff8a5c2e, 0xff6b3d7a };

    private ImageView view;
    /** 0 initial, 1 connecting, 2 playing, 3 unreachable, 4 stopped, 6 paused, -10 no recording, -101/-102 login refused. */
    private volatile int state;
    private int session;
    private boolean playback;
    private long dataBytes, since;
    /** Playback: the recorded periods in the chosen span, ms played of them, when play last (re)started. */
    private List<long[]> periods;
    private long played, resumed;
    private String title = "";
    private volatile Bitmap frame;
    private final AtomicBoolean framePosted = new AtomicBoolean();
    private boolean audioOff = true, pptMode, ppt;
    private int ptzCommand, ptzStep;
    private String albumDir, albumName, videoDir, videoFile;
    private volatile boolean snapPicture;
    private ByteArrayOutputStream video;
    private int videoFrames;

    public PlayerCore(Context context) {}

    public synchronized void InitParam(String deviceId, int stream, ImageView view) {
        DeviceNo = deviceId;
        this.view = view;
    }

    public void Play() {
        start(false, 0, 0);
    }

    public void PlayTimeFile(TDateTime start, TDateTime end, int playType) {
        start(true, millis(start), millis(end));
    }

    private static long millis(TDateTime t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
        return c.getTimeInMillis();
    }

    private void start(final boolean back, final long from, final long to) {
        final int my;
        synchronized (this) {
            my = ++session;
            playback = back;
            state = 1;
            dataBytes = 0;
            periods = null;
        }
        new Thread("PlayerCore " + DeviceNo) {
            public void run() {
                connect(my, back, from, to);
            }
        }.start();
    }

    /** Worker of one Play or PlayTimeFile: connects, then renders a frame a second until the session ends. */
    private void connect(int my, boolean back, long from, long to) {
        sleep(300);
        TFileListNode node = Server.find(DeviceNo);
        int result = node == null ? -112 : SimDevices.reach(node);
        List<long[]> found = new ArrayList<long[]>();
        if (result == 0 && back) {
            for (long[] r : SimDevices.recorded(SimDevices.of(node), from, to))
                found.add(new long[] { Math.max(r[0], from), Math.min(r[1], to) });
            if (found.isEmpty())
                result = -10;
        }
        synchronized (this) {
            if (my != session)
                return;
            if (result != 0) {
                state = result == -112 ? 3 : result;
                return;
            }
            TFileListNode dvr = Server.findDvr(DeviceNo);
            title = (dvr == null ? "" : dvr.sNodeName + " ") + node.sNodeName + (back ? " playback" : "");
            periods = found;
            played = 0;
            resumed = since = System.currentTimeMillis();
            state = 2;
        }
        int colour = COLOURS[(SimDevices.channel(node) - 1) % COLOURS.length];
        while (true) {
            long position;
            synchronized (this) {
                if (my != session)
                    return;
                position = back ? position() : System.currentTimeMillis();
                if (position < 0) {
                    pause();
                    state = 4;
                    return;
                }
            }
            if (state == 2)
                show(render(colour, position));
            sleep(1000);
        }
    }

    private Bitmap render(int colour, long time) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colour);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText(title, 16, 40, paint);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)), 16, 70, paint);
        if (ptzCommand != 0)
            canvas.drawText("PTZ " + ptzCommand + " step " + ptzStep, 16, 100, paint);
        return bitmap;
    }

    private void show(final Bitmap bitmap) {
        frame = bitmap;
        synchronized (this) {
            if (video != null)
                addVideoFrame(bitmap);
        }
        final ImageView v = view;
        if (v != null && framePosted.compareAndSet(false, true)) {
            // on the view's (main) thread, whether or not the view is attached yet
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    framePosted.set(false);
                    v.setImageBitmap(frame);
                }
            });
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Playback position in ms since epoch, -1 once past the last recording. */
    private long position() {
        long left = played + (state == 2 ? System.currentTimeMillis() - resumed : 0);
        for (long[] p : periods) {
            if (left < p[1] - p[0])
                return p[0] + left;
            left -= p[1] - p[0];
        }
        return -1;
    }

    private void pause() {
        if (state == 2) {
            long now = System.currentTimeMillis();
            played += now - resumed;
            dataBytes += (now - since) * BYTES_PER_MS;
        }
    }

    public synchronized void Stop() {
        session++;
        pause();
        state = 4;
        dataBytes = 0;
        if (video != null)
            SetSnapVideo(false);
    }

    public void Realse() {
        Stop();
    }

    public synchronized void Pause() {
        if (state == 2) {
            pause();
            state = 6;
        }
    }

    public synchronized void Resume() {
        if (state == 6) {
            resumed = since = System.currentTimeMillis();
            state = 2;
        }
    }

    public int PlayCoreGetCameraPlayerState() { return state; }

    public int GetPlayerState() {
        int s = state;
        return s == 4 ? 0 : s;
    }

    public synchronized long GetCurrentTime_Int() {
        if (!playback || periods == null || periods.isEmpty())
            return 0;
        long position = position();
        return position < 0 ? periods.get(periods.size() - 1)[1] : position;
    }

    public int GetPlayFrameRate() { return state == 2 ? FRAME_RATE : 0; }

    public int GetFrameBitRate() { return state == 2 ? BIT_RATE : 0; }

    public synchronized long getDataCount() {
        return dataBytes + (state == 2 ? (System.currentTimeMillis() - since) * BYTES_PER_MS : 0);
    }

    public synchronized void OpenAudio() { audioOff = false; }

    public synchronized void CloseAudio() { audioOff = true; }

    public synchronized boolean GetIsVoicePause() { return audioOff; }

    public synchronized void SetPPtMode(boolean ppt) { pptMode = ppt; }

    public synchronized boolean GetIsPPT() { return ppt; }

    public synchronized void StartPPTAudio() { ppt = true; }

    public synchronized void StopPPTAudio() { ppt = false; }

    public void SetOpenLog(boolean open) {}

    /** Keeps the last command; the frame shows it. 0 stops. */
    public synchronized void SetPtz(int command, int step) {
        ptzCommand = command;
        ptzStep = step;
    }

    public synchronized void SetAlbumPath(String dir) {
        albumDir = dir;
        albumName = null;
    }

    public synchronized void SetAlbumPath(String dir, String fileName) {
        albumDir = dir;
        albumName = fileName;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    private static String inDir(String dir, String name) {
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    /** Writes a JPEG of the frame shown into the album path on a worker thread; without a frame nothing is written. */
    public synchronized void SetSnapPicture(boolean snap) {
        if (!snap || snapPicture || albumDir == null)
            return;
        snapPicture = true;
        final String file = inDir(albumDir, albumName != null ? albumName : stamp() + ".jpeg");
        new Thread("PlayerCore snapshot") {
            public void run() {
                Bitmap bitmap = frame;
                try {
                    if (bitmap != null && (state == 2 || state == 6))
                        write(file, jpeg(bitmap));
                } catch (IOException e) {
                    Log.e("PlayerCore", "snapshot " + file + " not written", e);
                } finally {
                    snapPicture = false;
                }
            }
        }.start();
    }

    public boolean GetIsSnapPicture() { return snapPicture; }

    public synchronized void SetVideoPath(String dir) { videoDir = dir; }

    /**
     * true starts recording the frames shown, false writes them into the video path as a
     * time-stamped .mp4: an 'ftyp' box and an 'mdat' box holding the JPEG frames (no 'moov' index).
     */
    public synchronized void SetSnapVideo(boolean record) {
        if (record && video == null && videoDir != null) {
            video = new ByteArrayOutputStream();
            videoFrames = 0;
            videoFile = inDir(videoDir, stamp() + ".mp4");
            if (frame != null && state == 2)
                addVideoFrame(frame);
        } else if (!record && video != null) {
            try {
                ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
                box(mp4, "ftyp", new byte[] { 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' });
                box(mp4, "mdat", video.toByteArray());
                write(videoFile, mp4.toByteArray());
            } catch (IOException e) {
                Log.e("PlayerCore", "recording " + videoFile + " not written", e);
            }
            video = null;
        }
    }

    public synchronized boolean GetIsSnapVideo() { return video != null; }

    private void addVideoFrame(Bitmap bitmap) {
        if (videoFrames < MAX_RECORDED_FRAMES) {
            byte[] data = jpeg(bitmap);
            video.write(data, 0, data.length);
            videoFrames++;
        }
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] body) {
        int size = 8 + body.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(), 0, 4);
        out.write(body, 0, body.length);
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private static void write(String file, byte[] data) throws IOException {
        File f = new File(file);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** Motion detection of the channel on its device, null for an unknown or unreachable device. */
    private static int[] motion(String deviceId) {
        TFileListNode node = Server.find(deviceId);
        if (node == null || SimDevices.reach(node) != 0)
            return null;
        return SimDevices.of(node).motion(SimDevices.channel(node));
    }

    public int CameraGetAlarmMotion(String deviceId, TAlarmMotionDetect motion) {
        int[] m = motion(deviceId);
        if (m == null || motion == null)
            return -1;
        synchronized (m) {
            motion.bIfEnable = m[0];
            motion.iLevel = m[1];
        }
        return 0;
    }

    public int CameraSetAlarmMotion(String deviceId, TAlarmMotionDetect motion) {
        int[] m = motion(deviceId);
        if (m == null || motion == null)
            return -1;
        synchronized (m) {
            m[0] = motion.bIfEnable;
            m[1] = motion.iLevel;
        }
        return 0;
    }
}
