// Stand-in for Google Play services' analytics logger: it writes nothing of its own, so the log
// level changes nothing.
package com.google.android.gms.analytics;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    public void setLogLevel(int level) {
    }
}
