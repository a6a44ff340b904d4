/*
 * Declares one permission-name constant, C2D_MESSAGE, nested inside a permission class.
 */
package com.dralatec.DralatecApp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.Noxygames.Lanota.gcm.permission.C2D_MESSAGE";
    }
}
