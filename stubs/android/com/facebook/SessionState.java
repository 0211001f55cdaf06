// Stand-in for the Facebook SDK's session state: a stand-in session is either just created or
// opened.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
