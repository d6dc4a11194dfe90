/*
 * Lists the .jpg files in the ClubPhotos folder of app storage, shows each one in a grid with its
 * club name from the club database, and opens ClubDetailActivity for a tapped photo. The file name
 * without its extension is the club id for both the lookup and the detail screen, through clubId.
 * The database helper is opened once here and shared by every grid cell.
 */
package com.garrorex.garrorex.gallery;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the club photos kept on the device (files/ClubPhotos/<club id>.jpg, saved by
 * DownloadClubPhotoService) with the club names. A tap opens the club's details.
 */
public class GalleryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_fragment, container, false);
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(getString(R.string.pageTitle_Gallery));

        final ArrayList<File> photos = new ArrayList<File>();
        // listFiles returns null when the folder does not exist, which leaves the list empty and
        // the grid shows its empty view.
        File[] files = new File(App.AppContext().getFilesDir(), "ClubPhotos").listFiles();
        if (files != null) {
            for (File file : files) {
                // Only .jpg files are kept, which lets clubId cut exactly four characters off
                // every name.
                if (file.getName().endsWith(".jpg"))
                    photos.add(file);
            }
        }

        // Opened once and captured by the adapter, so each cell's lookup uses the same helper.
        final ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        db.open();

        GridView gridView = (GridView) v.findViewById(R.id.gridViewGallery);
        gridView.setEmptyView(v.findViewById(R.id.txtGalleryEmpty));
        gridView.setAdapter(new ArrayAdapter<File>(getActivity(), R.layout.gallery_item, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused; only a new one is inflated.
                View item = convertView;
                if (item == null)
                    item = LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, parent, false);
                File photo = photos.get(position);

                // Quarter-size decode is enough for a grid cell.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 divides each side by four, so an 800 by 600 photo decodes to
                // 200 by 150, one sixteenth of the pixels.
                options.inSampleSize = 4;
                ((ImageView) item.findViewById(R.id.imgGalleryPhoto)).setImageBitmap(BitmapFactory.decodeFile(photo.getPath(), options));

                Club club = null;
                // A failed or missing lookup leaves the club name blank instead of dropping the
                // photo.
                try {
                    club = db.getClubByClubID(clubId(photo));
                } catch (Exception ex) {
                }
                ((TextView) item.findViewById(R.id.txtGalleryClub)).setText(club == null ? "" : club.getDescription());
                return item;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                // The club id goes to the detail screen as a string extra.
                intent.putExtra("selectedClub", clubId(photos.get(position)));
                startActivity(intent);
            }
        });
        return v;
    }

    private static String clubId(File photo) {
        // Strips the extension, for example "123.jpg" gives "123".
        return photo.getName().substring(0, photo.getName().length() - ".jpg".length());
    }
}
