/*
 * Callback pair; both methods carry the id returned when the request started.
 */
package au.com.melvono.yumtable.yumtablesdk.internal;

public interface RequestResultListener<T> {
    void onSuccess(String id, T result);

    void onFailed(RequestError error);
}
