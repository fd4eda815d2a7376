/*
 * Tablet host activity that shows home, the station mosaic and the player side by side in three
 * frames. It applies the dark design the same way as the phone activity and builds the player for
 * the station saved last. Callers can toggle the mosaic panel's visibility, and permission answers
 * are forwarded to every fragment it holds.
 */
package com.dorvanix.unicornradio;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

public class TabletMainActivity extends AppCompatActivity {
    private RadioPlayerFragment radioPlayerFragment;
    private View mosaicPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A dark design: light text, on the design's background under every screen
        if (!Desing.isLightMode()) {
            // The theme must be set before super.onCreate and setContentView to affect the
            // inflated layout.
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_main_layout);
        if (!Desing.isLightMode()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Desing.getDesingColor(Desing.BACKGROUND_COLOR))));
        }
        mosaicPanel = findViewById(R.id.mosaicFrameLayout);
        radioPlayerFragment = new RadioPlayerFragment();
        Bundle arguments = new Bundle();
        // The player reads this position in onCreateView, so it opens on the station last stored
        // through Channel.setCurrentStation.
        arguments.putInt("position", Channel.getCurrentStation());
        radioPlayerFragment.setArguments(arguments);
        // replace rather than add means that when the activity is recreated, restored fragments in
        // these frames are swapped for the new ones instead of stacking duplicates. It also keeps
        // the field pointing at the player actually shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrameLayout, new HomeFragment(), "HomeFragment")
                .replace(R.id.mosaicFrameLayout, new MosaicFragment(), "MosaicFragment")
                .replace(R.id.playerFrameLayout, radioPlayerFragment, "RadioPlayerFragment")
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The inbox asks on the activity, so the answer is passed on to the screens shown
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public RadioPlayerFragment getRadioPlayerFragment() {
        return radioPlayerFragment;
    }

    public void showHideMosaic() {
        // Flips between VISIBLE and GONE; a panel that is INVISIBLE becomes VISIBLE on the next
        // call.
        mosaicPanel.setVisibility(mosaicPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
