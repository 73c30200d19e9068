/*
 * Holds one custom permission name as a constant inside a nested permission class.
 */
package com.drabevan.screen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.drabevan.screen.permission.C2D_MESSAGE";
    }
}
