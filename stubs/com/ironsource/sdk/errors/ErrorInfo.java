// Stand-in for the IronSource SDK (not served by Maven Central): the error a CacheEntryListener
// receives when a cached page fails to load.
package com.ironsource.sdk.errors;

public class ErrorInfo {

    private final String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
