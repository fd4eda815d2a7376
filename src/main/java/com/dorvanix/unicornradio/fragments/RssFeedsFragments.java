/*
 * Shows the name of each cached RSS feed in a one-line list; nothing is fetched here.
 */
package com.dorvanix.unicornradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorvanix.unicornradio.dataclass.RSS;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached RSS feeds by name.
 */
public class RssFeedsFragments extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        String cached = RSS.getPreference();
        // With no cache at all, parsing is skipped and the list stays empty.
        JSONArray feeds = cached == null ? null : RSS.getJsonObject(cached);
        for (int i = 0; feeds != null && i < feeds.length(); i++) {
            // A feed missing its name shows as an empty row, since optString returns an empty
            // string.
            names.add(feeds.optJSONObject(i).optString(RSS.rss_name));
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}
