// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README): it serves no ad.
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public int getCode() {
        return ERROR_CODE_NO_FILL;
    }

    public String getMessage() {
        return "No ad to show.";
    }
}
