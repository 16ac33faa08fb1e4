/*
 * Holds one permission-name constant, exposed as Manifest.permission.C2D_MESSAGE.
 */
package com.lormeno.mobileapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.soln.S6DC6810FD95549E1D5B7267DE365C1FD.permission.C2D_MESSAGE";
    }
}
