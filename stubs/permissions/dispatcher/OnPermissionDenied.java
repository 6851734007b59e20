// Stand-in for PermissionsDispatcher's @OnPermissionDenied: marks the method run when the named
// permissions are refused; the hand-written *PermissionsDispatcher.kt files call it.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    String[] value();
}
