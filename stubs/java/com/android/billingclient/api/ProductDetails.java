// Stand-in for Play Billing's ProductDetails: one product as BillingClient.queryProductDetailsAsync returns it.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;

    ProductDetails(String productId, OneTimePurchaseOfferDetails oneTimeOffer) {
        this.productId = productId;
        this.oneTimeOffer = oneTimeOffer;
    }

    public String getProductId() {
        return productId;
    }

    /** The price of a one-time product; null for a product that has none. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
