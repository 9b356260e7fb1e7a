// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.config;

/** Decoder plan settings. No decoder plan is registered here, so the default plan (id 0, the system player) stays. */
public class PlayerConfig {
    public static final int DEFAULT_PLAN_ID = 0;
    private static int defaultPlanId = DEFAULT_PLAN_ID;

    public static int getDefaultPlanId() {
        return defaultPlanId;
    }

    public static void setDefaultPlanId(int planId) {
        defaultPlanId = planId;
    }
}
