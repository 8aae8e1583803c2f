/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code that needs it.
 */
package telvalor.blogto;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="telvalor.blogto.permission.C2D_MESSAGE";
    }
}
