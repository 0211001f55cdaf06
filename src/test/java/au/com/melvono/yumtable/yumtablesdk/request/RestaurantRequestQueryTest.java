/*
 * Robolectric tests that write a RestaurantRequestQuery into an Android Parcel and read it back,
 * checking that the values set beforehand survive the round trip. Each test writes with
 * writeParcelable, rewinds the parcel, then reads with the class's own class loader so that the
 * Parcelable creator can be found.
 */
package au.com.melvono.yumtable.yumtablesdk.request;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestaurantRequestQueryTest {

    @Test
    public void survivesAParcelWithItsChangedSuggestion() {
        Context context = RuntimeEnvironment.getApplication();
        RestaurantRequestQuery query = new RestaurantRequestQuery(context);
        Location location = new Location("");
        location.setLatitude(-33.87);
        location.setLongitude(151.21);
        query.setLocation(location);
        // The suburb is set through the suggestion model but read back from the copy through
        // getSuburb and hasSuburb.
        query.getSuggestionModel().setSuburb("Surry Hills");
        query.setMealTime(RestaurantModel.BookingTime.Lunch);
        query.setNumberOfPeople(4);
        // Picks the second declared sort option, and the copy is compared with the original rather
        // than with a named value.
        query.setSortOption(RestaurantRequestQuery.SearchSortOption.values()[1]);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(query, 0);
        // Writing leaves the position at the end of the data, so without rewinding the read would
        // start past it.
        parcel.setDataPosition(0);
        RestaurantRequestQuery copy = parcel.readParcelable(RestaurantRequestQuery.class.getClassLoader());

        assertEquals("Surry Hills", copy.getSuburb());
        assertTrue(copy.hasSuburb(context));
        assertEquals(RestaurantModel.BookingTime.Lunch, copy.getMealTime());
        assertEquals(4, copy.getNumberOfPeople());
        assertEquals(query.getSortOption(), copy.getSortOption());
        assertEquals(-33.87, copy.getLocation().getLatitude(), 1e-9);
        // The booking date is never set here, so the copy must format the same date as the
        // original.
        assertEquals(query.getDateOfBookingInServerRequiredFormat(), copy.getDateOfBookingInServerRequiredFormat());
    }

    @Test
    public void aNewQueryWithoutALocationSurvivesAParcel() {
        RestaurantRequestQuery query = new RestaurantRequestQuery(RuntimeEnvironment.getApplication());
        query.setNumberOfPeople(3);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(query, 0);
        parcel.setDataPosition(0);
        RestaurantRequestQuery copy = parcel.readParcelable(RestaurantRequestQuery.class.getClassLoader());
        // setLocation is never called in this test, so an absent location must be written and read
        // back as null.
        assertNull(copy.getLocation());
        assertEquals(3, copy.getNumberOfPeople());
    }
}
