/*
 * Success means the response is exactly 0. Any other code, including negative local ones such as
 * -1003, counts as a failure.
 */
package com.lanrelio.ron.lanrelio.util;

/**
 * The outcome of an in-app billing call: Google Play's response code (0 is OK) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
