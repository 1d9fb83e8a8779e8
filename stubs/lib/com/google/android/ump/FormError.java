// Stand-in for the User Messaging Platform consent SDK, which no registry here serves (see README):
// the consent check succeeds and asks for no form.
package com.google.android.ump;

public class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
