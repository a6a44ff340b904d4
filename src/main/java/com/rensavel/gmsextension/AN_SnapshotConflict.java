package com.rensavel.gmsextension;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.stansassets.core.templates.AN_LinkedObject;
import com.stansassets.core.utility.AN_Base64;
import com.stansassets.core.utility.AN_HashStorage;
import com.stansassets.core.utility.AN_UnityBridge;

/**
 * Only the AN_HashStorage key is held; the static methods take that key and look the conflict up
 * again on every call.
 */
public class AN_SnapshotConflict {

    private int m_hashCode;

    public AN_SnapshotConflict(SnapshotsClient.SnapshotConflict snapshotConflict) {
        m_hashCode = AN_HashStorage.add(snapshotConflict);
    }

    public static String GetConflictId(int hashCode) {
        // The key must come from the public constructor; a key for any other stored type fails
        // this cast with ClassCastException.
        SnapshotsClient.SnapshotConflict conflict = (SnapshotsClient.SnapshotConflict) AN_HashStorage.get(hashCode);
        return conflict.getConflictId();
    }

    public static String GetLocalSnapshot(int hashCode) {
        SnapshotsClient.SnapshotConflict conflict = (SnapshotsClient.SnapshotConflict) AN_HashStorage.get(hashCode);
        // getConflictingSnapshot is exposed as the local copy and getSnapshot as the server copy.
        AN_LinkedObject snapshot = new AN_LinkedObject(conflict.getConflictingSnapshot());

        return AN_UnityBridge.toJson(snapshot);
    }

    public static String GetResolutionSnapshotContents(int hashCode) {
        SnapshotsClient.SnapshotConflict conflict = (SnapshotsClient.SnapshotConflict) AN_HashStorage.get(hashCode);
        AN_LinkedObject snapshot = new AN_LinkedObject(conflict.getResolutionSnapshotContents());

        return AN_UnityBridge.toJson(snapshot);
    }

    public static String GetServerSnapshot(int hashCode) {
        SnapshotsClient.SnapshotConflict conflict = (SnapshotsClient.SnapshotConflict) AN_HashStorage.get(hashCode);
        AN_LinkedObject snapshot = new AN_LinkedObject(conflict.getSnapshot());

        return AN_UnityBridge.toJson(snapshot);
    }




    //---------------------------------------------------------------------------------------------
    //  Static Methods
    // --------------------------------------------------------------------------------------------

    public static AN_SnapshotConflict Mock(int hashCode) {
        // Mock objects are not registered in AN_HashStorage; the key is only a number.
        AN_SnapshotConflict o = new AN_SnapshotConflict();
        o.m_hashCode = hashCode;

        return o;
    }

    /**
     * Here the key must refer to SnapshotContents, not a conflict. A wrong type throws before the
     * try, while decode or write errors are only printed.
     */
    public static void WriteResolveSnapshot(int hashCode, String snapshot){
        SnapshotContents snapshotContents = (SnapshotContents) AN_HashStorage.get(hashCode);
        try {
            byte[] data = AN_Base64.decode(snapshot);
            snapshotContents.writeBytes(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // --------------------------------------------------------------------------------------------
    //  Private Constructor
    // --------------------------------------------------------------------------------------------

    private AN_SnapshotConflict() {}
}
