/*
 * Maps a wrapped JSONObject onto the annotated fields of a subclass by reflection. After
 * construction, objectify collects every field declared along the class hierarchy and picks a
 * handler by the first matching annotation. Each handler resolves its slash-separated path through
 * getJsonItem, then converts the value and writes it into the field. Nested objects and lists of
 * objects are built through the element class's public constructor taking a JSONObject.
 * getJsonItem reads mCacheMap, which only objectify creates, so path lookups depend on objectify
 * having set it up first.
 */
package torretix.com.jetjson;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torretix.com.jetjson.annotations.JsonArray;
import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.JsonObject;
import torretix.com.jetjson.annotations.OptJsonArray;
import torretix.com.jetjson.annotations.OptJsonField;
import torretix.com.jetjson.annotations.OptJsonObject;

/**
 * JetJson: JetJsonObject
 *     --
 * Base class for encapsulating jsonObjects
 */
public class JetJsonObject {

    /**
     * Root of every path lookup; values written into annotated fields are not copied back into it.
     */
    private JSONObject mJSONObject;

    /**
     * Temporary map for caching path lookups during objectify().
     */
    private HashMap<String, JSONObject> mCacheMap;

    /**
     * Only stores the reference; no field is populated until objectify is called, and mCacheMap
     * stays null until then.
     */
    public JetJsonObject(JSONObject jsonObject) {
        this.mJSONObject = jsonObject;
    }

    /**
     * Transforms the JSONObject that is the basis of the JetJsonObject into a list of class fields.
     * @throws JSONException
     */
    public void objectify() throws JSONException {
        // Must exist before any lookup because getJsonItem reads it for every non-empty path; a
        // new map per call means lookups never see entries from an earlier run.
        mCacheMap = new HashMap<>();
        // The set's iteration order is unspecified, so fields are not processed in declaration
        // order, and an exception from one handler leaves the fields not yet visited unset.
        HashSet<Field> allFields = getAllFields();
        for(Field f : allFields) {
            // Checks run in this order, so a field carrying several annotations is handled only by
            // the first match; fields with none of these five annotations, including this class's
            // own, are skipped.
            if(f.isAnnotationPresent(JsonField.class)) {
                setJsonField(f, mJSONObject);
            } else if (f.isAnnotationPresent(OptJsonField.class)) {
                setOptJsonField(f, mJSONObject);
            } else if (f.isAnnotationPresent(JsonArray.class)) {
                populateJsonArray(f, mJSONObject, false);
            } else if (f.isAnnotationPresent(OptJsonArray.class)) {
                populateJsonArray(f, mJSONObject, true);
            } else if (f.isAnnotationPresent(JsonObject.class)) {
                setJsonObject(f, mJSONObject);
            }
        }
        // Reached only when every handler returns normally; an exception skips the clear, but the
        // next objectify call replaces the map anyway.
        mCacheMap.clear();
    }

    /**
     * Returns the JSON representation of the root object.
     * @return The root object as a JSON string.
     */
    public String getJSON() {
        // Serializes the wrapped object as it was given to the constructor, regardless of what
        // objectify has done.
        return mJSONObject.toString();
    }

