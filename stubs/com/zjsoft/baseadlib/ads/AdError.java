// Stand-in for the ad SDK's ad error (the ad SDK is not rebuilt).
package com.zjsoft.baseadlib.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
