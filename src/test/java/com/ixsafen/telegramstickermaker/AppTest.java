/*
 * Robolectric tests that drive the app from MainActivity through its UI. They cover the sticker
 * pack list, creating, opening and deleting packs, the drawer, the VIP button, the banner and the
 * purchase screen. Before each test, a billing handler with a three-product catalogue is bound to
 * the Play Store component, and it records the product id of every buy request. Helpers find rows
 * by name, drive the create and delete dialogs, and read what TinyDB saved under "u_sg".
 */
package com.ixsafen.telegramstickermaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.PlayBillingStandIn;
import com.facebook.ads.AdView;
import com.ixsafen.telegramstickermaker.models.StickerGroup;
import com.ixsafen.telegramstickermaker.utils.TinyDB;
import com.ixsafen.telegramstickermaker.utils.Utility;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Every job, from MainActivity, with the billing stand-in bound in the host. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String MONTHLY = Utility.SKU_PRO_SUB_MONTHLY, YEARLY = Utility.SKU_PRO_SUB_YEARLY, LIFETIME = Utility.SKU_PRO_IN_APP;
    /**
     * Product ids in the order getBuyIntent was called, filled by the bound handler.
     */
    final List<String> buyRequests = new ArrayList<>();
    MainActivity main;
    ActivityController<PurchaseActivity> purchase;

    @Before
    public void start() {
        bindStore(Map.of(MONTHLY, "$1.99", YEARLY, "$9.99", LIFETIME, "$24.99"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void resetPremium() {
        // PREMIUM_PURCHASE is static and outlives each test instance, so leaving it true would
        // leak into later tests.
        Utility.PREMIUM_PURCHASE = false;
    }

    /**
     * Calling this again replaces the bound service, so a test can swap in another catalogue
     * before the purchase screen opens.
     */
    void bindStore(Map<String, String> catalogue) {
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false); // as on a phone
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "PlayBillingStandIn"), new PlayBillingStandIn(catalogue) {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws org.json.JSONException {
                        // args[2] is the product id in getBuyIntent's arguments. The id is
                        // recorded, and then the call is answered as usual.
                        if (method.getName().equals("getBuyIntent")) buyRequests.add((String) args[2]);
                        return super.invoke(proxy, method, args);
                    }
                });
    }

    /**
     * Polls up to 100 times. Each round sleeps 50 ms and then runs queued main-looper tasks, so
     * work from a background thread, such as a billing call, can post its result. After about 5
     * seconds the assertion fails.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    Intent clickVip() {
        main.findViewById(R.id.vip_button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    List<String> rows() {
        // Idles first so that pending adapter updates are laid out before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = main.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i).findViewById(R.id.name_tv)));
        return names;
    }

    View row(String name) {
        // If the name is absent, indexOf gives -1 and getChildAt returns null.
        return ((ViewGroup) main.findViewById(R.id.recycler_view)).getChildAt(rows().indexOf(name));
    }

    /**
     * Opens the create dialog from the add button, types the name and presses create. The dialog
     * is returned so a test can check whether it stayed open.
     */
    Dialog create(String name) throws InterruptedException {
        Thread.sleep(2); // packs are keyed by creation time
        main.findViewById(R.id.add_note_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText(name);
        dialog.findViewById(R.id.create_button).performClick();
        return dialog;
    }

    List<String> saved() {
        List<String> names = new ArrayList<>();
        // Reads the saved list straight from storage. The stored order is oldest first, the
        // reverse of the screen.
        for (Object pack : new TinyDB(main).getListObject("u_sg", StickerGroup.class)) names.add(((StickerGroup) pack).getName());
        return names;
    }

    /**
     * button is a DialogInterface constant, such as BUTTON_POSITIVE, that picks which answer to
     * press on the confirmation that delete opens.
     */
    void answerDelete(String name, int button) {
        row(name).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    PurchaseActivity openPurchase() throws InterruptedException {
        // The VIP intent starts the purchase screen, and its controller is kept in purchase. The
        // wait ends once the monthly price has arrived from the bound service.
        PurchaseActivity activity = (purchase = Robolectric.buildActivity(PurchaseActivity.class, clickVip()).setup()).get();
        idleUntil(() -> text(activity.findViewById(R.id.monthly_price_tv)).length() > 0);
        return activity;
    }

    @Test
    public void startShowsSavedPacksNewestFirst() {
        assertEquals(List.of(), rows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_state_holder).getVisibility());

        // Ids 100 and 200 are stored oldest first. The rebuilt screen must show New above Old and
        // hide the empty state.
        new TinyDB(main).putListObject("u_sg", new ArrayList<>(List.of(new StickerGroup("100", "Old"), new StickerGroup("200", "New"))));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("New", "Old"), rows());
        assertEquals(View.GONE, main.findViewById(R.id.empty_state_holder).getVisibility());
    }

    @Test
    public void createAddsNamedPacksOnly() throws Exception {
        create("Cats");
        create("Dogs");
        assertEquals(List.of("Dogs", "Cats"), rows());
        assertEquals(List.of("Cats", "Dogs"), saved());

        // Two spaces trim to empty, so the dialog must stay showing and no row may be added.
        assertTrue(create("  ").isShowing());
        assertEquals(List.of("Dogs", "Cats"), rows());
    }

    @Test
    public void deleteRemovesThePackOnlyOnYes() throws Exception {
        create("Cats");
        create("Dogs");
        // Index 0 of the saved list is the oldest pack, Cats. A value is stored under its id to
        // check that delete also clears the pack's own key.
        String catsId = ((StickerGroup) new TinyDB(main).getListObject("u_sg", StickerGroup.class).get(0)).getId();
        new TinyDB(main).putListObject(catsId, new ArrayList<>(List.of("sticker")));

        // Answering no keeps the row. Only yes removes the pack from the screen, from storage and
        // from its own key.
        answerDelete("Cats", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Dogs", "Cats"), rows());
        answerDelete("Cats", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Dogs"), rows());
        assertEquals(List.of("Dogs"), saved());
        // Checks the raw preferences, because getListObject returns an empty list both for a
        // missing key and for an empty one.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains(catsId));
    }

    @Test
    public void tapOpensThePackAndBackReturns() throws Exception {
        create("Dogs");
        row("Dogs").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a row replaces the list with a StickerListFragment titled with the pack's name,
        // and back must show the list again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StickerListFragment);
        assertEquals("Dogs", text(main.findViewById(R.id.name_tv)));

        main.onBackPressed();
        assertEquals(List.of("Dogs"), rows());
    }

    @Test
    public void drawerButtonOpensTheDrawer() {
        // The button is tried on the activity rebuilt by recreate(), so its listener must be set
        // up again on each creation.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get(); // rotation
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.drawer_button).performClick();
        // One second of looper time lets the drawer's slide run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll(); // the frame a phone draws once the slide is over
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void vipOpensPurchaseOrWhenPremiumTheMemberScreen() {
        // While not premium the button starts PurchaseActivity. Once the flag is true it starts
        // MemberActivity, whose text is checked.
        assertEquals(PurchaseActivity.class.getName(), clickVip().getComponent().getClassName());
        Utility.PREMIUM_PURCHASE = true;
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class, clickVip()).setup().get();
        assertEquals(member.getString(R.string.premium_member), text(member.findViewById(R.id.member_tv)));
    }

    @Test
    public void bannerShowsOnlyWhileNotPremium() {
        assertTrue(((ViewGroup) main.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        // The flag is read while the activity is built, so a new activity is created after setting
        // it.
        Utility.PREMIUM_PURCHASE = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void carouselShowsSixFeaturePages() throws Exception {
        PurchaseActivity activity = openPurchase();
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.carousel_view)).getChildAt(0);
        assertEquals(6, pages.getChildCount());
        assertEquals(activity.getString(R.string.unlock_all_features), text(pages.getChildAt(0).findViewById(R.id.title_tv)));
        for (int i = 0; i < 6; i++) assertNotNull(((ImageView) pages.getChildAt(i).findViewById(R.id.image_view)).getDrawable());
    }

    @Test
    public void pricesComeFromTheStore() throws Exception {
        PurchaseActivity activity = openPurchase();
        assertEquals("$1.99", text(activity.findViewById(R.id.monthly_price_tv)));
        assertEquals("$9.99", text(activity.findViewById(R.id.yearly_price_tv)));
        assertEquals("$24.99", text(activity.findViewById(R.id.lifetime_price_tv)));
        // The trial line joins two strings around the yearly price, so it follows the price the
        // store reports.
        assertEquals(activity.getString(R.string.three_days_trial_then) + "$9.99" + activity.getString(R.string.per_year),
                text(activity.findViewById(R.id.trial_detail_tv)));
    }

    @Test
    public void aProductMissingFromTheStoreLeavesItsPriceEmpty() throws Exception {
        // Rebinds without the lifetime product before opening. Its price must stay empty, and the
        // screen must keep running.
        bindStore(Map.of(MONTHLY, "$1.99", YEARLY, "$9.99"));
        PurchaseActivity activity = openPurchase();
        assertEquals("", text(activity.findViewById(R.id.lifetime_price_tv)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachBuyAsksForItsProductAndUnpaidKeepsTheScreen() throws Exception {
        PurchaseActivity activity = openPurchase();
        for (int id : new int[]{R.id.monthly_view, R.id.yearly_view, R.id.trial_view, R.id.lifetime_view}) {
            // Each click must add exactly one request, so the wait ends when the count reaches the
            // previous size plus one.
            int asked = buyRequests.size() + 1;
            activity.findViewById(id).performClick();
            idleUntil(() -> buyRequests.size() == asked);
        }
        // Trial buys the yearly product too, which is why YEARLY appears twice.
        assertEquals(List.of(MONTHLY, YEARLY, YEARLY, LIFETIME), buyRequests);
        // The bound service answers every buy with an error, so the screen stays open and premium
        // stays false.
        assertFalse(activity.isFinishing());
        assertFalse(Utility.PREMIUM_PURCHASE);
    }

    @Test
    public void restoreReloadsTheStoreAndCloseFinishes() throws Exception {
        PurchaseActivity activity = openPurchase();
        // Restore recreates the purchase activity, so the new instance is taken from the
        // controller and must load prices again before close is tried.
        activity.findViewById(R.id.restore_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PurchaseActivity restored = purchase.get();
        assertNotSame(activity, restored);
        idleUntil(() -> text(restored.findViewById(R.id.monthly_price_tv)).length() > 0);

        restored.findViewById(R.id.close_button).performClick();
        assertTrue(restored.isFinishing());
    }
}
