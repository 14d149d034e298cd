/*
 * Constant names of the app's own permissions, nested under permission like Android's generated
 * Manifest class.
 */
package ca.veldevio;

/* Identifier of android manifest*/

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ca.veldevio.permission.C2D_MESSAGE";
        public static final String UA_DATA = "ca.veldevio.permission.UA_DATA";
    }
}
