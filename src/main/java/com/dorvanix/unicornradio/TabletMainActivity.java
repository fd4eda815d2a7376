package com.dorvanix.unicornradio;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvanix.unicornradio.dataclass.Channel;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RadioPlayerFragment;

public class TabletMainActivity extends AppCompatActivity {
    private RadioPlayerFragment radioPlayerFragment;
    private View mosaicPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_main_layout);
        mosaicPanel = findViewById(R.id.mosaicFrameLayout);
        radioPlayerFragment = new RadioPlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", Channel.getCurrentStation());
        radioPlayerFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrameLayout, new HomeFragment(), "HomeFragment")
                .replace(R.id.mosaicFrameLayout, new MosaicFragment(), "MosaicFragment")
                .replace(R.id.playerFrameLayout, radioPlayerFragment, "RadioPlayerFragment")
                .commit();
    }

    public RadioPlayerFragment getRadioPlayerFragment() {
        return radioPlayerFragment;
    }

    public void showHideMosaic() {
        mosaicPanel.setVisibility(mosaicPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
