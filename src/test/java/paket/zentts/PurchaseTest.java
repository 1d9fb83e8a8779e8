/*
 * Exercises the buy screen, ad loading and the consent path by building Robolectric activities,
 * with the billing client's offered product and purchase permission set before ttsMain starts.
 * Each test checks results through visible views and the "premium" flag in default shared
 * preferences. Calling start again runs the launch path once more, so a test can check what the
 * app keeps or clears from the store's purchase list at startup.
 */
package paket.zentts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Purchase, ads and consent through the stand-ins: J18 and J19. */
public class PurchaseTest extends AppTest {

    /**
     * Picks the buy entry in the drawer, then builds BuyNow from the intent ttsMain started for a
     * result, so the screen gets the same extras the app passes; idle is called so queued work has
     * run before the caller reads the views.
     */
    private BuyNow openBuy(ttsMain main) {
        drawer(main, R.id.buynow);
        BuyNow buy = Robolectric.buildActivity(BuyNow.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return buy;
    }

    /**
     * Reads the stored purchase flag; false when the key was never written.
     */
    private boolean premium() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("premium", false);
    }

    @Test
    public void anUnpaidStoreOffersNoBuyButtonAndTheAppStaysUnpaid() {
        ttsMain main = start();
        BuyNow buy = openBuy(main);
        // With no product offered, the buy button stays hidden, premium stays false and the drawer
        // keeps its buy entry.
        assertEquals(View.GONE, buy.findViewById(R.id.buy1).getVisibility());
        assertFalse(premium());
        assertTrue(main.nav_Menu.findItem(R.id.buynow).isVisible());
    }

    @Test
    public void anOfferedProductIsBoughtAcknowledgedAndKeptAtTheNextStart() {
        // The product is offered and purchases allowed before start, so ttsMain and BuyNow both
        // see them when they query the store.
        BillingClient.offerProduct(Genel.URUN, "Premium", "No ads.", "2.99 EUR");
        BillingClient.allowPurchases();
        ttsMain main = start();
        BuyNow buy = openBuy(main);
        assertEquals("Premium 2.99 EUR", ((TextView) buy.findViewById(R.id.baslik1)).getText().toString());
        assertEquals("No ads.", ((TextView) buy.findViewById(R.id.detay1)).getText().toString());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.buy1).getVisibility());

        // One click must set the stored flag and show the sale message; the purchase is then
        // checked through a new client's query, whose callback must run before queryPurchasesAsync
        // returns, since the array is read right after it.
        buy.findViewById(R.id.buy1).performClick();
        assertTrue(premium());
        assertEquals(app.getString(R.string.saleok), ((TextView) buy.findViewById(R.id.aciklama)).getText().toString());
        boolean[] acknowledged = {false};
        BillingClient.newBuilder(app).setListener((r, p) -> { }).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> acknowledged[0] = purchases.get(0).isAcknowledged());
        assertTrue(acknowledged[0]);

        // A second start must keep premium true while the purchase is still in the store.
        start();
        assertTrue(premium());
    }

    @Test
    public void unpaidLoadsAdsThatNeverComeAndCountsModeSwitches() {
        ttsMain main = start();
        // Unpaid, an ad view is created, yet the ad container has no children because no ad is
        // delivered.
        assertNotNull(ReflectionHelpers.getField(main, "adView"));
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.reklam)).getChildCount());
        Spinner mode = main.findViewById(R.id.modul);
        // Switches to mode 1, back to 0, then to 1 again; the stored "reklam" count is expected to
        // read 1, 2, then 0, so it wraps after three switches.
        int[] positions = {1, 0, 1};
        for (int i = 0; i < 3; i++) {
            openDrawer(main);
            touch(mode, 10, 10, 50);
            popupItem(positions[i]);
            assertEquals(positions[i], main.modulTip);
            assertEquals((i + 1) % 3, PreferenceManager.getDefaultSharedPreferences(app).getInt("reklam", -1));
        }
    }

    @Test
    public void premiumHidesBuyAsksNoAdRunsConsentAndEndsWhenTheStoreHasNoPurchase() {
        BillingClient.offerProduct(Genel.URUN, "Premium", "No ads.", "2.99 EUR");
        BillingClient.allowPurchases();
        // Buying once in a first run sets premium for the next start.
        openBuy(start()).findViewById(R.id.buy1).performClick();

        ttsMain main = start();
        // Premium hides the buy entry and creates no ad view, while consentInformation is still
        // set up.
        assertFalse(main.nav_Menu.findItem(R.id.buynow).isVisible());
        assertNull(ReflectionHelpers.getField(main, "adView"));
        assertNotNull(ReflectionHelpers.getField(main, "consentInformation"));

        // After reset the store holds no purchase, so the next start turns premium off.
        BillingClient.reset();
        start();
        assertFalse(premium());
    }
}
