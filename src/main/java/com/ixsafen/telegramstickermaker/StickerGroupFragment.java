/*
 * Lists the user's sticker packs, which are stored as one list under the TinyDB key "u_sg", newest
 * first. Creating or deleting a pack reads that list, changes it and writes the whole list back,
 * then calls onResume so refresh reloads and re-sorts it for the adapter. Tapping a pack opens
 * StickerListFragment in the activity's container. When Utility.PREMIUM_PURCHASE is false, a
 * banner and an interstitial ad are loaded with the view. The interstitial is shown after a pack
 * is created, and both ads are destroyed with the view. The VIP button opens MemberActivity or
 * PurchaseActivity depending on that same flag.
 */
package com.ixsafen.telegramstickermaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsafen.telegramstickermaker.adapters.StickerGroupAdapter;
import com.ixsafen.telegramstickermaker.models.StickerGroup;
import com.ixsafen.telegramstickermaker.utils.CreateStickerPackDialog;
import com.ixsafen.telegramstickermaker.utils.TinyDB;
import com.ixsafen.telegramstickermaker.utils.Utility;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StickerGroupFragment extends Fragment {

    Context mContext;
    RecyclerView recyclerView;
    LinearLayout emptyStateLayout;
    LinearLayout adContainer;

    ArrayList<StickerGroup> stickerGroupArrayList;
    StickerGroupAdapter stickerGroupAdapter;
    TinyDB tinyDB;
    FloatingActionButton addStickerGroupFab;
    CreateStickerPackDialog createStickerPackDialog;
    /**
     * Receives drawer button taps. It is set by the one-argument constructor or, failing that,
     * taken from the host activity in onCreate.
     */
    GroupFragmentListener groupFragmentListener;
    AdView adView;
    InterstitialAd interstitialAd;


    public interface GroupFragmentListener{
        void onDrawerClick();
    }

    public StickerGroupFragment(GroupFragmentListener groupFragmentListener) {
        this.groupFragmentListener = groupFragmentListener;
    }

    public StickerGroupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates the fragment through the empty constructor, the listener is
        // lost. It is then taken from the host activity, so that activity must implement
        // GroupFragmentListener or this cast throws ClassCastException.
        if (groupFragmentListener == null) {
            groupFragmentListener = (GroupFragmentListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_group, container, false);
        this.mContext = getContext();
        tinyDB = new TinyDB(mContext);

        addStickerGroupFab = view.findViewById(R.id.add_note_fab);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyStateLayout = view.findViewById(R.id.empty_state_holder);
        adContainer = view.findViewById(R.id.banner_container);

        view.findViewById(R.id.vip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium users see the member screen; everyone else is sent to the purchase
                // screen.
                if (Utility.PREMIUM_PURCHASE){
                    startActivity(new Intent(mContext, MemberActivity.class));
                    return;
                }
                startActivity(new Intent(mContext, PurchaseActivity.class));
            }
        });

        createStickerPackDialog = new CreateStickerPackDialog(mContext, new CreateStickerPackDialog.DialogListener() {
            @Override
            public void onCreatedClick(String name) {

                // The creation time in milliseconds becomes the pack id, which also drives the
                // newest-first sort in refresh.
                addStickerGroup(name, System.currentTimeMillis());
                if (Utility.PREMIUM_PURCHASE){
                    return;
                }
                // The ad is shown only if it finished loading and has not been invalidated;
                // premium users never see it.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    if (interstitialAd.isAdInvalidated()) {
                        return;
                    }
                    interstitialAd.show();
                }
            }
        });

        addStickerGroupFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isVisible and isAdded checks keep a quick double tap from showing the same
                // dialog instance twice.
                if (createStickerPackDialog != null && !createStickerPackDialog.isVisible() && !createStickerPackDialog.isAdded()){
                    createStickerPackDialog.show(getChildFragmentManager(), "");
                }
            }
        });

        // Button labels are wrapped in font tags so Html.fromHtml gives the dialog buttons a
        // colored style.
        String okString = "<font color='#28a9eb'>" + getResources().getString(R.string.yes) + "</font>";
        String cancelString = "<font color='#28a9eb'>" + getResources().getString(R.string.no) + "</font>";

        stickerGroupArrayList = new ArrayList<>();
        stickerGroupAdapter = new StickerGroupAdapter(mContext, stickerGroupArrayList, new StickerGroupAdapter.StickerGroupListener() {
            @Override
            public void onStickerGroupClick(StickerGroup stickerGroup) {
                openFragment(new StickerListFragment(stickerGroup));
            }

            @Override
            public void onStickerGroupDelete(StickerGroup stickerGroup) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.delete_pack)
                        .setMessage(R.string.delete_pack_msg)
                        .setPositiveButton(Html.fromHtml(okString), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A pack is deleted only after the user confirms; the negative
                                // button just closes the dialog.
                                deleteStickerGroup(stickerGroup);
                            }
                        })
                        .setNegativeButton(Html.fromHtml(cancelString), null)
                        .show();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(stickerGroupAdapter);

        view.findViewById(R.id.drawer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupFragmentListener.onDrawerClick();
            }
        });

        loadInterstitial();
        loadBannerAd();

        return view;
    }

    private void loadBannerAd() {
        // The flag is read only when the view is created, so buying premium hides ads the next
        // time this view is built.
        if (Utility.PREMIUM_PURCHASE){
            return;
        }

        adView = new AdView(mContext, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();
    }

    private void loadInterstitial() {
        if (Utility.PREMIUM_PURCHASE){
            return;
        }

        interstitialAd = new InterstitialAd(mContext, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("TAG", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        };

        // The listener only logs events; the ad is shown from the create-pack callback once
        // isAdLoaded reports true.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each ad may be null because the premium check skipped creating it.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from
        // StickerListFragment, or after the direct onResume calls in add and delete.
        refresh();
    }

    private void refresh(){
        // Replaces the field with a freshly read list, so the adapter below always gets the stored
        // state.
        stickerGroupArrayList = (ArrayList) tinyDB.getListObject("u_sg", StickerGroup.class);
        Collections.sort(stickerGroupArrayList, new CustomComparator());

        // The empty-state view shows only when no packs are stored.
        if (stickerGroupArrayList.size() > 0){
            emptyStateLayout.setVisibility(View.GONE);
        }
        else{
            emptyStateLayout.setVisibility(View.VISIBLE);
        }

        stickerGroupAdapter.updateList(stickerGroupArrayList);
    }

    private void addStickerGroup(String name, long id){
        // Reads the stored list rather than the displayed one, so the write below keeps every
        // stored pack.
        ArrayList<StickerGroup> stickerGroups = (ArrayList) tinyDB.getListObject("u_sg", StickerGroup.class);

        StickerGroup stickerGroup = new StickerGroup(String.valueOf(id), name);
        stickerGroups.add(stickerGroup);
        // The whole list is rewritten under "u_sg"; refresh reads this same key.
        tinyDB.putListObject("u_sg", (ArrayList) stickerGroups);
        onResume();
    }

    private void deleteStickerGroup(StickerGroup stickerGroup){
        ArrayList<StickerGroup> stickerGroups = (ArrayList) tinyDB.getListObject("u_sg", StickerGroup.class);
        // Removes the first pack with a matching id. Breaking right after remove stops the loop
        // from advancing the iterator on a changed list, which would throw
        // ConcurrentModificationException.
        for (StickerGroup sg : stickerGroups){
            if (sg.getId().equals(stickerGroup.getId())){
                stickerGroups.remove(sg);
                break;
            }
        }
        tinyDB.putListObject("u_sg", (ArrayList) stickerGroups);

        // Remove the entry stored under the pack's id
        tinyDB.remove(stickerGroup.getId());

        onResume();
    }

    public void openFragment(Fragment fragment){
        // Uses the activity's fragment manager, so this fragment itself is replaced in
        // R.id.fragment_container. The back stack entry lets Back return to the list.
        FragmentManager fM = getActivity().getSupportFragmentManager();
        FragmentTransaction fT = fM.beginTransaction();
        fT.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fT.addToBackStack(null);
        fT.replace(R.id.fragment_container, fragment);
        fT.commit();
    }

    static class CustomComparator implements Comparator<StickerGroup> {
        @Override
        public int compare(StickerGroup o1, StickerGroup o2) {
            // Ids are compared as strings in reverse, so "2000" sorts before "1000". This matches
            // numeric newest-first only while ids have the same number of digits.
            return o2.getId().compareTo(o1.getId());
        }
    }
}
