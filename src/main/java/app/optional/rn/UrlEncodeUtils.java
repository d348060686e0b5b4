/*
 * Joins ordered name/value pairs into a form-encoded string. For example, [(a, 1), (b c, null)]
 * with "UTF-8" gives "a=1&b+c=", and an empty list gives "".
 */
package app.optional.rn;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlEncodeUtils {
    public static String format(List<Pair<String, String>> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(param.first, encoding)).append('=').append(encode(param.second, encoding));
        }
        return sb.toString();
    }

    private static String encode(String value, String encoding) {
        try {
            return URLEncoder.encode(value == null ? "" : value, encoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name surfaces as an unchecked IllegalArgumentException, so
            // format declares no checked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
