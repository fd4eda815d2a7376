/*
 * Player screen that ties the station list to RadioService. goToRadio records the chosen station,
 * rebuilds the list, fills in the station name and looks up its current program, and play builds
 * the stream address and starts the service. The shared isRadioPlaying flag decides whether
 * switching station keeps playing, and the button's own label decides whether a tap plays or
 * stops.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.RadioService;
import com.dorvanix.unicornradio.adapters.RadioRecycleAdapter;
import com.dorvanix.unicornradio.assets.ScheduleAsyncTask;
import com.dorvanix.unicornradio.common.CommonCode;
import com.dorvanix.unicornradio.dataclass.Channel;

import org.json.JSONObject;

/**
 * The player: the station's name, its current program, play/stop and the station list.
 */
public class RadioPlayerFragment extends Fragment implements RadioRecycleAdapter.RadioClickListener, View.OnClickListener {
    TextView stationNameTextView, programNameTextView;
    Button playButton;
    RecyclerView stationRecyclerView;
    RadioRecycleAdapter radioRecycleAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radio_player_layout, container, false);
        stationNameTextView = view.findViewById(R.id.stationNameTextView);
        programNameTextView = view.findViewById(R.id.programNameTextView);
        playButton = view.findViewById(R.id.radioPlayButton);
        stationRecyclerView = view.findViewById(R.id.stationRecyclerView);
        stationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        playButton.setOnClickListener(this);
        // Arguments must be set; a missing position means the first station.
        goToRadio(getArguments().getInt("position", 0));
        // Autoplay runs after goToRadio so that play can use the adapter it built and its stop
        // label is the last one written.
        if ("yes".equals(getArguments().getString("custom_auto_play"))) {
            play();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // goToRadio checks this for null, so a station change after the view is gone only records
        // the station.
        stationRecyclerView = null;
    }

    public void goToRadio(int i) {
        Channel.setCurrentStation(i);
        if (stationRecyclerView == null) {
            return;
        }
        radioRecycleAdapter = new RadioRecycleAdapter(i);
        radioRecycleAdapter.setOnItemClickListener(this);
        stationRecyclerView.setAdapter(radioRecycleAdapter);
        try {
            stationNameTextView.setText(radioRecycleAdapter.getStation(i).getString(Channel.channel_name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        programNameTextView.setText("");
        // The program arrives later on the main thread, and only one flagged is_schedule replaces
        // the blank label.
        new ScheduleAsyncTask() {
            @Override
            protected void onPostExecute(JSONObject program) {
                if (programNameTextView != null && program.optBoolean("is_schedule")) {
                    programNameTextView.setText(program.optString("title"));
                }
            }
        }.execute(i);
        // Switching station while playing restarts the service with the new address, and
        // RadioService releases the old player before preparing the new one.
        if (CommonCode.getInstance().isRadioPlaying) {
            play();
        }
        // startService is handled later, so the flag still holds its old value here and the label
        // matches the play call above.
        playButton.setText(CommonCode.getInstance().isRadioPlaying ? R.string.stop : R.string.play);
    }

    @Override
    public void onRadioClick(int position, View view) {
        // Saved in the arguments so that a recreated view opens on the station chosen last.
        getArguments().putInt("position", position);
        goToRadio(position);
    }

    @Override
    public void onClick(View view) {
        // Stopping the service makes RadioService release its player and clear the shared flag.
        if (playButton.getText().toString().equals(getString(R.string.stop))) {
            getActivity().stopService(new Intent(getActivity(), RadioService.class));
            playButton.setText(R.string.play);
        } else {
            play();
        }
    }

    private void play() {
        try {
            JSONObject station = radioRecycleAdapter.getStation(Channel.getCurrentStation());
            String url = station.getString(Channel.server_link);
            // Example: a server link S with mountpoint m gives S/m, while an empty or missing
            // mountpoint leaves the link as it is.
            if (!station.optString(Channel.mountpoint).isEmpty()) {
                url += "/" + station.getString(Channel.mountpoint);
            }
            getActivity().startService(new Intent(getActivity(), RadioService.class).putExtra(RadioService.STREAM_URL, url));
            playButton.setText(R.string.stop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
