// Stand-in for the IronSource mediation SDK (not served by Maven Central): the error handed to an
// InterstitialListener when a load or a show fails.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final String errorMessage;

    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
