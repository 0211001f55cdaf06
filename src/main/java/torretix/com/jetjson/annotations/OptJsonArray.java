package torretix.com.jetjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JetJson: OptJsonArray
 * --
 * When a field has this annotation, the JSONArray found at the
 * path, if present, will be used to populate the annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OptJsonArray {
    /**
     * Slash-separated path to the array; a missing or null value leaves the field untouched.
     */
    String path();
}
