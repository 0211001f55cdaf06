package torretix.com.jetjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JetJson: JsonObject
 * ----
 * Place this annotation on field that represents a JSONObject that will
 * be objectified and stored for use in the field that this annotation
 * has been applied to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonObject {
    /**
     * Slash-separated path to a JSONObject; the field type needs a public constructor taking
     * JSONObject.
     */
    String path();
}
