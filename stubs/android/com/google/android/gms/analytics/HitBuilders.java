// Stand-in for Google Play services' analytics hit builders: a screen view hit is a map naming
// its hit type.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
