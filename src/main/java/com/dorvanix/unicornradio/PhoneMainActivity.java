/*
 * Phone host activity that puts the home screen into the main frame once and keeps the action bar
 * title and the mosaic button in step with the fragment back stack. Screens pushed over home come
 * back through the mosaic button (one pop), the home menu item (pop all) or the back key. Each
 * change runs the back stack listener, which hides the mosaic button unless the player is on top
 * and restores the app name as title once the stack is empty.
 */
package com.dorvanix.unicornradio;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

public class PhoneMainActivity extends AppCompatActivity {
    /**
     * This activity never assigns it, so it stays null until setRadioPlayerFragment is called, and
     * getRadioPlayerFragment may return null.
     */
    private RadioPlayerFragment radioPlayerFragment;
    private View mosaicButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A dark design: light text, on the design's background under every screen
        if (!Desing.isLightMode()) {
            // The theme must be set before super.onCreate and setContentView, or the layout would
            // be inflated with the default theme.
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_main_layout);
        if (!Desing.isLightMode()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Desing.getDesingColor(Desing.BACKGROUND_COLOR))));
        }
        mosaicButton = findViewById(R.id.mosaicButton);
        // From the player back to the mosaic
        mosaicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops only the top entry, so from the player this returns to whatever lay under
                // it, and the back stack listener then hides the button.
                getSupportFragmentManager().popBackStack();
            }
        });
        // The mosaic button shows only over the player, and home gets its title back
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Looks at the fragment now in the main frame, so the button hides whenever
                // anything but the player is on top; showing it again is left to callers of
                // setMosaicButtonVisibilty.
                if (!(getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof RadioPlayerFragment)) {
                    setMosaicButtonVisibilty(View.GONE);
                }
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    updateTitleFromHome(getString(R.string.app_name));
                }
            }
        });
        // On recreation the fragment manager restores the home fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, new HomeFragment(), "HomeFragment").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry and leaves only the home
            // fragment, which was added outside the back stack; the listener then resets the
            // title.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateTitleFromHome(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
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

    public void setRadioPlayerFragment(RadioPlayerFragment radioPlayerFragment) {
        this.radioPlayerFragment = radioPlayerFragment;
    }

    public void setMosaicButtonVisibilty(int visibility) {
        mosaicButton.setVisibility(visibility);
    }
}
