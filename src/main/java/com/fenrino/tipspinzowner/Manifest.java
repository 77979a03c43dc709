/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.fenrino.tipspinzowner;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.fenrino.tipspinzowner.permission.C2D_MESSAGE";
    }
}
