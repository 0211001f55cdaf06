package torretix.com.jetjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JetJson: OptJsonField
 * --
 * When a field has this annotation, the given field of the JSONObject found at the
 * path, if present, will be assigned to the annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OptJsonField {
    /**
     * Key read inside the object at path; missing, null or unreadable values leave the field
     * untouched.
     */
    String field();
    String path() default "";
}
