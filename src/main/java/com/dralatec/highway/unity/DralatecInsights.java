/*
 * Returns the insights singleton's user insights serialized as one JSON string.
 */
package com.dralatec.highway.unity;

public class DralatecInsights {

    public static String getUserInsights() {
        return com.dralatec.insights.DralatecInsights.getInstance().getUserInsights().toJSONObject().toString();
    }
}
