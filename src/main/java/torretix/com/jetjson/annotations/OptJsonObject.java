/*
 * Runtime annotation for fields that carries a single path, with the same shape as JsonObject.
 */
package torretix.com.jetjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OptJsonObject {
    String path();
}
