/*
 * Builds one row per trainer, showing photo, name, title and an expandable section with
 * certificates and biography. Rows reuse their child views through a ViewHolder kept in the row
 * tag. Two flag arrays, indexed by position, tie the adapter to the list's item click handler.
 * isExpandable records whether a row has extra text, and showMore is set when the expand icon is
 * tapped. That tap is forwarded to the ListView as an item click, so the handler can read the
 * flags and toggle the row.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class ClubTrainersAdapter extends ArrayAdapter<TrainerBioWithPhoto> {

    private ArrayList<TrainerBioWithPhoto> trainers;
    private Context mContext;
    /**
     * Both arrays are sized from the trainer list in the constructor and indexed by row position,
     * so they only cover the positions that existed at that point.
     */
    private boolean[] isExpandable;
    private boolean[] showMore;

    public ClubTrainersAdapter(Context context, ArrayList<TrainerBioWithPhoto> trainers) {
        super(context, R.layout.search_fragment_traineritem, trainers);
        this.mContext = context;
        this.trainers = trainers;
        isExpandable = new boolean[this.trainers.size()];
        showMore = new boolean[this.trainers.size()];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in its tag, so the view lookups below run
        // once per inflated row rather than on every bind.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.search_fragment_traineritem, parent,
                    false);

            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView_trainerPicture);
            viewHolder.trainerName = (TextView) convertView.findViewById(R.id.textView_trainerName);
            viewHolder.trainerTitle = (TextView) convertView.findViewById(R.id.textView_trainerTitle);
            viewHolder.extendBio = (LinearLayout) convertView.findViewById(R.id.linearLayout_extendBio);
            viewHolder.certText = (TextView) convertView.findViewById(R.id.textView_certText);
            viewHolder.bioText = (TextView) convertView.findViewById(R.id.textView_bioText);
            viewHolder.bioPresent = (TextView) convertView.findViewById(R.id.textView_trainerBioPresent);
            viewHolder.showBio = (ImageView) convertView.findViewById(R.id.imgShowBio);
            convertView.setTag(viewHolder);

        }

        TrainerBioWithPhoto trainer = trainers.get(position);

        // Photo holds image bytes, which Lib crops. A trainer with no photo gets a cropped
        // placeholder instead.
        if (trainer.Photo != null) {
            Bitmap bitmap = getCroppedBitmap(trainer.Photo);
            viewHolder.image.setImageBitmap(bitmap);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else
            viewHolder.image.setImageBitmap(getCroppedPlaceHolder());

        viewHolder.trainerName.setText(trainer.Name);
        viewHolder.trainerTitle.setText(trainer.Title);

        // Html.fromHtml renders the bold label, so the certificate text is read as HTML as well.
        // An empty string hides the line instead of showing a label with nothing after it.
        if (trainer.Certificates.length() > 0) {
            viewHolder.certText.setText(Html.fromHtml("<b>Certificates:</b> " + trainer.Certificates));
            viewHolder.certText.setVisibility(View.VISIBLE);
        } else
            viewHolder.certText.setVisibility(View.GONE);

        if (trainer.Hobbies.length() > 0) {
            viewHolder.bioText.setText(Html.fromHtml("<b>Biography:</b> " + trainer.Hobbies));
            viewHolder.bioText.setVisibility(View.VISIBLE);
        } else
            viewHolder.bioText.setVisibility(View.GONE);

        // Every bind collapses the extra section and resets the icon to its open state, so a
        // recycled row never shows another trainer's expanded text.
        if (trainer.Hobbies.length() > 0 || trainer.Certificates.length() > 0) {
            viewHolder.showBio.setVisibility(View.VISIBLE);
            isExpandable[position] = true;
            viewHolder.bioPresent.setVisibility(View.GONE);
            viewHolder.extendBio.setVisibility(View.GONE);
            viewHolder.showBio.setImageResource(R.drawable.expander_open_holo_light);
            // The position is stored in the icon's tag and read back by the click listener. Both
            // the tag and the listener are replaced on each bind.
            viewHolder.showBio.setTag(position);
            viewHolder.showBio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    View moveView = view;
                    int moveTo = (int) view.getTag();
                    // Setting showMore before the forwarded click tells the fragment's item
                    // handler that the tap came from the icon. A tap elsewhere on the row leaves
                    // the flag false, and the row does not toggle.
                    showMore[moveTo] = true;

                    // Walk up at most 10 parents to find the ListView and forward the click as an item click
                    ViewParent parent = view.getParent();
                    int max = 10;
                    while (max-- > 0) {
                        if(parent instanceof ListView){
                            ((ListView)parent).performItemClick(moveView, moveTo, 0);
                            break;
                        }
                        // moveView climbs along with the search. When the ListView is found,
                        // moveView is its direct child, which is the row itself, so the handler
                        // can find that row's extendBio and icon.
                        moveView = (View)parent;
                        parent = moveView.getParent();
                    }
                }
            });
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the row layout.
            viewHolder.showBio.setVisibility(View.INVISIBLE);
            isExpandable[position] = false;
            viewHolder.bioPresent.setVisibility(View.GONE);
            viewHolder.extendBio.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Both getters throw ArrayIndexOutOfBoundsException for any position beyond the size captured
     * in the constructor.
     */
    public boolean isExpandable(int position) {
        return isExpandable[position];
    }

    public boolean showMore(int position) {
        return showMore[position];
    }

    /**
     * The item handler clears the flag through this setter after toggling, so each icon tap
     * toggles the row once.
     */
    public void showMore(int position, boolean showMore) {
        this.showMore[position] = showMore;
    }

    public Bitmap getCroppedBitmap(byte[] bitmap) {
        return Lib.getCroppedBitmap(mContext, bitmap);
    }

    public Bitmap getCroppedPlaceHolder() {
        return Lib.getCroppedPlaceHolder(mContext);
    }

    static class ViewHolder {
        ImageView image;
        TextView trainerName;
        TextView trainerTitle;
        LinearLayout extendBio;
        TextView bioHeader;
        TextView certHeader;
        TextView certText;
        TextView bioText;
        TextView bioPresent;
        ImageView showBio;
    }
}
