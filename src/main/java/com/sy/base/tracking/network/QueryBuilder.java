/*
 * Builds a query string with the keys sorted in lexicographic order, with each key and value
 * percent-encoded. For example, {b:"x y", a:"1"} gives "a=1&b=x%20y". A null or empty map gives
 * "".
 */
package com.sy.base.tracking.network;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class QueryBuilder {
    public static String buildQuery(Map<String, String> map) {
        StringBuilder query = new StringBuilder();
        TreeMap<String, String> tmpTreeMap = null;
        if (map == null || map.isEmpty() == true) {
            tmpTreeMap = null;
        } else {
            // Copying into a TreeMap fixes the key order, so the same map always produces the same
            // string regardless of its iteration order.
            tmpTreeMap = new TreeMap<String, String>(new KeyComparator());
            tmpTreeMap.putAll(map);
        }

        if (tmpTreeMap == null) {
            return "";
        }
        Iterator<Map.Entry<String, String>> it = tmpTreeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // Appends "&" after every pair except the last, so the result has no trailing
            // separator.
            if (it.hasNext() == true) {
                query.append(urlEncode(entry.getKey()) + "=");
                // A null value makes URLEncoder throw, and urlEncode then returns "", so the pair
                // becomes "key=".
                query.append(TextUtils.isEmpty(urlEncode(entry.getValue())) ? "" : urlEncode(entry.getValue()));
                query.append("&");
            } else {
                query.append(urlEncode(entry.getKey()) + "=");
                query.append(TextUtils.isEmpty(urlEncode(entry.getValue())) ? "" : urlEncode(entry.getValue()));
            }

        }
        String url = query.toString();
        return url;
    }

    public static final class KeyComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Compares UTF-16 code units, so uppercase keys sort before lowercase ones.
            return ((String) o1).compareTo((String) o2);
        }
    }

    public static String urlEncode(String input) {
        try {
            String encode = URLEncoder.encode(input, "UTF-8");
            // Turns URLEncoder's form encoding into RFC 3986 style: a space becomes %20 instead of
            // "+", "*" is escaped, and "~" is left literal.
            String retVal = encode.replace("*", "%2A").replace("+", "%20").replace("%7E", "~");
            return retVal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
