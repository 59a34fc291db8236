/*
 * Shows the main layout and places a sticker group fragment in its container. That fragment calls
 * back through GroupFragmentListener, and onDrawerClick answers by sliding the start-side drawer
 * open.
 */
package com.ixsafen.telegramstickermaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class MainActivity extends AppCompatActivity implements StickerGroupFragment.GroupFragmentListener {

    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new StickerGroupFragment(this))
                .commit();
    }

    @Override
    public void onDrawerClick() {
        // START follows the layout direction, so in right-to-left locales the drawer comes in from
        // the right.
        drawerLayout.openDrawer(GravityCompat.START);
    }
}
