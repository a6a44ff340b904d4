package com.jalrino.noxy.soundpoolwrapper;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the device's audio where Robolectric's SoundPool does nothing: asset loads get
 * ids, unload answers whether the id was loaded, and stream calls are recorded.
 */
@Implements(SoundPool.class)
public class ShadowDeviceSoundPool extends ShadowSoundPool {
    private final Set<Integer> loaded = new HashSet<>();
    private int lastAssetId = 100;
    final List<String> streamCalls = new ArrayList<>();

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        loaded.add(++lastAssetId);
        return lastAssetId;
    }

    @Implementation
    protected boolean unload(int soundId) {
        return loaded.remove(soundId);
    }

    @Implementation
    protected void pause(int streamId) {
        streamCalls.add("pause " + streamId);
    }

    @Implementation
    protected void setVolume(int streamId, float left, float right) {
        streamCalls.add("volume " + streamId + " " + left + " " + right);
    }

    @Implementation
    protected void stop(int streamId) {
        streamCalls.add("stop " + streamId);
    }
}
