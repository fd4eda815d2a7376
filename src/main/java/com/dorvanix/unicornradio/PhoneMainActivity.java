package com.dorvanix.unicornradio;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

public class PhoneMainActivity extends AppCompatActivity {
    private RadioPlayerFragment radioPlayerFragment;
    private View mosaicButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_main_layout);
        mosaicButton = findViewById(R.id.mosaicButton);
        // From the player back to the mosaic
        mosaicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager().popBackStack();
            }
        });
        // The mosaic button shows only over the player, and home gets its title back
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (!(getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof RadioPlayerFragment)) {
                    setMosaicButtonVisibilty(View.GONE);
                }
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    updateTitleFromHome(getString(R.string.app_name));
                }
            }
        });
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
