/*
 * Checks that AdvanceSoundPool plays, stops and unloads only sounds that have loaded, answering -1
 * and logging "File has not been loaded!" under tag SoundPluginUnity otherwise. Each test builds a
 * pool of four on a fresh Robolectric activity. It takes the wrapped SoundPool from the pool's
 * private mSoundPool field, so the shadow can fire load callbacks or report which stream calls got
 * through.
 */
package com.jalrino.noxy.soundpoolwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadow.api.Shadow.extract;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSoundPoolTest {
    private AdvanceSoundPool pool;
    private SoundPool soundPool;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pool = new AdvanceSoundPool(4, activity);
        soundPool = ReflectionHelpers.getField(pool, "mSoundPool");
    }

    private static int notLoadedLogs() {
        return (int) ShadowLog.getLogsForTag("SoundPluginUnity").stream()
                .filter(log -> log.msg.equals("File has not been loaded!")).count();
    }

    @Test
    public void loadedAssetPlaysInEveryFormAndOtherIdsGiveMinusOne() {
        int id = pool.loadSound("click.ogg");
        assertTrue(id > 0);
        assertTrue(pool.playSound(id) > 0);
        assertTrue(pool.playSound(id, 0.5f) > 0);
        assertTrue(pool.playSound(id, 1f, 0.5f, 1, 0, 1f) > 0);

        assertEquals(-1, pool.loadSound("missing.ogg"));
        assertEquals(-1, pool.playSound(id + 1));
        assertEquals(-1, pool.playSound(0, 0.5f));
        assertEquals(-1, pool.playSound(0, 1f, 1f, 1, 0, 1f));
        // There are four failures above but only three matching log lines, so one of them is
        // expected to fail without this message.
        assertEquals(3, notLoadedLogs());
    }

    @Test
    public void pathLoadPlaysOnlyAfterTheLoadCompleteCallback() {
        int id = pool.load("/sdcard/click.ogg", 1);
        // A path load returns an id at once, yet playing it gives -1 until the load-complete
        // callback below marks it loaded.
        assertEquals(-1, pool.play(id));
        shadowOf(soundPool).notifyPathLoaded("/sdcard/click.ogg", true);
        assertTrue(pool.play(id) > 0);
    }

    @Test
    public void streamCallsReachThePoolButStopOfAFailedPlayDoesNot() {
        int stream = pool.playSound(pool.loadSound("click.ogg"));
        pool.pause(stream);
        pool.setVolume(stream, 0.25f, 0.5f);
        pool.stopSound(stream);
        // playSound(0) gives -1, and stopping that stream must not reach the pool, so exactly
        // three calls are recorded.
        pool.stopSound(pool.playSound(0));
        assertEquals(Arrays.asList("pause " + stream, "volume " + stream + " 0.25 0.5", "stop " + stream),
                ((ShadowDeviceSoundPool) extract(soundPool)).streamCalls);
    }

    @Test
    public void unloadedSoundNoLongerPlaysAndUnknownUnloadLogs() {
        int id = pool.loadSound("click.ogg");
        pool.unloadSound(id);
        assertEquals(-1, pool.playSound(id));
        // The failed play above may also log, so the count is taken here to measure only the
        // second unload.
        int logsBefore = notLoadedLogs();
        pool.unloadSound(id);
        assertEquals(logsBefore + 1, notLoadedLogs());
    }
}
