/*
 * Stand-in for RxPermissions' Permission: one permission and whether it was granted.
 */
package app.permission.request;

public class PermissionResult {
    public final String name;
    public final boolean granted;

    public PermissionResult(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
