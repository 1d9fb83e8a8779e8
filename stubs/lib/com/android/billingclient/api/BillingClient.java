// Stand-in for Google Play Billing, which no registry here serves (see README): the store answers unpaid.
// The connection succeeds; there are no products and no purchases. Only a test's own call to
// offerProduct or allowPurchases changes that; a purchase then reaches the listeners as the real
// client hands it over: purchased and not yet acknowledged.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean purchasesAllowed = false;

    /** For a test's own call only: the store offers this product. */
    public static void offerProduct(String productId, String title, String description, String price) {
        products.add(new ProductDetails(productId, title, description, price));
    }

    /** For a test's own call only: billing flows go through as purchases. */
    public static void allowPurchases() {
        purchasesAllowed = true;
    }

    /** For a test's own call only: back to a store that answers unpaid. */
    public static void reset() {
        products.clear();
        purchases.clear();
        purchasesAllowed = false;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.products)
            for (ProductDetails offered : products)
                if (offered.getProductId().equals(wanted.productId)) found.add(offered);
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!purchasesAllowed) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return new BillingResult(BillingResponseCode.USER_CANCELED);
        }
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.products)
            bought.add(new Purchase(p.productDetails.getProductId(), "token-" + (purchases.size() + bought.size() + 1), context.getPackageName()));
        purchases.addAll(bought);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase p : purchases)
            if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }
}
