/*
 * Keeps the process busy by looping a silent raw audio clip for as long as the service runs.
 * onStartCommand creates the player only once and starts it only when it is not already playing,
 * so repeated starts are harmless. onDestroy stops and releases the player and leaves foreground
 * state.
 */
package com.dalvonor.healthy.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.utils.ServiceUtil;

/**
 * 后台保活：循环播放一段无声音频，让应用在后台不被系统回收
 */
public class MusicService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 由ServiceUtil.startService启动，Android 8以上必须转为前台服务
        ServiceUtil.createNotificationChannel(this);
        // One player is shared across all start commands, so a second start does not create
        // another.
        if (mediaPlayer == null) {
            // create返回null表示音频无法播放
            mediaPlayer = MediaPlayer.create(this, R.raw.silent);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }
        }
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // playback through this method.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopForeground(true);
        super.onDestroy();
    }
}
