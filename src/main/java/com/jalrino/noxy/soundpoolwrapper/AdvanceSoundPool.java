/*
 * Wraps an Android SoundPool for game sound effects and tracks which sample ids may be played in a
 * shared set. Ids enter the set when the load-complete callback reports success, or right after
 * loadSound queues an asset; failed loads and successful unloads take them out. Each play method
 * checks the set first and returns -1 for an unknown id. Stream ids returned by playing go to
 * pause, setVolume and stopSound.
 */
package com.jalrino.noxy.soundpoolwrapper;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class AdvanceSoundPool{
    /**
     * Supplies the AssetManager that loadSound opens files from.
     */
    private final Activity activity;
    private SoundPool mSoundPool;
    private Set<Integer> soundsSet = new HashSet<>();  // простейшая имплементация того, чтобы загружать файлы

    public AdvanceSoundPool(int maxStreams, Activity act) {
        // API 21 and later get game/sonification attributes; older devices use the legacy
        // constructor on the music stream with source quality 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(maxStreams)
                    .build();

        } else {
            mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }

        this.activity = act;
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Added when loading finishes, so ids from load() become playable only after this
                // callback; a failed load is not playable.
                if (status == 0)
                    soundsSet.add(sampleId);
                else
                    soundsSet.remove(sampleId);
            }

        });
    }

    /**
     * Returns the pool's id without touching soundsSet, so the id becomes playable only through
     * the callback.
     */
    public int load(String path, int priority){
        return mSoundPool.load(path, priority);
    }

    /**
     * Returns -1 if the asset cannot be opened; otherwise the descriptor is closed after load
     * returns.
     */
    public int loadSound(String pathName) {
        AssetFileDescriptor assetFd;
        try {
            assetFd = activity.getAssets().openFd(pathName);
        }
        catch (IOException ex) {
            Log.e("SoundPluginUnity", "File does not exist!");
            return -1;
        }
        int sample = mSoundPool.load(assetFd, 1);
        try {
            assetFd.close();
        }
        catch (IOException ignored) {
        }
        // Marked playable at once, before loading finishes; the callback removes the id again if
        // its load fails.
        soundsSet.add(sample);
        return sample;
    }

    public void pause(int streamId){
        mSoundPool.pause(streamId);
    }

    /**
     * Full volume on both channels, priority 1, no loop and rate 1.
     */
    public int play(int soundSample) {
        if (soundsSet.contains(soundSample))
            return mSoundPool.play(soundSample, 1, 1, 1, 0, 1);
        else
            return -1;
    }

    public int playSound(int soundSample) {
        // Id 0 is rejected along with unknown ids, and the rejection is logged.
        if (!soundsSet.contains(soundSample)||soundSample==0) {
            Log.e("SoundPluginUnity", "File has not been loaded!");
            return -1;
        }
        return play(soundSample);
    }

    public int playSound(int soundSample, float volume) {
        if (!soundsSet.contains(soundSample)||soundSample==0) {
            Log.e("SoundPluginUnity", "File has not been loaded!");
            return -1;
        }
        // The single volume is applied to both channels.
        return mSoundPool.play(soundSample, volume, volume, 1, 0, 1f);
    }

    public int playSound(int soundSample, float leftVolume, float rightVolume, int priority,
                         int loop, float rate) {
        if (!soundsSet.contains(soundSample) || soundSample==0) {
            Log.e("SoundPluginUnity", "File has not been loaded!");
            return -1;
        }
        return mSoundPool.play(soundSample, leftVolume, rightVolume, priority, loop, rate);
    }

    public void setVolume(int streamId, float left, float right){
        mSoundPool.setVolume(streamId, left, right);
    }

    public void stopSound(int streamId) {
        // Skipping -1 lets a rejected play result be passed in directly.
        if (streamId != -1)
            mSoundPool.stop(streamId);
    }

    public void unloadSound(int soundSample) {
        // The id leaves the set only when the pool confirms the unload.
        if (mSoundPool.unload(soundSample)) {
            soundsSet.remove(soundSample);
        } else {
            Log.e("SoundPluginUnity", "File has not been loaded!");
        }
    }
}
