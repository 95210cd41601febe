/*
 * Holds one permission name as a string constant.
 */
package ir.zensalio.profile;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.instadwld.permission.C2D_MESSAGE";
    }
}
