package com.dalvonor.healthy.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.dalvonor.healthy.R;

/**
 * The temperature alarm (looping until warrnningStop) and the end-of-measurement notice, played
 * from res/raw. The sounds load when this is created.
 */
public class SoundUtils {

    private SoundPool soundPool;
    private int warnningSoundId;
    private int finishNoticeSoundId;
    /** The playing alarm stream, 0 when none. */
    private int warnningStreamId;

    public SoundUtils(Context context) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
        warnningSoundId = soundPool.load(context, R.raw.warnning_sound, 1);
        finishNoticeSoundId = soundPool.load(context, R.raw.finish_notice_sound, 1);
    }

    /**
     * Starts the alarm sound, repeating until warrnningStop. A running alarm is restarted.
     */
    public void warnningSound() {
        warrnningStop();
        warnningStreamId = soundPool.play(warnningSoundId, 1f, 1f, 1, -1, 1f);
    }

    public void warrnningStop() {
        if (warnningStreamId != 0) {
            soundPool.stop(warnningStreamId);
            warnningStreamId = 0;
        }
    }

    /**
     * Plays the end-of-measurement notice once.
     */
    public void finishNoticeSound() {
        soundPool.play(finishNoticeSoundId, 1f, 1f, 1, 0, 1f);
    }
}
