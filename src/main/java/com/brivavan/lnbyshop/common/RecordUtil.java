/*
 * Records microphone audio to AMR-NB files named by the start time in milliseconds and plays
 * remote audio through one MediaPlayer. Recorder state lives in each instance, but AUDIO_DIR is
 * static and reset by every constructor. startRecord always stops any current recording first;
 * callers then read getmName to find AUDIO_DIR/<name>.amr. The recorder methods are synchronized
 * so getVolume never reads a released recorder.
 */
package com.brivavan.lnbyshop.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 语音录制(AUDIO_DIR/名称.amr)与网络语音播放
 */
public class RecordUtil {

    /**
     * Static, so it holds the path from the most recent constructor and is null before any
     * instance exists.
     */
    public static String AUDIO_DIR;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private boolean recording = false;
    /**
     * Set before prepare, so after a failed start it names a file that may not exist.
     */
    private String mName;

    public RecordUtil(Context context) {
        AUDIO_DIR = context.getFilesDir().getPath() + "/audio";
    }

    public synchronized void startRecord() {
        stopRecord();
        new File(AUDIO_DIR).mkdirs();
        mName = String.valueOf(System.currentTimeMillis());
        // MediaRecorder requires this order: source, format, encoder, file, prepare, then start.
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(AUDIO_DIR + "/" + mName + ".amr");
            mRecorder.prepare();
            mRecorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and recording stays false.
            mRecorder.release();
            mRecorder = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public synchronized void stopRecord() {
        if (mRecorder != null) {
            try {
                // stop throws if almost nothing was recorded; the recorder is released either way.
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        recording = false;
    }

    public String getmName() {
        return mName;
    }

    /**
     * 音量等级 1..7，未在录音时为 0
     */
    public synchronized int getVolume() {
        if (mRecorder == null) {
            return 0;
        }
        // getMaxAmplitude gives the peak since the last call, 0 to 32767. 0 maps to 1, 16384 to
        // 16384*7/32768+1 = 4, and 32767 to 7; min caps the result at 7.
        return Math.min(7, mRecorder.getMaxAmplitude() * 7 / 32768 + 1);
    }

    public void startPlayWeb(String url, boolean looping) {
        // Only one player is kept; starting new playback releases the previous one.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(url);
            mPlayer.setLooping(looping);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares off the calling thread; playback starts in onPrepared once the stream is
            // ready.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
