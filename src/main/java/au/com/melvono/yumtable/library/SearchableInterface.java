/*
 * Callbacks for a search screen: one delivers a new list of restaurants, and the other reports
 * that the restaurant query has changed.
 */
package au.com.melvono.yumtable.library;

import au.com.melvono.yumtable.yumtablesdk.models.RestaurantModel;
import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

import java.util.List;

public interface SearchableInterface {
    public void onNewDataAvailable(final List<RestaurantModel> restaurantModelList);

    public void onDataQueryUpdated(final RestaurantRequestQuery query);
}
