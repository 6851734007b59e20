// Stand-in for PermissionsDispatcher's @NeedsPermission: names the permissions a method needs; the
// hand-written *PermissionsDispatcher.kt files do the checking.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike the library's annotation, this stub has no maxSdkVersion element.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
