/*
 * Shows the station's programs in a two-column grid. A background task fetches the "youtube" feed
 * and hands the parsed array to a ProgramAdapter, with this fragment as its play callback. A play
 * tap leaves the app: an ACTION_VIEW intent opens the promo, either built into a video watch
 * address or used as given.
 */
package com.dorvanix.unicornradio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.dorvanix.unicornradio.adapters.ProgramAdapter;
import com.dorvanix.unicornradio.assets.AppController;
import com.dorvanix.unicornradio.assets.ServerUtilities;
import com.dorvanix.unicornradio.assets.VodPlayInterface;

import org.json.JSONArray;

/**
 * The station's programs in a grid; play opens the program's promo.
 */
public class YouTubeFragment extends Fragment implements VodPlayInterface {
    GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        gridView.setNumColumns(2);
        // The grid is returned empty and gets its adapter only when the fetch ends; each new view
        // starts a new fetch.
        new ProgramsAsyncTask().execute();
        return gridView;
    }

    @Override
    public void onPlayButtonClicked(String programId, String promoType, String promo, String programName, String programImage, int startTime) {
        // Only promoType "youtube" treats promo as a video id, with startTime appended as seconds,
        // so 90 gives "&t=90s"; any other type must already hold a full address.
        String url = "youtube".equals(promoType) ? "https://www.youtube.com/watch?v=" + promo + "&t=" + startTime + "s" : promo;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private class ProgramsAsyncTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Void... params) {
            try {
                // Any failure, including a body that is not a JSON array, becomes null below,
                // which leaves the grid empty instead of crashing.
                return new JSONArray(ServerUtilities.getJsonWithAPI("youtube", AppController.getInstance()));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray programs) {
            // The fragment may have left its activity while the fetch ran; getResources would then
            // fail, so the result is dropped.
            if (programs == null || getActivity() == null) {
                return;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            gridView.setAdapter(new ProgramAdapter(getActivity(), programs, YouTubeFragment.this, metrics.widthPixels, metrics.heightPixels));
        }
    }
}
