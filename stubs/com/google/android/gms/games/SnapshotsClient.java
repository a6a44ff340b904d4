// Stand-in for Play Games' SnapshotsClient (no registry serves it): the open result, data or
// conflict, and the conflict, as plain classes built from their parts.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;

/**
 * Only the open result and its conflict are given here, filled from constructor arguments; the
 * real SnapshotsClient's calls, such as open and resolveConflict, are absent in this stub.
 */
public class SnapshotsClient {

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        public DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final SnapshotContents resolutionSnapshotContents;

        public SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot,
                                SnapshotContents resolutionSnapshotContents) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.resolutionSnapshotContents = resolutionSnapshotContents;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public SnapshotContents getResolutionSnapshotContents() {
            return resolutionSnapshotContents;
        }
    }
}
