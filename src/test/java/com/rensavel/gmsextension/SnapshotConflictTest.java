/*
 * Checks how a Play Games snapshot open result reaches Unity. AN_UnityBridge.toJson of an
 * AN_DataOrConflictResult stores the data snapshot or the conflict in AN_HashStorage and sends its
 * key as m_hashCode. The AN_SnapshotConflict calls take such a key and return the conflict id or
 * keys for its parts, or write resolution bytes. A failed task or an exception makes the result
 * carry its message, and BuildConflict builds a mock result without storing anything.
 */
package com.rensavel.gmsextension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.tasks.Tasks;
import com.rensavel.gmsextension.models.AN_DataOrConflictResult;
import com.stansassets.core.utility.AN_HashStorage;
import com.stansassets.core.utility.AN_UnityBridge;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapshotConflictTest {
    private final Snapshot server = new Snapshot();
    private final Snapshot local = new Snapshot();
    private final SnapshotContents resolution = new SnapshotContents();
    /**
     * server goes in as the conflict's snapshot and local as its conflicting one;
     * GetServerSnapshot and GetLocalSnapshot must map back that way.
     */
    private final SnapshotsClient.SnapshotConflict conflict =
            new SnapshotsClient.SnapshotConflict("conflict-1", server, local, resolution);

    /** The open result as Unity receives it. */
    private static JSONObject openResult(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) throws JSONException {
        String json = AN_UnityBridge.toJson(new AN_DataOrConflictResult(new AN_DataOrConflict(dataOrConflict)));
        return new JSONObject(json).getJSONObject("m_dataOrConflict");
    }

    /**
     * The conflict reads answer with JSON whose m_hashCode is the storage key of the part.
     */
    private static int key(String linkedObjectJson) throws JSONException {
        return new JSONObject(linkedObjectJson).getInt("m_hashCode");
    }

    private int conflictKey() throws JSONException {
        // Opens a conflict result and returns the key Unity would pass back to the
        // AN_SnapshotConflict calls.
        return openResult(new SnapshotsClient.DataOrConflict<>(null, conflict))
                .getJSONObject("m_snapshotConflict").getInt("m_hashCode");
    }

    @Test
    public void openResultLinksTheDataOrTheConflictOrCarriesTheError() throws JSONException {
        JSONObject data = openResult(new SnapshotsClient.DataOrConflict<>(server, null));
        assertFalse(data.getBoolean("m_isConflict"));
        assertSame(server, AN_HashStorage.get(data.getJSONObject("m_snapshot").getInt("m_hashCode")));

        JSONObject opened = openResult(new SnapshotsClient.DataOrConflict<>(null, conflict));
        assertTrue(opened.getBoolean("m_isConflict"));
        assertSame(conflict, AN_HashStorage.get(opened.getJSONObject("m_snapshotConflict").getInt("m_hashCode")));

        String failedTask = AN_UnityBridge.toJson(new AN_DataOrConflictResult(
                Tasks.<SnapshotsClient.DataOrConflict<Snapshot>>forException(new IllegalStateException("signed out"))));
        // The task's exception message must appear in the JSON, as must the message of an
        // exception passed directly.
        assertTrue(failedTask, failedTask.contains("signed out"));
        String exception = AN_UnityBridge.toJson(new AN_DataOrConflictResult(new RuntimeException("no network")));
        assertTrue(exception, exception.contains("no network"));
    }

    @Test
    public void conflictReadsGiveTheIdAndTheKeysOfItsParts() throws JSONException {
        int key = conflictKey();
        assertEquals("conflict-1", AN_SnapshotConflict.GetConflictId(key));
        int localKey = key(AN_SnapshotConflict.GetLocalSnapshot(key));
        int serverKey = key(AN_SnapshotConflict.GetServerSnapshot(key));
        assertNotEquals(localKey, serverKey);
        assertSame(local, AN_HashStorage.get(localKey));
        assertSame(server, AN_HashStorage.get(serverKey));
        assertSame(resolution, AN_HashStorage.get(key(AN_SnapshotConflict.GetResolutionSnapshotContents(key))));

        // A snapshot's key given to a conflict read throws ClassCastException, because the stored
        // object is cast to the conflict type without a check.
        assertThrows(ClassCastException.class, () -> AN_SnapshotConflict.GetConflictId(serverKey));
    }

    @Test
    public void resolutionWriteLandsTheDecodedBytesAndBadBase64IsOnlyPrinted() throws JSONException {
        int contentsKey = key(AN_SnapshotConflict.GetResolutionSnapshotContents(conflictKey()));
        byte[] saved = {1, 2, 3, 42};
        // The Base64 text is decoded and written into the conflict's resolution contents, which
        // must then hold exactly these bytes.
        AN_SnapshotConflict.WriteResolveSnapshot(contentsKey, Base64.encodeToString(saved, Base64.DEFAULT));
        assertArrayEquals(saved, resolution.readFully());

        // Text that fails to decode is only printed, so the contents keep the bytes written
        // before.
        AN_SnapshotConflict.WriteResolveSnapshot(contentsKey, "%% not base64 %%");
        assertArrayEquals(saved, resolution.readFully());
    }

    @Test
    public void mockConflictIsOffsetByTenAndStoresNothing() throws JSONException {
        // keyBefore shows how AN_HashStorage numbers entries: if BuildConflict stored nothing, the
        // next add gets exactly keyBefore + 1.
        int keyBefore = AN_HashStorage.add(new Object());
        JSONObject mock = new JSONObject(AN_UnityBridge.toJson(AN_DataOrConflict.BuildConflict(5)));
        assertEquals(keyBefore + 1, AN_HashStorage.add(new Object()));
        assertTrue(mock.getBoolean("m_isConflict"));
        assertEquals(5, mock.getInt("m_hashCode"));
        // The mock conflict key is the given key plus ten: 5 + 10 = 15.
        assertEquals(15, mock.getJSONObject("m_snapshotConflict").getInt("m_hashCode"));
    }
}
