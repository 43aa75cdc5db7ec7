package via;

import java.security.Permission;

/**
 * Security manager that permits every operation
 */
final class PermissiveSecurityManager2 extends SecurityManager {
    /**
     * Every permission check returns without throwing.
     */
    @Override
    public void checkPermission(Permission perm) {
        // allow anything.
    }
}
