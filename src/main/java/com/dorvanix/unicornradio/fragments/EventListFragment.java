/*
 * Builds a plain two-line list from the cached events feed, with the title on the first line and
 * the event date on the second, without any network call.
 */
package com.dorvanix.unicornradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.dorvanix.unicornradio.dataclass.Events;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cached events, each with its title and date.
 */
public class EventListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Map<String, String>> rows = new ArrayList<>();
        JSONArray events = new Events().getJsonObject();
        // The null check covers a missing array, which then shows as an empty list.
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            Map<String, String> row = new HashMap<>();
            // optString gives an empty string for a missing key, so such an event shows a blank
            // line rather than failing.
            row.put(Events.EventsKeys.title, event.optString(Events.EventsKeys.title));
            row.put(Events.EventsKeys.date_of_event, event.optString(Events.EventsKeys.date_of_event));
            rows.add(row);
        }
        ListView listView = new ListView(getActivity());
        // Each row's map keys match the from-array, which sends the title to text1 and the date to
        // text2.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{Events.EventsKeys.title, Events.EventsKeys.date_of_event}, new int[]{android.R.id.text1, android.R.id.text2}));
        return listView;
    }
}
