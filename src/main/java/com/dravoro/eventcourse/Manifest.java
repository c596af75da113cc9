/*
 * Holds one permission-name string constant in a nested permission class.
 */
package com.dravoro.eventcourse;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravoro.promclassic.permission.C2D_MESSAGE";
    }
}
