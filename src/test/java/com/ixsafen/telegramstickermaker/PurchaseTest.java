package com.ixsafen.telegramstickermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsafen.telegramstickermaker.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

public class PurchaseTest extends AppTest {

    private ActivityController<PurchaseActivity> purchase;

    private PurchaseActivity openPurchase() throws InterruptedException {
        purchase = Robolectric.buildActivity(PurchaseActivity.class, clickVip()).setup();
        PurchaseActivity activity = purchase.get();
        idleUntil(() -> text(activity.findViewById(R.id.yearly_price_tv)).length() > 0);
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void carouselShowsSixFeaturePages() throws Exception {
        PurchaseActivity activity = openPurchase();
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.carousel_view)).getChildAt(0);
        assertEquals(6, pages.getChildCount());
        assertEquals(activity.getString(R.string.unlock_all_features), text(pages.getChildAt(0).findViewById(R.id.title_tv)));
        assertEquals(activity.getString(R.string.access_new_features), text(pages.getChildAt(5).findViewById(R.id.title_tv)));
        for (int i = 0; i < 6; i++) {
            assertNotNull(((ImageView) pages.getChildAt(i).findViewById(R.id.image_view)).getDrawable());
        }
    }

    @Test
    public void pricesComeFromTheStore() throws Exception {
        PurchaseActivity activity = openPurchase();
        assertEquals("$1.99", text(activity.findViewById(R.id.monthly_price_tv)));
        assertEquals("$9.99", text(activity.findViewById(R.id.yearly_price_tv)));
        assertEquals("$24.99", text(activity.findViewById(R.id.lifetime_price_tv)));
        assertEquals(activity.getString(R.string.three_days_trial_then) + "$9.99" + activity.getString(R.string.per_year),
                text(activity.findViewById(R.id.trial_detail_tv)));
    }

    @Test
    public void aProductMissingFromTheStoreLeavesItsPriceEmpty() throws Exception {
        bindStore(Map.of(Utility.SKU_PRO_SUB_MONTHLY, "$1.99", Utility.SKU_PRO_SUB_YEARLY, "$9.99"));
        PurchaseActivity activity = openPurchase();
        assertEquals("", text(activity.findViewById(R.id.lifetime_price_tv)));
        assertEquals("$1.99", text(activity.findViewById(R.id.monthly_price_tv)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachBuyAsksForItsProductAndAnUnpaidAnswerKeepsTheScreen() throws Exception {
        PurchaseActivity activity = openPurchase();
        for (int id : new int[]{R.id.monthly_view, R.id.yearly_view, R.id.trial_view, R.id.lifetime_view}) {
            int asked = buyRequests.size() + 1;
            activity.findViewById(id).performClick();
            idleUntil(() -> buyRequests.size() == asked);
        }
        assertEquals(List.of(Utility.SKU_PRO_SUB_MONTHLY, Utility.SKU_PRO_SUB_YEARLY, Utility.SKU_PRO_SUB_YEARLY,
                Utility.SKU_PRO_IN_APP), buyRequests);
        assertFalse(activity.isFinishing());
        assertFalse(Utility.PREMIUM_PURCHASE);
    }

    @Test
    public void restoreReloadsTheStoreAndCloseFinishes() throws Exception {
        PurchaseActivity activity = openPurchase();
        activity.findViewById(R.id.restore_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PurchaseActivity restored = purchase.get();
        assertNotSame(activity, restored);
        idleUntil(() -> text(restored.findViewById(R.id.yearly_price_tv)).length() > 0);

        restored.findViewById(R.id.close_button).performClick();
        assertTrue(restored.isFinishing());
    }

    @Test
    public void memberScreenShowsThePremiumLine() {
        Utility.PREMIUM_PURCHASE = true;
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class, clickVip()).setup().get();
        assertEquals(member.getString(R.string.premium_member), text(member.findViewById(R.id.member_tv)));
    }
}
