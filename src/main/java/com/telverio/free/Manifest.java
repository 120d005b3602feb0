/*
 * Holds a custom permission name as a string constant that other code can reference.
 */
package com.telverio.free;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.mdd.guard.antivirus.free.permission.C2D_MESSAGE";
    }
}
