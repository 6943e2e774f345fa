/*
 * Keeps process-wide state for the app: a PlayerClient built in onCreate, the PlayNode list,
 * message and alarm lists, user info, theme, a data counter and a log-writer thread.
 * localModeCreateClient starts a background thread that connects the client to the address and
 * port in StreamData, then checks the P2P server state every five seconds and reconnects after
 * repeated failures. Most accessors are synchronized on this Application instance, so their reads
 * and writes share one lock. onCreate must run before localModeCreateClient or
 * createWriteLogThread, because both use playerclient.
 */
package com.ObbeVio;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.ObbeVio.entity.MessageInfo;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.UserInfo;
import com.ObbeVio.utils.StreamData;
import com.ObbeVio.utils.WriteLogThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppMain extends Application {
    private List<PlayNode> NodeList;
    public PlayerClient playerclient;
    private ArrayList<MessageInfo> msgList;
    public UserInfo userInfo;
    private ArrayList<MessageInfo> alarmList;
    private long dataCount = 0;
    private WriteLogThread writeLogThread;
    /**
     * Keeps the monitor loop in localModeCreateClient running while it is true.
     */
    private boolean appLive = true;
    private int themeStyle = 0;  //背景
    /**
     * Static, so any class can read it; the monitor thread rewrites it on each poll.
     */
    public static boolean isServerLive = false;
    /**
     * Counts consecutive failed polls; a successful poll resets it to 0.
     */
    public int faildTimes = 0;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // The client is built here so it exists before any caller asks for it.
        playerclient = new PlayerClient();
        NodeList = new ArrayList<PlayNode>();
        super.onCreate();
    }

    public void localModeCreateClient()  {
        new Thread(){
            @Override
            public void run() {
                String address = StreamData.ServerAddress;  //地址
                int port = StreamData.Port;
                // A return of 0 leads to one immediate second call; that call's result is not
                // used.
                if(playerclient.PlayerClient_RTS_CreateClient(address, port) == 0)
                {
                    playerclient.PlayerClient_RTS_CreateClient(address, port);
                }
                try {
                    while(appLive){
                        // Only a state of 2 counts as live; any other value counts as a failed
                        // poll.
                        isServerLive = playerclient.QueryP2pServerConnState()== 2;
                        if(!isServerLive){
                            faildTimes++;
                        }else{
                            faildTimes = 0;
                        }
                        // The client is recreated only when the count is exactly 3, about 15
                        // seconds of failures at one poll per 5 seconds. Counts of 4 and above
                        // make no further attempt until a live poll resets the count.
                        if(faildTimes == 3){
                            if(playerclient.PlayerClient_RTS_CreateClient(address, port) == 0)
                            {
                                playerclient.PlayerClient_RTS_CreateClient(address, port);
                            }
                        }
                        Thread.sleep(5000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** 得到当前SD卡路径; null when none is mounted */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir == null ? null : sdDir.toString();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Log.w("Application", "Application destroy");
        super.onTerminate();
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    public void setThemeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
    }

    public synchronized List<PlayNode> getNodeList() {
        return NodeList;
    }

    /**
     * Returns the same list object as getNodeList.
     */
    public synchronized List<PlayNode> getAllChildNodeList() {
        return NodeList;
    }

    public synchronized void setNodeList(List<PlayNode> NodeList) {
        this.NodeList = NodeList;
    }

    public synchronized ArrayList<MessageInfo> getMsgList() {
        return msgList;
    }

    public synchronized void setMsgList(ArrayList<MessageInfo> msgList) {
        this.msgList = msgList;
    }

    public synchronized PlayerClient getPlayerclient() {
        return playerclient;
    }

    /**
     * After this, getPlayerclient returns null until setPlayerclient stores a new client.
     */
    public synchronized void releaseClient(){
        playerclient = null;
    }

    public synchronized void setPlayerclient(PlayerClient playerclient) {
        this.playerclient = playerclient;
    }

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }
    
    public WriteLogThread createWriteLogThread(){
        // Clears the shared static flag before the new thread is built, then passes it the current
        // client. The thread is returned without being started.
        WriteLogThread.isRun = false;
        writeLogThread = new WriteLogThread(playerclient);
        return writeLogThread;
    }

    public void setWriteLogThread(WriteLogThread writeLogThread) {
        this.writeLogThread = writeLogThread;
    }

    public void setAlarmList(ArrayList<MessageInfo> alarmList){
        this.alarmList = alarmList;
    }

    public ArrayList<MessageInfo> getAlarmList(){
        return alarmList;
    }
}
