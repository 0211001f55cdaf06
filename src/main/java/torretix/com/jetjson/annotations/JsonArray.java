package torretix.com.jetjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JetJson: JsonArray
 * --
 * When a field has this annotation, the JSONArray found at the
 * path will be used to populate the annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonArray {
    /**
     * Slash-separated path from the root object to the array; missing or null values throw
     * JSONException.
     */
    String path();
}
