package com.ixsafen.telegramstickermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.ixsafen.telegramstickermaker.models.StickerGroup;
import com.ixsafen.telegramstickermaker.utils.TinyDB;
import com.ixsafen.telegramstickermaker.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StickerGroupTest extends AppTest {

    private List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = main.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(((TextView) recyclerView.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        return ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(rows().indexOf(name));
    }

    private Dialog create(String name) throws InterruptedException {
        Thread.sleep(2); // packs are keyed by creation time
        main.findViewById(R.id.add_note_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText(name);
        dialog.findViewById(R.id.create_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (Object pack : new TinyDB(main).getListObject("u_sg", StickerGroup.class)) {
            names.add(((StickerGroup) pack).getName());
        }
        return names;
    }

    @Test
    public void listShowsNewestFirstAndEmptyStateAndKeepsPacksOverARestart() throws Exception {
        assertEquals(List.of(), rows());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_state_holder).getVisibility());

        new TinyDB(main).putListObject("u_sg", new ArrayList<>(List.of(new StickerGroup("100", "Old"), new StickerGroup("200", "New"))));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("New", "Old"), rows());
        assertEquals(View.GONE, main.findViewById(R.id.empty_state_holder).getVisibility());
    }

    @Test
    public void createAddsNamedPacksAndIgnoresAnEmptyName() throws Exception {
        create("Cats");
        create("Dogs");
        assertEquals(List.of("Dogs", "Cats"), rows());
        assertEquals(View.GONE, main.findViewById(R.id.empty_state_holder).getVisibility());
        assertEquals(List.of("Cats", "Dogs"), savedNames());

        Dialog dialog = create("  ");
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Dogs", "Cats"), rows());
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnYes() throws Exception {
        create("Cats");
        create("Dogs");
        String catsId = ((StickerGroup) new TinyDB(main).getListObject("u_sg", StickerGroup.class).get(0)).getId();
        new TinyDB(main).putListObject(catsId, new ArrayList<>(List.of("sticker")));

        row("Cats").findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("Dogs", "Cats"), rows());

        row("Cats").findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("Dogs"), rows());
        assertEquals(List.of("Dogs"), savedNames());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains(catsId));
    }

    @Test
    public void tapOpensThePackAndBackReturnsToTheList() throws Exception {
        create("Dogs");
        row("Dogs").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StickerListFragment);
        assertEquals("Dogs", ((TextView) main.findViewById(R.id.name_tv)).getText().toString());

        main.onBackPressed();
        assertEquals(List.of("Dogs"), rows());
    }

    @Test
    public void drawerButtonOpensTheDrawer() {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.drawer_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll(); // the frame a phone draws once the slide is over
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void vipOpensPurchaseUnlessPremiumThenMember() {
        assertEquals(PurchaseActivity.class.getName(), clickVip().getComponent().getClassName());
        Utility.PREMIUM_PURCHASE = true;
        assertEquals(MemberActivity.class.getName(), clickVip().getComponent().getClassName());
    }

    @Test
    public void bannerShowsOnlyWhileNotPremium() {
        LinearLayout banner = main.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        Utility.PREMIUM_PURCHASE = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.banner_container)).getChildCount());
    }
}
