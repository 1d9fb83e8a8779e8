/*
 * Holds the interstitial and banner ad unit id strings as constants.
 */
package paket.zentts;

public class Constants {

    //inter on screen
    public static final String FA_INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    //banner
    public static final String FA_BANNER = "YOUR_BANNER_AD_UNIT_ID";
}
