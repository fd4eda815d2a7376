/*
 * Home menu screen with four buttons, each routed through one click handler to a screen. On phones
 * a tap replaces the content of mainFrameLayout with a new fragment and adds the step to the back
 * stack, then passes a title to PhoneMainActivity. Inside TabletMainActivity the news button
 * toggles the mosaic instead of navigating. The options menu is trimmed on phones and left
 * unchanged on tablets.
 */
package com.dorvanix.unicornradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvanix.unicornradio.dataclass.Desing;
import com.dorvanix.unicornradio.fragments.EventListFragment;
import com.dorvanix.unicornradio.fragments.MosaicFragment;
import com.dorvanix.unicornradio.fragments.RssFeedsFragments;
import com.dorvanix.unicornradio.fragments.YouTubeFragment;

public class HomeFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu starts enabled only on non-tablet devices, but onCreateView later turns
        // it on for every device.
        setHasOptionsMenu(!Desing.isTabletDevice());
        // Retaining the instance keeps this fragment object across configuration changes instead
        // of rebuilding it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_hrh_layout, container, false);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Tablets keep whatever menu the superclass built.
        if (Desing.isTabletDevice()) {
            return;
        }
        // On phones the first three items are hidden and disabled and the fourth is shown, so the
        // menu must hold at least four items or getItem throws.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(0).setEnabled(false);
        menu.getItem(1).setEnabled(false);
        menu.getItem(2).setEnabled(false);
        menu.getItem(3).setVisible(true);
    }

    public void initViews(View view) {
        view.findViewById(R.id.btnNews).setOnClickListener(this);
        view.findViewById(R.id.btnTV).setOnClickListener(this);
        view.findViewById(R.id.btnRadio).setOnClickListener(this);
        view.findViewById(R.id.btnEvents).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = null;
        String title = null;
        String tag = null;
        // Screens are chosen by view id as coded: btnEvents opens YouTubeFragment, btnTV opens
        // EventListFragment, and btnRadio opens RssFeedsFragments.
        switch (view.getId()) {
            case R.id.btnEvents:
                title = getString(R.string.Youtube);
                fragment = new YouTubeFragment();
                tag = "YouTubeFragment";
                break;
            case R.id.btnNews:
                // In the tablet activity the mosaic is toggled in place, and fragment stays null
                // so no transaction runs below.
                if (getActivity() != null && (getActivity() instanceof TabletMainActivity)) {
                    ((TabletMainActivity) getActivity()).showHideMosaic();
                    break;
                } else {
                    title = getString(R.string.app_name);
                    fragment = new MosaicFragment();
                    tag = "MosaicFragment";
                    break;
                }
            case R.id.btnRadio:
                title = getString(R.string.news_and_reviews);
                fragment = new RssFeedsFragments();
                tag = "RssFeedsFragments";
                break;
            case R.id.btnTV:
                fragment = new EventListFragment();
                title = "Events Calendar";
                tag = "EventListFragment";
                break;
        }
        // An unmatched view id or the tablet mosaic toggle leaves fragment null, which skips both
        // the transaction and the title update.
        if (fragmentManager != null && fragment != null) {
            // The four animations apply to enter, exit, pop-enter and pop-exit. The "MENU_STACK"
            // back-stack entry lets Back return to this home screen.
            fragmentManager.beginTransaction().addToBackStack("MENU_STACK").setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.mainFrameLayout, fragment, tag).commit();
            if (getActivity() != null && (getActivity() instanceof PhoneMainActivity)) {
                ((PhoneMainActivity) getActivity()).updateTitleFromHome(title);
            }
        }
    }
}