    private void setJsonObject(Field field, JSONObject jsonObject) throws JSONException {
        try {
            JsonObject jsonObjectAnnotation = field.getAnnotation(JsonObject.class);
            String path = jsonObjectAnnotation.path();

            // A missing or JSON-null path yields null, which falls to the else branch and becomes
            // an IllegalArgumentException.
            Object object = getJsonItem(jsonObject, path);
            if(object instanceof JSONObject) {
                JSONObject childObject = (JSONObject)object;
                // getConstructor finds only a public constructor taking JSONObject; without one,
                // NoSuchMethodException is printed and the field keeps its value. A field type
                // that is not a JetJsonObject fails the cast with an uncaught ClassCastException.
                Constructor<?> constructor = field.getType().getConstructor(JSONObject.class);
                // The child is only constructed here; this method does not call objectify on it.
                JetJsonObject newInstance = (JetJsonObject)constructor.newInstance(childObject);
                field.setAccessible(true);
                field.set(this, newInstance);
            } else {
                throw new IllegalArgumentException(path+" was not of type JSONObject");
            }

        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private void populateJsonArray(Field field, JSONObject jsonObject, boolean optional)
            throws JSONException {

        String path;
        if(optional) {
            OptJsonArray optJsonArrayAnnotation = field.getAnnotation(OptJsonArray.class);
            path = optJsonArrayAnnotation.path();
        } else {
            JsonArray jsonArrayAnnotation = field.getAnnotation(JsonArray.class);
            path = jsonArrayAnnotation.path();
        }
        // An optional array that is absent or JSON null leaves the field untouched, and a required
        // one fails with JSONException; a value that exists but is not an array is left to the
        // list builders to reject.
        if(getJsonItem(jsonObject, path) == null && optional) {
            return;
        } else if (getJsonItem(jsonObject, path) == null && optional == false) {
            throw new JSONException(path+" was not found");
        }

        // The field must be declared with a concrete element type, such as List<String>; a raw
        // List fails the ParameterizedType cast and a wildcard argument fails the Class cast, both
        // with ClassCastException.
        ParameterizedType pType = (ParameterizedType) field.getGenericType();
        Class<?> t = (Class<?>) pType.getActualTypeArguments()[0];

        try {
            // An element type matched by none of the branches leaves the field unset without any
            // error.
            if (t == String.class) {    // List<String>
                List<String> newList = createStringList(path, jsonObject);
                field.setAccessible(true);
                field.set(this, newList);

            } else if (t == Integer.class) {    // List<Integer>
                List<Integer> newList = createIntegerList(path, jsonObject);
                field.setAccessible(true);
                field.set(this, newList);

            } else if (t == Double.class) {     // List<Double>
                List<Double> newList = createDoubleList(path, jsonObject);
                field.setAccessible(true);
                field.set(this, newList);

            } else if (t == Long.class) {       // List<Long>
                List<Long> newList = createLongList(path, jsonObject);
                field.setAccessible(true);
                field.set(this, newList);

            } else if (t == Boolean.class) {     // List<Boolean>
                List<Boolean> newList = createBooleanList(path, jsonObject);
                field.setAccessible(true);
                field.set(this, newList);

            } else if (JetJsonObject.class.isAssignableFrom(t)) {
                List<JetJsonObject> newList = createObjectifiedList(t, path, jsonObject, optional);
                field.setAccessible(true);
                field.set(this, newList);

            } else if(OptJsonObject.class.isAssignableFrom(t)) {
                List<JetJsonObject> newList = createObjectifiedList(t, path, jsonObject, true);
                field.setAccessible(true);
                field.set(this, newList);
            }
        } catch (IllegalAccessException e) {
            // A refused write is only logged; the field keeps its previous value and objectify
            // continues with the next field.
            Log.e("TEST", "Failed to set list field");
        }
    }

    /**
     * Builds one element per array entry by calling t's public constructor that takes a
     * JSONObject; every entry must be a JSON object, or getJSONObject throws JSONException. When
     * the path holds something other than an array, an optional list comes back empty and a
     * required one throws IllegalArgumentException.
     */
    private List<JetJsonObject> createObjectifiedList(Class<?> t, String path, JSONObject jsonObject, boolean optional) throws JSONException {
        List<JetJsonObject> newList = new ArrayList<>();
        Object untypedObject = getJsonItem(jsonObject, path);
        try {
            if (untypedObject instanceof JSONArray) {
                JSONArray nestedArray = (JSONArray) untypedObject;
                int size = nestedArray.length();
                for (int i = 0; i < size; i++) {
                    // The constructor is looked up for each entry, so a missing constructor only
                    // surfaces when the array has at least one entry; an empty array yields an
                    // empty list.
                    Constructor<?> tempConstructor = t.getConstructor(JSONObject.class);
                    tempConstructor.setAccessible(true);
                    JetJsonObject newInstance = (JetJsonObject) tempConstructor.newInstance(nestedArray.getJSONObject(i));
                    newList.add(newInstance);
                }
            } else if(optional) {
                    return newList;
            } else {
                throw new IllegalArgumentException("Json object was expected");
            }
        } catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e) {
            // A reflection failure returns the entries built before it; for example, a constructor
            // error on the third of five entries returns a list of two.
            return newList;
        }
        return newList;
    }

    /**
     * Each scalar builder resolves the path again and rejects a non-array with
     * IllegalArgumentException. It converts entries with the matching JSONArray getter, which
     * throws JSONException when an entry cannot be converted, so one bad entry fails the whole
     * list.
     */
    private List<String> createStringList(String path, JSONObject jsonObject) throws JSONException {
        List<String> newList = new ArrayList<>();
        Object untypedObject = getJsonItem(jsonObject, path);
        if(untypedObject instanceof JSONArray) {
            JSONArray nestedArray = (JSONArray)untypedObject;
            int size = nestedArray.length();
            for (int i = 0; i < size; i++) {
                newList.add(nestedArray.getString(i));
            }
        } else {
            throw new IllegalArgumentException("Path did not end at an array");
        }
        return newList;
    }

    private List<Integer> createIntegerList(String path, JSONObject jsonObject) throws JSONException {
        List<Integer> newList = new ArrayList<>();
        Object untypedObject = getJsonItem(jsonObject, path);
        if(untypedObject instanceof JSONArray) {
            JSONArray nestedArray = (JSONArray)untypedObject;
            int size = nestedArray.length();
            for (int i = 0; i < size; i++) {
                newList.add(nestedArray.getInt(i));
            }
        } else {
            throw new IllegalArgumentException("Path did not end at an array");
        }
        return newList;
    }
    /**
     * Same flow with getLong, so entries are stored as Long even where the parser read them as
     * Integer.
     */
    private List<Long> createLongList(String path, JSONObject jsonObject) throws JSONException {
        List<Long> newList = new ArrayList<>();
        Object untypedObject = getJsonItem(jsonObject, path);
        if(untypedObject instanceof JSONArray) {
            JSONArray nestedArray = (JSONArray)untypedObject;
            int size = nestedArray.length();
            for (int i = 0; i < size; i++) {
                newList.add(nestedArray.getLong(i));
            }
        } else {
            throw new IllegalArgumentException("Path did not end at an array");
        }
        return newList;
    }
    private List<Double> createDoubleList(String path, JSONObject jsonObject) throws JSONException {
        List<Double> newList = new ArrayList<>();
        Object untypedObject = getJsonItem(jsonObject, path);
        if(untypedObject instanceof JSONArray) {
            JSONArray nestedArray = (JSONArray)untypedObject;
            int size = nestedArray.length();
            for (int i = 0; i < size; i++) {
                newList.add(nestedArray.getDouble(i));
            }
        } else {
            throw new IllegalArgumentException("Path did not end at an array");
        }
        return newList;
    }
    private List<Boolean> createBooleanList(String path, JSONObject jsonObject) throws JSONException {
        List<Boolean> newList = new ArrayList<>();
        Object untypedObject = getJsonItem(jsonObject, path);
        if(untypedObject instanceof JSONArray) {
            JSONArray nestedArray = (JSONArray)untypedObject;
            int size = nestedArray.length();
            for (int i = 0; i < size; i++) {
                newList.add(nestedArray.getBoolean(i));
            }
        } else {
            throw new IllegalArgumentException("Path did not end at an array");
        }
        return newList;
    }

    /**
     * Walks up this object's class hierarchy and returns
     * a full set of all declared fields.
     * @return A hash set full of fields.
     */
    private HashSet<Field> getAllFields() {
        // Walks from the runtime class up through Object, whose getSuperclass returns null and
        // ends the loop, so private fields of every superclass are included.
        HashSet<Field> fieldSet = new HashSet<>();
        Class<?> objectClass = getClass();
        do {
            Field[] declaredFields = objectClass.getDeclaredFields();
            for(int i = 0; i < declaredFields.length; i++) {
                fieldSet.add(declaredFields[i]);
            }
            objectClass = objectClass.getSuperclass();
        } while (objectClass != null);
        return fieldSet;
    }

    /**
     * Handles mapping of a single optional JSON Field value to a Field.
     * @param field The field to set the value of.
     * @param rootObject The object to extract the value from.
     */
    private void setOptJsonField(Field field, JSONObject rootObject) {
        try {
            field.setAccessible(true);
            OptJsonField optJsonFieldAnnotation = field.getAnnotation(OptJsonField.class);
            String jsonField = optJsonFieldAnnotation.field();
            String path = optJsonFieldAnnotation.path();

            Object object = getJsonItem(rootObject, path);

            // A missing container or key, a JSON null, or a container that is not an object all
            // leave the field unchanged; the path walk's IllegalStateException and a type mismatch
            // in field.set still escape.
            if(object instanceof JSONObject && !((JSONObject)object).isNull(jsonField)) {
                Object value = ((JSONObject) object).get(jsonField);
                field.set(this, value);
            }
        } catch (IllegalAccessException e) {
            Log.e("TEST", "Failed to set field");
            e.printStackTrace();
        } catch (JSONException e) {
            // Any JSONException is swallowed, so an optional field cannot abort objectify this
            // way.
            return;
        }
    }

    private void setJsonField(Field field, JSONObject rootObject) throws JSONException {
        try {
            field.setAccessible(true);
            JsonField jsonFieldAnnotation = field.getAnnotation(JsonField.class);
            String jsonField = jsonFieldAnnotation.field();
            String path = jsonFieldAnnotation.path();

            Object object = getJsonItem(rootObject, path);

            // The container is mandatory: a missing path gives null here and raises
            // IllegalStateException.
            if(object instanceof JSONObject) {
                // A missing or JSON-null key returns silently and leaves the field at its current
                // value.
                if(!((JSONObject) object).isNull(jsonField)) {
                    Object value =((JSONObject) object).get(jsonField);
                    // Field.set will not convert a boxed Integer into a Long-typed field, and
                    // whole numbers within int range may arrive as Integer; for example, {"id":
                    // 42} yields Integer 42, stored as Long 42L. Other type mismatches reach
                    // field.set and throw IllegalArgumentException.
                    if(field.getType() == Long.class && value.getClass() == Integer.class) {
                        field.set(this, Long.valueOf((Integer)value));
                    } else {
                        field.set(this, value);
                    }
                } else {
                    return;
                }
            } else {
                throw new IllegalStateException("JSONField must be extracted from a JSONObject");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a slash-separated path one key at a time from rootObject; for example, "a/b" on
     * {"a":{"b":[1]}} returns the array [1]. A missing key or JSON null at any step yields null.
     * Every step before the last must land on a JSONObject, so "a/b/c" here throws
     * IllegalStateException, while the final value may be of any type.
     */
    private Object getJsonItem(JSONObject rootObject, String path) throws JSONException {
        // An empty path refers to the root object
        if(path.length() == 0) {
            return rootObject;
        }

        // A non-empty path reaches this lookup, so mCacheMap must already have been created by
        // objectify; a hit returns the stored value without walking the path.
        Object object = mCacheMap.get(path);
        if(object != null) {
            return object;
        } else {
            // String.split drops trailing empty segments, so "a/" walks only "a", while "a//b"
            // looks up an empty key between the two.
            String[] split = path.split("/");
            object = rootObject;
            for(String str : split) {
                if(object == null) {
                    return null;
                }
                if(!(object instanceof JSONObject)) {
                    throw new IllegalStateException("Path can only end in an array item");
                }

                // isNull is true for both an absent key and JSON null, so either becomes Java
                // null, which the next step returns.
                object = ((JSONObject)object).isNull(str) ?  null : ((JSONObject)object).opt(str);
            }
            return object;
        }
    }
}
