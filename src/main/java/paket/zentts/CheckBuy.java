/*
 * Checks at startup whether product Genel.URUN is owned and keeps the stored premium flag in step.
 * run() connects a BillingClient and, on a successful setup, queries owned in-app purchases. A
 * purchase of the product writes the premium flag, token and package name to default shared
 * preferences unless Genel.mPremium is already set; an OK answer without the product clears the
 * flag through Genel.saveShared, but only when Genel.mPremium is set. Updates delivered to
 * onPurchasesUpdated are not acted on.
 */
package paket.zentts;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

public class CheckBuy implements PurchasesUpdatedListener {

    private BillingClient mBillingClient;
    /**
     * Set by handlePurchase while the query response is processed and read right after, in the
     * same callback.
     */
    private boolean bought = false;

    void run(Activity activity)
    {
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only a successful setup queries purchases; a failed setup or disconnect
                    // leaves the stored premium state as it is.
                    checkit();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }



    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The loop body is empty, so updated purchases have no effect here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK&& purchases != null) {
            for (Purchase purchase : purchases) {
            }
        }

    }

    void checkit() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if(purchases!=null)
                        for(Purchase pur:purchases)
                            handlePurchase(pur);
                        // A store that answers with no purchase of the product leaves the app unpaid.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !bought)
                            izinyok();
                    }
                }
        );
        destroy();
    }

    private void handlePurchase(Purchase purchases) {
        List<String> products=purchases.getProducts();
        // Purchases of other products neither set bought nor touch preferences.
        if(products.contains(Genel.URUN)) {
            bought = true;
            izinvar(purchases);
        }
    }

    void izinvar(Purchase purchase) {
        // When already premium nothing is rewritten, so the stored token stays as it was.
        if(Genel.mPremium)
            return;
        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putBoolean("premium", true);
        editor.putString("token1", purchase.getPurchaseToken());
        editor.putString("buy1name",purchase.getPackageName() );
        editor.commit();
       }


    void izinyok() {
        // Clears the flag only when it is currently set, so a non-premium state is not written
        // again.
        if(!Genel.mPremium)
            return;
        Genel.saveShared("premium",false);
     }


    /**
     * Ends the connection only when the client reports ready, then drops the reference.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

    }
}
