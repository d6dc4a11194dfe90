/*
 * Screen for toggling what the home-screen widget shows. onCreate reads the current
 * LAFWidgetSettings into three checkboxes. Each checkbox click writes its flag back, saves the
 * whole settings object and refreshes the widget, so a change takes effect at once with no
 * separate save step.
 */
package com.garrorex.garrorex.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.NotifyBaseActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.garrorex.widgets.LAFWidgetSettings;
import com.garrorex.lafitnesslib.R;

public class ConfigureWidgetActivity extends NotifyBaseActivity {


    Context context;
    private CheckBox chkShowMessages;
    private CheckBox chkShowContactlessCheckin;
    private CheckBox chkShowAppointments;
    private Fragment contactUs;
    LAFWidgetSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.configure_widget_activity);

        chkShowAppointments = (CheckBox)findViewById(R.id.chkShowAppointments);
        chkShowContactlessCheckin = (CheckBox)findViewById(R.id.chkShowContactlessCheckin);
        chkShowMessages = (CheckBox)findViewById(R.id.chkShowMessages);


        // This must be set before onCheckboxClicked runs, because that method writes into this
        // object.
        settings = LAFWidget.getSettings();

        if(settings.showAppointments)
            chkShowAppointments.setChecked(true);
        else
            chkShowAppointments.setChecked(false);

        if(settings.showContactlessCheckin)
            chkShowContactlessCheckin.setChecked(true);
        else
            chkShowContactlessCheckin.setChecked(false);

        if(settings.showMessages)
            chkShowMessages.setChecked(true);
        else
            chkShowMessages.setChecked(false);
    }

    public void onCheckboxClicked(View view) {


        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // An id outside the three checkboxes leaves the settings as they were, but they are still
        // saved and the widget is still refreshed.
        switch(view.getId()) {
            case R.id.chkShowAppointments:
                settings.showAppointments = checked;
                break;
            case R.id.chkShowMessages:
                settings.showMessages = checked;
                break;
            case R.id.chkShowContactlessCheckin:
                settings.showContactlessCheckin = checked;
                break;
            default:
                break;
        }

        // Saving runs on every click, so each toggle is stored immediately.
        LAFWidget.saveSettings(settings);
        LAFWidget.update();
    }


    /**
     * True only for strings made of ASCII digits; a sign, a space or a decimal point gives false,
     * and a null argument throws.
     */
    private boolean isInt(String i)
    {
        String intpattern = "^[0-9]*$";
        if (i.matches(intpattern))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
