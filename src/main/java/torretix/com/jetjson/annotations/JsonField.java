package torretix.com.jetjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JetJson: JsonField
 * --
 * When the annotated field has this annotation, the JSONObject found at the
 * path will be searched for the given field. The resulting object will be assigned
 * to this field in its entirety.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    /**
     * Key read inside the object found at path; the empty default path means the root object
     * itself.
     */
    String field();
    String path() default "";
}
