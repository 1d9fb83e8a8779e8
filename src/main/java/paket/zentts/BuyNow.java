/*
 * Sells one in-app product through the Play Billing library and records the purchase on the
 * device. On creation the buy button is hidden and a BillingClient connects; once connected it
 * asks for owned in-app purchases and, only if none come back, loads the details of product
 * Genel.URUN, shows its title, description and price, and reveals the button. A tap launches the
 * billing flow with those cached details, and the outcome arrives in onPurchasesUpdated, which
 * stores the premium flag and token in default shared preferences and acknowledges the purchase.
 * The billing connection is ended when the activity is destroyed.
 */
package paket.zentts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class BuyNow extends Activity implements PurchasesUpdatedListener {

    TextView baslik1,detay1,aciklama;
    Button buy1;
    /**
     * Set on the UI thread only after details for Genel.URUN arrive; buyProduct reads it, and the
     * button that calls buyProduct stays hidden until then.
     */
    ProductDetails mskuDetails;
    Activity activity;
    private BillingClient mBillingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.buynow );

        // A color value of 0 is fully transparent, so the window shows what lies behind the
        // layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        activity=this;
        aciklama = (TextView)findViewById( R.id.aciklama );
        buy1 = (Button) findViewById( R.id.buy1 );
        baslik1=(TextView)findViewById(R.id.baslik1);
        detay1=(TextView)findViewById(R.id.detay1);

        // Hidden until product details are loaded, so a tap cannot start a billing flow without
        // details.
        enableOrDisableButtons(false);
        buy1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyProduct();
            }
        } );

        // This activity is the purchases listener, so the result of launchBillingFlow comes back
        // through onPurchasesUpdated; enablePendingPurchases lets pending purchases be delivered
        // as well.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // startConnection returns at once; every later billing call is made from these callbacks,
        // after the setup result is known.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();

                } else {
                    aciklama.setText( "Please check your google account !" );
                    enableOrDisableButtons(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection hides the button and shows a message; nothing here tries to
                // reconnect.
                enableOrDisableButtons(false);
                aciklama.setText( "Can not connect to payment service" );
            }
        });

    }

    private void queryPurchases() {

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                           // Stays true only for a null or empty list; any returned in-app
                           // purchase, whatever its product or state, shows the owned message and
                           // skips loading the product.
                           boolean gonow=true;
                            if(purchases!=null)
                            for(Purchase pur:purchases) {
                                gonow=false;
                                aciklama.setText( "Uygulamayı satın aldınız !" );
                            }
                            if(gonow)
                                getList();
                        }
                }
        );
    }


    void getList() {
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();

        // Asks for exactly one product, Genel.URUN, as a one-time in-app item.
        skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(Genel.URUN).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(skuList)
                        .build();


        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // check billingResult
                        // process returned productDetailsList
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null ) {
                            // Only the entry whose id equals Genel.URUN is shown; other entries
                            // are ignored.
                            for (final ProductDetails proDetails : productDetailsList) {
                                String sku = proDetails.getProductId();
                                if (Genel.URUN.equals(sku)) {
                                    // Posting through detay1 runs the text changes, the caching of
                                    // the details and the button reveal on that view's UI thread.
                                    detay1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            detay1.setText(proDetails.getDescription());
                                            baslik1.setText(proDetails.getTitle()+" "+proDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                            mskuDetails = proDetails;
                                                                 enableOrDisableButtons(true);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
        );
    }



    private void handlePurchase(Purchase purchases) {
        List<String> products=purchases.getProducts();
        // Purchases that do not include Genel.URUN are ignored.
        if(products.contains(Genel.URUN)) {
            // Only completed purchases are recorded; a purchase in any other state leaves
            // preferences and the screen unchanged.
            if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("premium", true);
                editor.putString("token1", purchases.getPurchaseToken());
                editor.putString("buy1name", purchases.getPackageName());
                // commit writes synchronously, so the premium flag and token are stored before the
                // screen changes.
                editor.commit();

                aciklama.setText(Genel.getString("saleok"));
                buy1.setVisibility(View.GONE);
                // Acknowledgement is sent only for purchases not yet acknowledged; the response
                // listener ignores the result.
                if (!purchases.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchases.getPurchaseToken())
                                    .build();

                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        }
                    };

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
            }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // The loop is the whole body of this if, so the else-if chain is reached for every other
        // case; an OK code with a null list falls through to the last else and shows the
        // unknown-error text with that code.
        if( responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
            for(Purchase purchase:purchases)
                handlePurchase(purchase);

        else if (responseCode== BillingClient.BillingResponseCode.USER_CANCELED) {
        }
        else if (responseCode==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            aciklama.setText(R.string.alreadybuyed);
        } else if (responseCode==BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            aciklama.setText("Item has not been bought ! ");
        } else {
            aciklama.setText("Unknown error. Response code: " + responseCode);
        }
    }

    /**
     * Called with true only after product details are cached, and with false before loading and on
     * connection problems.
     */
    void enableOrDisableButtons(boolean isConnected) {

        if(isConnected)
        buy1.setVisibility(View.VISIBLE);

        else
            buy1.setVisibility(View.GONE);


    }

    /**
     * Relies on mskuDetails being set, which holds because this is reached only from the button
     * shown after details load.
     */
    private void buyProduct() {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();


        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(mskuDetails)
                .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // Returns before the user finishes; the result arrives later in onPurchasesUpdated.
        mBillingClient.launchBillingFlow(activity,billingFlowParams);
    }


    /**
     * Ends the connection only when the client reports ready; otherwise the reference is kept.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

    }

    /**
     * Releases the billing connection so the activity's listener is no longer called.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }
}
