// Stand-in for UMP's FormError: the error the consent stand-ins report when they have no form to show.
package com.google.android.ump;

/**
 * A consent form or consent update error.
 */
public class FormError {
    /** Error codes, as in the real SDK. */
    public @interface ErrorCode {
        int INTERNAL_ERROR = 1;
        int INVALID_OPERATION = 3;
    }

    private final int errorCode;
    private final String errorMessage;

    public FormError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
