/*
 * Lists the cached stations through MosaicAdapter, which receives the station feed parsed from
 * preferences.
 */
package com.dorvanix.unicornradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorvanix.unicornradio.adapters.MosaicAdapter;
import com.dorvanix.unicornradio.dataclass.Channel;

/**
 * The cached stations in rows of two.
 */
public class MosaicFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // With no divider, the adapter's rows sit directly against each other.
        listView.setDivider(null);
        listView.setAdapter(new MosaicAdapter(getActivity(), Channel.getJsonObject(Channel.getPreference())));
        return listView;
    }
}
