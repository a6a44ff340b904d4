package com.rensavel.gmsextension;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.stansassets.core.templates.AN_LinkedObject;
import com.stansassets.core.utility.AN_HashStorage;

/**
 * Wraps one DataOrConflict: the source object is kept in AN_HashStorage under m_hashCode, and
 * exactly one of m_snapshot or m_snapshotConflict is set.
 */
public class AN_DataOrConflict  {

    private AN_LinkedObject m_snapshot;

    private boolean m_isConflict;
    private AN_SnapshotConflict m_snapshotConflict;
    private int m_hashCode;

    private AN_DataOrConflict() {
    }

    public AN_DataOrConflict(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
        m_hashCode = AN_HashStorage.add(dataOrConflict);

        m_isConflict = dataOrConflict.isConflict();
        if (m_isConflict) {
            m_snapshotConflict = new AN_SnapshotConflict(dataOrConflict.getConflict());
        } else {
            m_snapshot = new AN_LinkedObject(dataOrConflict.getData());
        }


    }


    public static AN_DataOrConflict BuildConflict(int hashCode) {

        AN_DataOrConflict o = new AN_DataOrConflict();
        o.m_hashCode = hashCode;
        o.m_isConflict = true;
        // The mock conflict's key is offset from this one, e.g. 5 gives 15. Nothing is added to
        // AN_HashStorage here.
        o.m_snapshotConflict = AN_SnapshotConflict.Mock(hashCode + 10);

        return o;
    }


}
