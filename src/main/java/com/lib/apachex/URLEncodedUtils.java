package com.lib.apachex;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the query of a URI into name and value pairs.
 */
public class URLEncodedUtils {

    /**
     * Splits the raw query on '&' and decodes each name and value with charset. A parameter with
     * no '=' gets a null value; a URI with no query gives an empty list.
     */
    public static List<NameValuePair> parse(URI uri, String charset) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        String query = uri.getRawQuery();
        if (query == null || query.length() == 0) return result;
        try {
            for (String part : query.split("&")) {
                if (part.length() == 0) continue;
                int eq = part.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), charset);
                String value = eq < 0 ? null : URLDecoder.decode(part.substring(eq + 1), charset);
                result.add(new NameValuePair(name, value));
            }
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException(ex);
        }
        return result;
    }
}
