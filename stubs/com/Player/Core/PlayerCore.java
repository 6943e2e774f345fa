/* Stand-in for the device and cloud SDK (com.Player.*), which cannot be had here: see README. */
package com.Player.Core;

import android.content.Context;
import android.widget.ImageView;

import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;

/** Player of one channel: live view, playback, audio, talk, PTZ, snapshots, recording. */
public class PlayerCore {
    public String DeviceNo;

    public PlayerCore(Context context) {}

    public void InitParam(String deviceId, int stream, ImageView view) {}

    public void Play() {}

    public void Stop() {}

    public void Realse() {}

    public void Pause() {}

    public void Resume() {}

    public void PlayTimeFile(TDateTime start, TDateTime end, int playType) {}

    public int PlayCoreGetCameraPlayerState() { return 0; }

    public int GetPlayerState() { return 0; }

    public long GetCurrentTime_Int() { return 0; }

    public int GetPlayFrameRate() { return 0; }

    public int GetFrameBitRate() { return 0; }

    public long getDataCount() { return 0; }

    public void OpenAudio() {}

    public void CloseAudio() {}

    public boolean GetIsVoicePause() { return true; }

    public void SetPPtMode(boolean ppt) {}

    public boolean GetIsPPT() { return false; }

    public void StartPPTAudio() {}

    public void StopPPTAudio() {}

    public void SetOpenLog(boolean open) {}

    public void SetPtz(int command, int step) {}

    public void SetAlbumPath(String dir) {}

    public void SetAlbumPath(String dir, String fileName) {}

    public void SetSnapPicture(boolean snap) {}

    public boolean GetIsSnapPicture() { return false; }

    public void SetVideoPath(String dir) {}

    public void SetSnapVideo(boolean record) {}

    public boolean GetIsSnapVideo() { return false; }

    public int CameraGetAlarmMotion(String deviceId, TAlarmMotionDetect motion) { return -1; }

    public int CameraSetAlarmMotion(String deviceId, TAlarmMotionDetect motion) { return -1; }
}
