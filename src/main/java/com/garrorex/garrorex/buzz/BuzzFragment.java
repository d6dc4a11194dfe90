/*
 * Builds the list once, when the view is created. The URL for each key in KEYS is read from the
 * club database. Each key with a non-empty URL goes into two parallel lists: one for the row label
 * and icon, one for the link to open. The adapter and the click listener both index these lists by
 * row position, so the two lists must keep the same length and order.
 */
package com.garrorex.garrorex.buzz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.Thumbnails;
import com.garrorex.lafitnesslib.R;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

/**
 * Lists the brand's social media links: each Const.buzz_URL_* key whose URL is set in the club
 * database, with its icon. A tap opens the link outside the app.
 */
public class BuzzFragment extends Fragment {

    /**
     * Rows appear in the order of this array.
     */
    private static final String[] KEYS = {Const.buzz_URL_Facebook, Const.buzz_URL_Twitter, Const.buzz_URL_Instagram,
            Const.buzz_URL_YouTube, Const.buzz_URL_Google, Const.buzz_URL_Blog, Const.buzz_URL_Podcast};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.buzz_fragment, container, false);
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(getString(R.string.pageTitle_Buzz));

        final ArrayList<String> keys = new ArrayList<String>();
        final ArrayList<String> urls = new ArrayList<String>();
        // A database failure leaves the lists with whatever was read so far; if nothing was read,
        // the empty view is shown.
        try {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
            db.open();
            for (String key : KEYS) {
                String url = db.GetURL(key);
                if (url != null && url.length() > 0) {
                    keys.add(key);
                    urls.add(url);
                }
            }
        } catch (Exception ex) {
        }

        ListView listView = (ListView) v.findViewById(R.id.listViewBuzz);
        listView.setEmptyView(v.findViewById(R.id.txtBuzzEmpty));
        // getView is overridden because each row has an icon and a name, not the single text view
        // that ArrayAdapter fills by default.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.buzz_list_row, keys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // Reuses the recycled row when the list passes one in.
                if (row == null)
                    row = LayoutInflater.from(getContext()).inflate(R.layout.buzz_list_row, parent, false);
                String key = keys.get(position);
                Thumbnails.getImage((ImageView) row.findViewById(R.id.imgBuzzIcon), key);
                // "buzz_URL_Blog" is shown as "Blog".
                ((TextView) row.findViewById(R.id.txtBuzzName)).setText(key.substring("buzz_URL_".length()));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tracked before the link is opened, so a tap counts even when no app can handle
                // it.
                AnalyticsLib.TrackHome("social", keys.get(position), "");
                try {
                    // The stored URL is opened with ACTION_VIEW, so the system chooses which app
                    // shows it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
                } catch (Exception ex) {
                    // no app on the device opens this link
                }
            }
        });
        return v;
    }
}
