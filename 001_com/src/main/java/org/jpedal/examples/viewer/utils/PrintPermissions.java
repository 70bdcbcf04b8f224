package org.jpedal.examples.viewer.utils;

/**
 * whether this program may send print jobs
 */
public class PrintPermissions {

    /** true where the security manager refuses print jobs */
    @SuppressWarnings("removal")
    public static boolean isRestricted() {
        // With no security manager installed, printing is never restricted.
        final SecurityManager security = System.getSecurityManager();
        if (security != null) {
            try {
                // Returns normally where printing is allowed; only a SecurityException counts as a
                // refusal.
                security.checkPrintJobAccess();
            } catch (final SecurityException e) {
                return true;
            }
        }
        return false;
    }
}
