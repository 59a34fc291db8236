/*
 * Presents the premium upgrade screen: a carousel of feature cards, plus monthly, yearly and
 * lifetime prices loaded from the billing library. In onCreate the Checkout is started, a purchase
 * flow is registered with PurchaseListener, and an inventory request is sent whose answer reaches
 * InventoryCallback. If any of the three products is already owned, the screen closes at once.
 * Otherwise it fills in prices and only then wires the purchase buttons. A successful purchase
 * sets the static Utility.PREMIUM_PURCHASE flag that other screens read, and onActivityResult must
 * forward results to Checkout for that success callback to fire.
 */
package com.ixsafen.telegramstickermaker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixsafen.telegramstickermaker.utils.Utility;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.jama.carouselview.enums.IndicatorAnimationType;
import com.jama.carouselview.enums.OffsetType;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class PurchaseActivity extends AppCompatActivity{

    /**
     * Final, so it is assigned in the instance initializer at the bottom of the class. It is
     * started in onCreate and stopped in onDestroy.
     */
    private final ActivityCheckout mCheckout;
    TextView monthlyPriceTv;
    TextView yearlyPriceTv;
    TextView lifetimePriceTv;
    TextView trialInfoTv;
    /**
     * Parallel to the texts array in setupCarousel: page i shows images[i] with texts[i]. The page
     * count comes from this array's length, so both arrays must keep the same length and order.
     */
    private final int[] images = new int[]{
    R.drawable.ic_list,
    R.drawable.ic_crown,
    R.drawable.ic_font_rep,
    R.drawable.ic_remove_ads,
    R.drawable.ic_undraw_time,
    R.drawable.ic_undraw_new
    };
    private Inventory mInventory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        monthlyPriceTv = findViewById(R.id.monthly_price_tv);
        yearlyPriceTv = findViewById(R.id.yearly_price_tv);
        lifetimePriceTv = findViewById(R.id.lifetime_price_tv);
        trialInfoTv = findViewById(R.id.trial_detail_tv);

        setupCarousel();

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.restore_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // recreate() runs onCreate again, which reloads all purchases; if one is found,
                // InventoryCallback closes the screen, so this acts as a restore.
                recreate();
            }
        });

        // Checkout is started before the purchase flow and inventory are made from it.
        // PurchaseListener then receives the results that onActivityResult forwards.
        mCheckout.start();
        mCheckout.createPurchaseFlow(new PurchaseListener());

        mInventory = mCheckout.makeInventory();
        // Loads the user's purchases and SKU details for two subscription ids and one in-app id,
        // and hands the result to InventoryCallback.onLoaded.
        mInventory.load(Inventory.Request.create()
                .loadAllPurchases()
                .loadSkus(ProductTypes.SUBSCRIPTION,Utility.SKU_PRO_SUB_MONTHLY)
                .loadSkus(ProductTypes.SUBSCRIPTION,Utility.SKU_PRO_SUB_YEARLY)
                .loadSkus(ProductTypes.IN_APP,Utility.SKU_PRO_IN_APP)
        , new InventoryCallback());

    }

    private void setupCarousel(){
        String[] texts = new String[]{
                getString(R.string.unlock_all_features),
                getString(R.string.unlock_premium_emoji),
                getString(R.string.unlock_premium_fonts),
                getString(R.string.remove_ads_exit_dialog),
                getString(R.string.instant_export),
                getString(R.string.access_new_features)
        };

        CarouselView carouselView = findViewById(R.id.carousel_view);
        carouselView.setSize(images.length);
        carouselView.setResource(R.layout.carousel_item);
        carouselView.setIndicatorAnimationType(IndicatorAnimationType.THIN_WORM);
        carouselView.setCarouselOffset(OffsetType.CENTER);
        carouselView.setCarouselViewListener(new CarouselViewListener(){
            @Override
            public void onBindView(View view, int i) {
                ImageView imageView = view.findViewById(R.id.image_view);
                imageView.setImageDrawable(ContextCompat.getDrawable(PurchaseActivity.this, images[i]));

                TextView textView = view.findViewById(R.id.title_tv);
                textView.setText(texts[i]);
            }
        });
        carouselView.show();
    }

    private class InventoryCallback implements Inventory.Callback{
        @Override public void onLoaded(Inventory.Products products) {
            // True when any one of the three products is owned; for example, only the lifetime
            // in-app purchase gives false | false | true = true.
            boolean purchased = (products.get(ProductTypes.SUBSCRIPTION).isPurchased(Utility.SKU_PRO_SUB_MONTHLY)) |
                    (products.get(ProductTypes.SUBSCRIPTION).isPurchased(Utility.SKU_PRO_SUB_YEARLY)) |
                    (products.get(ProductTypes.IN_APP).isPurchased(Utility.SKU_PRO_IN_APP));

            // An owner leaves right away, so the prices and purchase buttons below are never set
            // up.
            if (purchased){
                Toast.makeText(PurchaseActivity.this, getString(R.string.subscription_successful), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

           Sku yearly = products.get(ProductTypes.SUBSCRIPTION).getSku(Utility.SKU_PRO_SUB_YEARLY);

            // If the store returned no details for this SKU, the price stays null and the TextView
            // is given null.
            String yearlyPrice = null;
             if (yearly != null) {
                 yearlyPrice = yearly.price;
             }
            yearlyPriceTv.setText(yearlyPrice);
            trialInfoTv.setText(getString(R.string.three_days_trial_then) + yearlyPrice + getString(R.string.per_year));

            Sku monthly = products.get(ProductTypes.SUBSCRIPTION).getSku(Utility.SKU_PRO_SUB_MONTHLY);
            String monthlyPrice = null;
            if (monthly != null) {
                monthlyPrice = monthly.price;
            }
            monthlyPriceTv.setText(monthlyPrice);

            Sku lifetime = products.get(ProductTypes.IN_APP).getSku(Utility.SKU_PRO_IN_APP);
            String lifetimePrice = null;
            if (lifetime != null) {
                lifetimePrice = lifetime.price;
            }
            lifetimePriceTv.setText(lifetimePrice);

            // Purchase buttons get listeners only here, so taps before the inventory finishes
            // loading do nothing.
            findViewById(R.id.monthly_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // whenReady runs the request once billing is connected. It reuses the flow
                    // created in onCreate, so the outcome reaches PurchaseListener.
                    mCheckout.whenReady(new Checkout.EmptyListener() {
                        @Override public void onReady(BillingRequests requests) {
                            requests.purchase(ProductTypes.SUBSCRIPTION, Utility.SKU_PRO_SUB_MONTHLY, null, mCheckout.getPurchaseFlow());
                        }
                    });
                }
            });

            findViewById(R.id.yearly_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mCheckout.whenReady(new Checkout.EmptyListener() {
                        @Override
                        public void onReady(BillingRequests requests) {
                            requests.purchase(ProductTypes.SUBSCRIPTION, Utility.SKU_PRO_SUB_YEARLY, null, mCheckout.getPurchaseFlow());
                        }
                    });
                }
            });

            // The trial card starts the same yearly subscription purchase as the yearly card;
            // there is no separate trial SKU here.
            findViewById(R.id.trial_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mCheckout.whenReady(new Checkout.EmptyListener() {
                        @Override
                        public void onReady(BillingRequests requests) {
                            requests.purchase(ProductTypes.SUBSCRIPTION, Utility.SKU_PRO_SUB_YEARLY, null, mCheckout.getPurchaseFlow());
                        }
                    });
                }
            });

            findViewById(R.id.lifetime_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mCheckout.whenReady(new Checkout.EmptyListener() {
                        @Override
                        public void onReady(BillingRequests requests) {

                            requests.purchase(ProductTypes.IN_APP, Utility.SKU_PRO_IN_APP, null, mCheckout.getPurchaseFlow());
                        }
                    });
                }
            });
        }
    }

    private class PurchaseListener extends EmptyRequestListener<Purchase>{
        @Override public void onSuccess(Purchase purchase) {
            // Only the three known SKUs count; a success for any other SKU leaves the screen open
            // and the flag unchanged.
            boolean isSubscription = purchase.sku.equals(Utility.SKU_PRO_SUB_MONTHLY) | purchase.sku.equals(Utility.SKU_PRO_SUB_YEARLY);
            if (purchase.sku.equals(Utility.SKU_PRO_IN_APP) | isSubscription){
                // finish() only schedules the close, so the flag and toast below still run. The
                // flag is what StickerGroupFragment checks to skip ads and open MemberActivity.
                finish();

                Utility.PREMIUM_PURCHASE = true;
                Toast.makeText(PurchaseActivity.this, R.string.subscription_successful, Toast.LENGTH_SHORT).show();
            }
        }

        @Override public void onError(int response, Exception e) {
            // Failures are only printed; the screen stays open so the user can try again.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops Checkout before the activity is torn down, pairing with start() in onCreate.
        mCheckout.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", "Request CODE: "+ requestCode);
        Log.i("onActivityResult", "Result Code: "+ resultCode);
        // Without this forwarding, Checkout never finishes the purchase flow and PurchaseListener
        // is never called.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    {
        // Runs during construction, before onCreate, so ApplicationClass must already provide its
        // Billing instance.
        Billing billing = ApplicationClass.get().getBilling();
        mCheckout = Checkout.forActivity(this, billing);
    }
}
