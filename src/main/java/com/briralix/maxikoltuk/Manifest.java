/*
 * Holds this package's cloud-to-device message permission name as a string constant.
 */
package com.briralix.maxikoltuk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.briralix.maxikoltuk.permission.C2D_MESSAGE";
    }
}
