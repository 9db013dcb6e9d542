package com.kd.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Minimal parser for 'mailto' uris. */
/** @exclude */
@SuppressWarnings("unused")
public class MailtoUri {
    /**
     * Keys are lower-cased and values decoded. A repeated key keeps its last value, and a pair
     * without '=' stores null.
     */
    private final HashMap<String, String> parameters = new HashMap<>();

    /**
     * @return Returns the value of the cc parameter.
     */
    public String getCc() {
        return parameters.get("cc");
    }
 
    /**
     * @return Returns the value of the subject parameter.
     */
    public String getSubject() {
        return parameters.get("subject");
    }
 
    /**
     * @return Returns the value of the to parameter.
     */
    public String getTo() {
        return parameters.get("to");
    }
 
    private MailtoUri() {
    }
 
    /**
     * Returns 'true' if the specified urlString denotes the 'mailto' scheme.
     * @param urlString
     * Url.
     * @return
     * True if 'mailto'.
     */
    public static boolean isMailto(String urlString)
    {
        return urlString != null && urlString.startsWith("mailto:");
    }
 
    /**
     * @param mailtoString
     * A 'mailto' uri.
     * @return
     * Parses input and returns the result.
     * @exception MailtoException
     * The specified argument is not a 'mailto' uri.
     * @exception NullPointerException
     * The specified argument is null.
     */
    public static MailtoUri parse(String mailtoString) {
        mailtoString.getClass(); // throw NullPointerException in case mailtoString is null
 
        // Let's be strict and verify the uri scheme
        if (!isMailto(mailtoString)) {
            throw new MailtoException("Not a mailto scheme");
        }
 
        Uri uri = Uri.parse(mailtoString.substring(7));
        MailtoUri mailtoUri = new MailtoUri();
 
        String queryString = uri.getEncodedQuery();
        if (queryString != null) {
            String[] list = queryString.split("&");
            for (String keyValuePair : list) {
                String[] keyValue = keyValuePair.split("=");
                if (keyValue.length != 0) {
                    String key = Uri.decode(keyValue[0]).toLowerCase(Locale.ROOT);
                    String value = keyValue.length > 1 ? Uri.decode(keyValue[1]) : null;
                    mailtoUri.parameters.put(key, value);
                }
            }
        }
 
        String path = uri.getPath();
        if (path != null && !path.isEmpty()) {
            String to = mailtoUri.getTo();
            // The path address comes first, then any "to" parameter, joined with ", ". Example:
            // "mailto:a@x?to=b@y" gives "a@x, b@y".
            path = to != null ? path + ", " + to : path;
            mailtoUri.parameters.put("to", path);
        }
 
        return mailtoUri;
    }
 
    /**
     * Returns the url string representation of this 'mailto' uri.
     * @return
     * String representation.
     */
    @Override
    public String toString()
    {
        // Output always has '?' and a trailing '&'. Parameter order follows HashMap iteration, and
        // the path address appears only as "to".
        StringBuilder urlString = new StringBuilder("mailto:");
        urlString.append('?');
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            urlString.append(Uri.encode(entry.getKey()));
            if (entry.getValue() != null) {
                urlString.append('=');
                urlString.append(Uri.encode(entry.getValue()));
            }
            urlString.append('&');
        }
        return urlString.toString();
    }
}
