/*
 * Binds a list of Service objects to rows of checkin_service_listitem, each showing the service
 * name and an icon found by the drawable name "service_" plus its ServiceID. getCount and getItem
 * read the adapter's own services reference instead of ArrayAdapter's storage. A null list is
 * replaced with an empty one, so getCount returns 0.
 */
package com.garrorex.garrorex.checkin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Service;
import com.garrorex.lafitnesslib.R;

import java.util.ArrayList;

public class CheckinServiceAdapter extends ArrayAdapter<Service> {

    Context context;

    private LayoutInflater inflater;
    /**
     * Holds the same list object the caller passed in, so later changes to it appear at the next
     * getCount or getView.
     */
    private ArrayList<Service> services;

    public CheckinServiceAdapter(Context context, ArrayList<Service> values) {
        super(context, R.layout.checkin_service_listitem, values);

        this.context = context;
        if(values == null)
            this.services = new ArrayList<Service>();
        else
            this.services = values;

        inflater = LayoutInflater.from(context); //store reference to inflater
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse views
        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout attributes are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.checkin_service_listitem, null);
        }

        // set text and icon
        TextView txtView = (TextView) convertView.findViewById(R.id.textView_ServiceName);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.imageView_ServiceIcon);

        Service service = services.get(position);
        txtView.setText(service.ServiceName);
        String drawableName = "service_" + service.ServiceID;
        // Resolves the icon by name at run time, for example ServiceID 7 gives "service_7".
        // getIdentifier returns 0 when no drawable has that name.
        imgView.setImageResource(context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));

        return convertView;
    }

    @Override
    public int getCount() {
        // Overridden with getItem so that both read the same services list that getView indexes.
        return services.size();
    }

    @Override
    public Service getItem(int position) {
        return services.get(position);
    }
}
