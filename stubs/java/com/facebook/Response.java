/*
 * Stand-in for the Facebook SDK 3 Response (sign-in service, not rebuilt here).
 */
package com.facebook;

public class Response {
    private final FacebookException error;

    Response(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Response{error=" + error + "}";
    }
}
