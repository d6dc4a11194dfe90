/*
 * Supplies the banner rows for the home-page carousel in a RecyclerView. The constructor captures
 * the context, the shared banner list and the login state once. For each row, onBindViewHolder
 * reloads the banner's image bytes from the banner database through GetImageBinary. It then shows
 * either a decoded bitmap, a text-based manual banner, or a built-in drawable, and afterwards
 * drops the bytes. The hosting widget attaches a row click listener, then uses get to turn a
 * clicked row position back into a Banner.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class HomepageBannerAdapter extends RecyclerView.Adapter<HomepageBannerAdapter.ViewHolder> {
    boolean loggedIn = false;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    private Context context;
    private ArrayList<Banner> banners;

    /**
     * The banner list is held by reference, not copied, and the login flag is read only here, so a
     * later login change is not seen by this adapter.
     */
    public HomepageBannerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
        loggedIn = new Lib().IsUserLoggedIn(context);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public HomepageBannerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_banner_widget_row, parent, false);
        // The listener is applied only when a holder is created, so setOnItemClickListener must
        // run before the first rows are laid out for every row to get it.
        if(onClickListener!=null) {
            itemView.setOnClickListener(onClickListener);
        }
        return new HomepageBannerAdapter.ViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(HomepageBannerAdapter.ViewHolder holder, int position) {
        Banner b = banners.get(position);

        b.ImageBinary=GetImageBinary(b.ImageID);
        b.ImageBinary=GetImageBinary(b.ImageID);
        // A banner with a nonzero ID gets its stored image decoded here; with no bytes the image
        // view is made invisible until the branches below set visibility again.
        if(b.BannerID!=0) {
            if(b.ImageBinary!=null) {
                b.ImageBinary=GetImageBinary(b.ImageID);
                byte[] imageByteArray = Base64.decode(b.ImageBinary, Base64.DEFAULT);
                // An empty byte array, or bytes that BitmapFactory cannot decode (it returns
                // null), leave the previous bitmap in a recycled row.
                if(imageByteArray.length!=0) {
                    try {
                        Bitmap bm = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                        if (bm != null) {
                               holder.ivBanner.setImageBitmap(bm);
                        }
                    } catch (Exception ex){}
                }
            } else {
                holder.ivBanner.setVisibility(View.INVISIBLE);
            }
        }
        // Manual banners replace the image with the text layout; the colour code is stored without
        // '#', so "FF0000" becomes "#FF0000", and an unparseable code throws inside the try and
        // keeps the current background.
        if(b.IsManualBanner) {
            holder.ivBanner.setVisibility(View.GONE);
            holder.llBanner.setVisibility(View.VISIBLE);
            holder.tvBannerTitle.setText(b.ManualBannerTitle);
            holder.tvBannerDescription.setText(b.ManualBannerDescription);
            holder.btnBanner.setText(b.ManualBannerButtonName);
            holder.btnBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            try {
                if (b.ManualColorCode != null) {
                    int iColor=Color.parseColor("#" + b.ManualColorCode);
                    holder.llBanner.setBackgroundColor(iColor);
                }
            }catch(Exception ex){}
        } else {
            holder.ivBanner.setVisibility(View.VISIBLE);
            holder.llBanner.setVisibility(View.GONE);
            // BannerID 0 is also what the placeholder banner created by the widget carries, and it
            // never reads image bytes.
            if(b.BannerID==0) { //If this is a banner installed with the app
                Lib lib=new Lib();
                Drawable custom_top_bar = null;
                //Logged in customers get their own image, otherwise show the anonymous customer image
                if (loggedIn) {
                    custom_top_bar = context.getDrawable(R.drawable.home_slide_01_loggedin);
                } else {
                    custom_top_bar = context.getDrawable(R.drawable.home_slide_01);
                }
                holder.ivBanner.setImageDrawable(custom_top_bar);
            } else if(b.ImageBinary!=null) {
                byte[] imageByteArray = Base64.decode(b.ImageBinary, Base64.DEFAULT);
                if(imageByteArray.length!=0) {
                    try {
                        Bitmap bm = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                        if (bm != null) {
                            holder.ivBanner.setImageBitmap(bm);
                        }
                    } catch (Exception ex) {
                    }
                }
            } else {
                //No Image Available
                holder.ivBanner.setVisibility(View.INVISIBLE);
            }
        }
        // Clearing the bytes keeps decoded image data off the shared Banner objects; the next bind
        // loads them again from the database.
        b.ImageBinary=null;
    }

    /**
     * Returns null for an empty list or any position outside 0..size-1, for example
     * RecyclerView.NO_POSITION (-1) from a detached view.
     */
    public  Banner get(int position){
        Banner banner=null;
        if(banners.size()>0) {
            if(position>=0 && position < banners.size()) {
                banner = banners.get(position);
            }
        }
        return banner;
    }
    /**
     * Any exception from the database helper is swallowed and yields null, which onBindViewHolder
     * treats as "no image".
     */
    private byte[] GetImageBinary(int ImageID) {
        byte[] ImageBinary=null;
        try {
            ImageBinary = BannersOpenHelper.getInstance(App.AppContext()).GetImageBinary(ImageID);
        }catch (Exception exB) {}
        return ImageBinary;
    }
    /**
     * Looks up the row's views once so binding does no repeated findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivBanner;
        public LinearLayout llBanner;
        public TextView tvBannerTitle;
        public TextView tvBannerDescription;
        public Button btnBanner;

        public ViewHolder(View itemView) {
            super(itemView);
            ivBanner = (ImageView) itemView.findViewById(R.id.ivBanner);
            llBanner = (LinearLayout) itemView.findViewById(R.id.llBanner);
            tvBannerTitle = (TextView) itemView.findViewById(R.id.tvBannerTitle);
            tvBannerDescription = (TextView) itemView.findViewById(R.id.tvBannerDescription);
            btnBanner = (Button) itemView.findViewById(R.id.btnBanner);
        }

    }
    public interface OnClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    public void setOnItemClickListener (View.OnClickListener onClickListener) {
        this.onClickListener= onClickListener;
    }
    public void setOnItemLongClickListener (View.OnLongClickListener onLongClickListener) {
    }

}
