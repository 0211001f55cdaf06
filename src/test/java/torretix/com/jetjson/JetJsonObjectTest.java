/*
 * Robolectric tests of JetJsonObject's annotation mapping, where each model passes its JSONObject
 * to super and then calls objectify to fill the annotated fields. Sample mixes required and
 * optional fields, a nested path, a nested model and two arrays. The tests check a full document
 * and one that is missing a required array.
 */
package torretix.com.jetjson;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import torretix.com.jetjson.annotations.JsonArray;
import torretix.com.jetjson.annotations.JsonField;
import torretix.com.jetjson.annotations.JsonObject;
import torretix.com.jetjson.annotations.OptJsonArray;
import torretix.com.jetjson.annotations.OptJsonField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class JetJsonObjectTest {

    public static class Item extends JetJsonObject {
        @JsonField(field = "Name")
        String mName;

        public Item(JSONObject json) throws JSONException {
            super(json);
            objectify();
        }
    }

    public static class Sample extends JetJsonObject {
        @JsonField(field = "Id")
        Long mId;
        @OptJsonField(field = "Note")
        String mNote = "none";
        /**
         * The path walks nested objects, so this reads Address, then Suburb, then its Postcode
         * key.
         */
        @JsonField(field = "Postcode", path = "Address/Suburb")
        String mPostcode;
        @JsonObject(path = "Owner")
        Item mOwner;
        @JsonArray(path = "Items")
        List<Item> mItems;
        @OptJsonArray(path = "Tags")
        List<String> mTags;

        public Sample(JSONObject json) throws JSONException {
            super(json);
            // objectify is called here rather than inside super because Java runs field
            // initializers, such as mNote's default, only after the super constructor returns, so
            // they would overwrite values mapped there.
            objectify();
        }
    }

    @Test
    public void mapsFieldsNestedPathsAndListsOfModels() throws Exception {
        // Note and Tags are left out to show that optional members keep their initial values,
        // "none" and null.
        Sample sample = new Sample(new JSONObject("{\"Id\": 42, \"Address\": {\"Suburb\": {\"Postcode\": \"2000\"}},"
                + " \"Owner\": {\"Name\": \"Ann\"}, \"Items\": [{\"Name\": \"a\"}, {\"Name\": \"b\"}]}"));

        assertEquals(Long.valueOf(42), sample.mId);
        assertEquals("none", sample.mNote);
        assertEquals("2000", sample.mPostcode);
        assertEquals("Ann", sample.mOwner.mName);
        assertEquals(2, sample.mItems.size());
        assertEquals("b", sample.mItems.get(1).mName);
        assertNull(sample.mTags);
    }

    @Test
    public void missingRequiredArrayFails() throws Exception {
        try {
            // Items is absent, and the error message names the missing path.
            new Sample(new JSONObject("{\"Id\": 1, \"Owner\": {\"Name\": \"Ann\"}}"));
            fail("a missing required array must fail");
        } catch (JSONException expected) {
            assertEquals("Items was not found", expected.getMessage());
        }
    }
}
