// Stand-in for Google Play Billing Library 2.x: SkuDetailsParams, with only the members the app
// calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Its getters are package-private in this stub, unlike the library, where they are public.
 */
public class SkuDetailsParams {
    private List<String> skusList;
    private String skuType;

    List<String> getSkusList() {
        return skusList;
    }

    String getSkuType() {
        return skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skusList;
        private String skuType;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.skusList = skusList;
            params.skuType = skuType;
            return params;
        }
    }
}
