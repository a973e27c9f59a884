/*
 * Holds this package's custom permission names as string constants in a nested permission class.
 */
package com.obvenor.get2.passenger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obvenor.get2.passenger.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.obvenor.get2.passenger.permission.MAPS_RECEIVE";
    }
}
