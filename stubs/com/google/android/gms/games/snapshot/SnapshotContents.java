// Stand-in for Play Games' snapshot contents: keeps the bytes written to it.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] bytes = new byte[0];

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() {
        return bytes.clone();
    }
}
