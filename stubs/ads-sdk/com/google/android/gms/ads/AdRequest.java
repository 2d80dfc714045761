// Stand-in for the ads SDK's AdRequest (the real SDK is not served): an empty request.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code a load reports when there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
