package com.garrorex.garrorex.login;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to allow the user to open the application from a web link
 */
public class AutoLoginActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        // Extract the CustomerId from the intent data
        String customerId = "";
        try {
            Intent intent = getIntent();
            // A null data URI throws here and is swallowed, leaving customerId empty.
            String data = intent.getData().getSchemeSpecificPart();
            if(data != null) {
                Map<String, String> parameters = extractParamsFromURL(data);
                // The key match is case-sensitive. A missing key gives null, not an empty string.
                customerId = parameters.get("customerid");
            }
        } catch(Throwable ignore) {}

        // Return the instance of the AutoLoginFragment
        return AutoLoginFragment.newInstance(customerId);
    }

    /**
     * Return the map of params
     * @param url - the url to extract the params
     * @return a map containing all of the key value pairs from the url string
     * @throws URISyntaxException - if this URI is not strictly RFC 2396 compliant; or if the userinfo,
     *     authority, path, query, or fragment components of this URI are not
     *     RFC 2396 compliant; or if the authority component string is present but cannot be parsed
     */
    private Map<String, String> extractParamsFromURL(final String url) throws URISyntaxException {
        // Only the URI's query is parsed, decoded as UTF-8. A repeated name keeps its last value.
        return new HashMap<String, String>() {{
            for (NameValuePair p : URLEncodedUtils.parse(new URI(url), "UTF-8")) {
                this.put(p.getName(), p.getValue());
            }
        }};
    }
}
