/*
 * Renders an HTML string as styled text after turning each literal backslash-n pair into a line
 * break, using the mode-taking fromHtml on API 24 and up.
 */
package com.garrorex.lib;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class G2TextLib {

    public static Spanned formatText(String text)
    {
        text = text.replace("\\n","<br />");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        else
        {
            return Html.fromHtml(text);
        }
    }



}
