/*
 * Shows one sticker group, received through the constructor, by putting the group's name into the
 * name field of its layout.
 */
package com.ixsafen.telegramstickermaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsafen.telegramstickermaker.models.StickerGroup;

public class StickerListFragment extends Fragment {

    StickerGroup stickerGroup;

    public StickerListFragment(StickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        TextView nameTv = view.findViewById(R.id.name_tv);
        // stickerGroup is set only in the constructor and must be non-null here, or getName
        // throws.
        nameTv.setText(stickerGroup.getName());
        return view;
    }
}
