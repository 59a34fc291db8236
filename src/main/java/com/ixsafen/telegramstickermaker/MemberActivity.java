/*
 * Shows the member screen layout and has no behaviour of its own.
 */
package com.ixsafen.telegramstickermaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MemberActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
    }
}
