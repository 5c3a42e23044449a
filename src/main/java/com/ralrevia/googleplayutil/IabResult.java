package com.ralrevia.googleplayutil;

/** The outcome of a billing operation: a response code of the billing service and its message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
