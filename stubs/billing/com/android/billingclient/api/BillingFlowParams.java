// Stand-in for Google Play Billing, used because the real library is not available here.
// It takes no payment: every purchase is answered unpaid (USER_CANCELED); only a test can
// record a paid purchase, through StandInStore.
package com.android.billingclient.api;

import java.util.List;

/** What BillingClient.launchBillingFlow should offer to buy; no payment is taken, so nothing is kept. */
public final class BillingFlowParams {
    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean hasProducts;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            hasProducts = productDetailsParamsList != null && !productDetailsParamsList.isEmpty();
            return this;
        }

        public BillingFlowParams build() {
            if (!hasProducts)
                throw new IllegalArgumentException("product details list must not be empty");
            return new BillingFlowParams();
        }
    }

    /** One product to buy. */
    public static final class ProductDetailsParams {
        private ProductDetailsParams() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean hasProduct;

            public Builder setProductDetails(ProductDetails productDetails) {
                hasProduct = productDetails != null;
                return this;
            }

            public ProductDetailsParams build() {
                if (!hasProduct)
                    throw new IllegalArgumentException("product details must be set");
                return new ProductDetailsParams();
            }
        }
    }
}
