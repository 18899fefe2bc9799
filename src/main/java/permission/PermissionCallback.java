package permission;

/**
 * Answer of PermissionRequester.
 */
public interface PermissionCallback {
    /**
     * granted is true when fine location is already held or the user grants it.
     */
    void onResult(boolean granted);
}
