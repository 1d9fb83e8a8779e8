// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README): it serves no ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
