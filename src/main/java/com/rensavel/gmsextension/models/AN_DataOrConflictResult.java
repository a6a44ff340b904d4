package com.rensavel.gmsextension.models;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.rensavel.gmsextension.AN_DataOrConflict;
import com.stansassets.gms.common.AN_TaskResult;

/**
 * m_dataOrConflict is set only by the constructor taking an AN_DataOrConflict; the task and
 * exception constructors leave it null.
 */
public class AN_DataOrConflictResult extends AN_TaskResult {

    private AN_DataOrConflict m_dataOrConflict;

    public AN_DataOrConflictResult() {}

    public AN_DataOrConflictResult(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
        super(task);
    }

    public AN_DataOrConflictResult(Exception ex) {
        FillErrorFromException(ex);
    }

    public  AN_DataOrConflictResult(AN_DataOrConflict dataOrConflict) {
        m_dataOrConflict = dataOrConflict;
    }
}
