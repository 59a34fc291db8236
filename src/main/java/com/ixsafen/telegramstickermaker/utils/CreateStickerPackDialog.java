/*
 * Asks for a new sticker pack name in a dialog. When the create button is pressed, it hands the
 * trimmed name to a listener. Blank input leaves the dialog open and reports nothing.
 */
package com.ixsafen.telegramstickermaker.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ixsafen.telegramstickermaker.R;

public class CreateStickerPackDialog extends DialogFragment {

    DialogListener dialogListener;

    public interface DialogListener {
        void onCreatedClick(String name);
    }

    public CreateStickerPackDialog(Context context, DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_sticker_pack, container, false);
        EditText nameEt = view.findViewById(R.id.name_et);

        view.findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming comes first, so a name made only of spaces, such as "  ", counts as
                // empty and is rejected.
                String name = nameEt.getText().toString().trim();
                if (name.isEmpty()) {
                    return;
                }
                // The dialog is dismissed before the listener is told, so the listener runs while
                // the dialog is already closing.
                dismiss();
                dialogListener.onCreatedClick(name);
            }
        });
        return view;
    }
}
