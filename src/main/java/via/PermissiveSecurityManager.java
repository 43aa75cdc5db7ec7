package via;

import java.security.Permission;

// permits all operations
final class PermissiveSecurityManager extends SecurityManager {
    // allow everything.
    @Override
    public final void checkPermission(Permission perm) {
    }
}
