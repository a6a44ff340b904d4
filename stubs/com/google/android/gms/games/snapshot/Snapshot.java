// Stand-in for Play Games' saved-game snapshot: a plain object the code passes around by key.
package com.google.android.gms.games.snapshot;

public class Snapshot {
}
