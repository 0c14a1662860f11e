// Stand-in for Google Mobile Ads, which is not rebuilt: an ad request that only holds the
// test devices it was built with.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequest {

    private final List<String> mTestDevices;

    private AdRequest(Builder builder) {
        mTestDevices = Collections.unmodifiableList(new ArrayList<>(builder.mTestDevices));
    }

    public List<String> getTestDevices() {
        return mTestDevices;
    }

    public static class Builder {

        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
