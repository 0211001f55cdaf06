/*
 * Lets a screen ask its host to fetch restaurants for a query and check whether a fetch is still
 * running.
 */
package au.com.melvono.yumtable.library;

import au.com.melvono.yumtable.yumtablesdk.request.RestaurantRequestQuery;

public interface RestaurantListRequestListener {
    public void getRestaurantList(final RestaurantRequestQuery query);

    public boolean isLoading();
}
