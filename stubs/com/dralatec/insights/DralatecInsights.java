package com.dralatec.insights;

/** Stand-in for the game server's client library: the insights module and its current user insights. */
public class DralatecInsights {
    private static final DralatecInsights INSTANCE = new DralatecInsights();

    private final UserInsights mUserInsights = new UserInsights();

    public static DralatecInsights getInstance() {
        return INSTANCE;
    }

    public UserInsights getUserInsights() {
        return mUserInsights;
    }
}
