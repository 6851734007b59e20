// Stand-in for PermissionsDispatcher's @RuntimePermissions (no annotation processor runs here: the
// project's *PermissionsDispatcher.kt files are written by hand). Marks a class that asks for permissions.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
