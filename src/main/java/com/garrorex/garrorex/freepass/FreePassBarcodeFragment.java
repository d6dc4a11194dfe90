/*
 * Picks the pass to show: the saved one, unless the intent carries a barcode. With no barcode it
 * shows a message and hides the QR image. Otherwise it shows the guest's name, the barcode text
 * and a square QR sized to the screen. When a creation date is known it also shows the pass dates,
 * worded as expired once the end date has passed.
 */
package com.garrorex.garrorex.freepass;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Const;
import com.garrorex.app.GuestPassBarcode;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.BarcodeLib;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the guest pass as a QR code with the guest's name and the pass dates. The pass comes from
 * the intent extras (Const.EXTRA_BARCODE, FREEPASS_*), else from the saved GuestPassBarcode.
 */
public class FreePassBarcodeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.freepass_barcode_fragment, container, false);
        ((BaseActivity) getActivity()).getSupportActionBar().setSubtitle(getString(R.string.pageTitle_FreePassBarcode));

        GuestPassBarcode pass = new AppUtil().LoadGuestPassBarcode();
        Intent intent = getActivity().getIntent();
        if (intent.getStringExtra(Const.EXTRA_BARCODE) != null) {
            pass = new GuestPassBarcode();
            pass.Barcode = intent.getStringExtra(Const.EXTRA_BARCODE);
            pass.FirstName = intent.getStringExtra(Const.FREEPASS_FIRSTNAME);
            pass.LastName = intent.getStringExtra(Const.FREEPASS_LASTNAME);
            // Without a creation-date extra, the pass counts as created now.
            pass.CreatedDate = new Date(intent.getLongExtra(Const.FREEPASS_CREATEDATE, new Date().getTime()));
        }

        TextView tvName = (TextView) root.findViewById(R.id.tvFreepassBarcode_Name);
        ImageView imgBarcode = (ImageView) root.findViewById(R.id.imgFreepassBarcode);
        TextView tvBarcode = (TextView) root.findViewById(R.id.textView_barcodeID);
        TextView tvDates = (TextView) root.findViewById(R.id.tvFreepassBarcode_Dates);

        // In this case the barcode text and date views keep whatever the layout gives them.
        if (pass == null || pass.Barcode == null || pass.Barcode.equals("")) {
            tvName.setText(getString(R.string.freePass_noPass));
            imgBarcode.setVisibility(View.GONE);
            return root;
        }

        // A missing name part becomes empty, so a pass with only a last name shows it after a
        // leading space.
        tvName.setText((pass.FirstName == null ? "" : pass.FirstName) + " " + (pass.LastName == null ? "" : pass.LastName));
        tvBarcode.setText(pass.Barcode);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Two thirds of the shorter screen side. On a 1080 by 1920 pixel screen that is 1080 * 2 /
        // 3 = 720 pixels square; multiplying before dividing keeps integer division from losing
        // more.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 2 / 3;
        imgBarcode.setImageBitmap(new BarcodeLib().GenerateQR(pass.Barcode, size, size));

        if (pass.CreatedDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            // The end date is the creation time plus Const.freepassExpirationTime milliseconds.
            Date expires = new Date(pass.CreatedDate.getTime() + Const.freepassExpirationTime);
            // Once the end date is before now, the expired wording is used; both strings get the
            // start and end dates.
            int textId = expires.before(new Date()) ? R.string.freePass_datesExpired : R.string.freePass_dates;
            tvDates.setText(getString(textId, format.format(pass.CreatedDate), format.format(expires)));
        }
        return root;
    }
}
