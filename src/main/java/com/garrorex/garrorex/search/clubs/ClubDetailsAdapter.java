/*
 * Shows each amenity as a row with its description and an icon, and inflates a fresh row on every
 * call. Icons come from one of two sources, chosen by IconId. A positive IconId loads a Base64
 * string from the club database and decodes it into a bitmap; any other value lets Thumbnails set
 * the image by AmenityID.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.App;
import com.garrorex.app.Amenity;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Thumbnails;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

/**
 * One row per club amenity: its icon and description. Licensed amenities carry an icon id whose
 * Base64 image is stored in the AmenityIcon table; the others use the app's amenity drawables.
 */
public class ClubDetailsAdapter extends ArrayAdapter<Amenity> {
	private Context context;
	private ArrayList<Amenity> amenities;

	/**
	 * ArrayAdapter gets the same list, so its row count matches the list that getView reads.
	 */
	public ClubDetailsAdapter(Context context, ArrayList<Amenity> amenities)
	{
		super(context, R.layout.search_fragment_listchild, amenities);
		this.context = context;
		this.amenities = amenities;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.search_fragment_listchild, parent, false);

		Amenity amenity = amenities.get(position);
		TextView child = (TextView) rowView.findViewById(R.id.textView_SearchClubDetailChild);
		child.setText(amenity.Description);

		ImageView icon = (ImageView) rowView.findViewById(R.id.imageView_SearchClubDetailChild);
		// Zero or a negative IconId means no stored icon, so the row falls back to the drawable
		// for the AmenityID.
		if (amenity.IconId > 0) {
			try {
				ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
				db.open();
				// Any exception from the database or the Base64 decode is swallowed, which leaves
				// the layout's default image in the row.
				byte[] decoded = Base64.decode(db.getClubLicensedAmenitiesIcon(amenity.IconId), Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
				icon.setImageBitmap(bitmap);
			} catch (Exception ex) {
			}
		} else {
			Thumbnails.getImage(icon, amenity.AmenityID);
		}

		return rowView;
	}
}
