package com.garrorex.garrorex.freepass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.garrorex.app.ClubDBOpenHelper;

/**
 * Message dialog of the guest pass screens. The type decides what OK does: "error" only closes,
 * "vip" also closes the form behind it (the pass is made), and "terms" shows the guest pass terms
 * from the club database when no message is given. The extra is kept with the arguments.
 */
public class FreePassDialogFragment extends DialogFragment {
    public static final String MESSAGE = "com.garrorex.garrorex.freepass.message";
    public static final String TITLE = "com.garrorex.garrorex.freepass.title";
    public static final String TYPE = "com.garrorex.garrorex.freepass.type";
    public static final String EXTRA = "com.garrorex.garrorex.freepass.extra";

    /**
     * type must not be null, since onCreateDialog compares it with equals. A null msg is shown as
     * an empty message.
     */
    public static FreePassDialogFragment newInstance(String msg, String title, String type, String extra) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, msg);
        args.putString(TITLE, title);
        args.putString(TYPE, type);
        args.putString(EXTRA, extra);
        FreePassDialogFragment fragment = new FreePassDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments come only from newInstance; a dialog made any other way has none and fails
        // here.
        String message = getArguments().getString(MESSAGE);
        String title = getArguments().getString(TITLE);
        final String type = getArguments().getString(TYPE);

        if (message == null)
            message = "";
        // If reading the terms fails, the message stays empty and the dialog shows only its title.
        if (type.equals("terms") && message.equals("")) {
            try {
                ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
                db.open();
                message = db.GetGuestPassDocument();
            } catch (Exception ex) {
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // Messages hold line breaks ("\n") from the validation and HTML from the terms text.
        builder.setMessage(Html.fromHtml(message.replace("\n", "<br/>")));
        // The activity may be gone by the time OK is tapped, so it is checked before finish.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (type.equals("vip") && getActivity() != null)
                    getActivity().finish();
            }
        });
        return builder.create();
    }
}
