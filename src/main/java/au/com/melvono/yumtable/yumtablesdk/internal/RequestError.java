/*
 * Carries the id of a failed request and a message for display; the message stays null until
 * setErrorMessage is called.
 */
package au.com.melvono.yumtable.yumtablesdk.internal;

public class RequestError {
    private String mId;
    private String mErrorMessage;
    private Exception mInnerError;

    public RequestError(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
