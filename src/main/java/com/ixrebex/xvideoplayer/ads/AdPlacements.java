/*
 * Three identical placement lists, which AdShuffleManager joins with commas for the main, splash
 * and list fields of its request.
 */
package com.ixrebex.xvideoplayer.ads;

public class AdPlacements {
    public final static String[] placementsMain={"ADMOB_HIGH","ADMOB_MID","ADMOB_DEF", "FACEBOOK"};
    public final static String[] placementsSplash = {"ADMOB_HIGH","ADMOB_MID","ADMOB_DEF", "FACEBOOK"};
    public final static String[] placementsList = {"ADMOB_HIGH","ADMOB_MID","ADMOB_DEF", "FACEBOOK"};

    public final static String LOG_TAG="a";
}
