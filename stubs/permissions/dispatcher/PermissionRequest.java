// Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionRequest.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
