// Stand-in for the User Messaging Platform consent SDK, which no registry here serves (see README):
// the consent check succeeds and asks for no form.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
