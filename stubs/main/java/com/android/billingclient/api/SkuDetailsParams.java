// Stand-in for Play Billing 3's SkuDetailsParams: the SKU type and the SKUs to query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private String mSkuType;
    private List<String> mSkusList;

    public String getSkuType() { return mSkuType; }

    public List<String> getSkusList() { return mSkusList; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setType(String type) { mParams.mSkuType = type; return this; }

        public Builder setSkusList(List<String> skusList) { mParams.mSkusList = new ArrayList<String>(skusList); return this; }

        /**
         * Builds with no checks, unlike Play Billing, which throws IllegalArgumentException when
         * the type or SKU list is unset.
         */
        public SkuDetailsParams build() { return mParams; }
    }
}
