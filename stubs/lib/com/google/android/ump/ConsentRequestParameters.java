// Stand-in for the User Messaging Platform consent SDK, which no registry here serves (see README):
// the consent check succeeds and asks for no form.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
