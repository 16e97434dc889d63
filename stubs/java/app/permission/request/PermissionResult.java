/*
 * Stand-in for RxPermissions' Permission: the permissions asked (their names joined) and whether all were granted.
 */
package app.permission.request;

public class PermissionResult {
    public final String name;
    public final boolean granted;
    /** Whether the system would show the reason for the permission before asking again (asked and refused) */
    public boolean shouldShowRationale;

    public PermissionResult(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
