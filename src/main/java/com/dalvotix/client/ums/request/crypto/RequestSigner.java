/*
 * Adds appid, timestamp and sign entries to a query table, changing the table passed in and
 * returning it. The sign is the HashUtil hash of every key and value pair sorted by key, followed
 * by signkey and then the optional body bytes.
 */
package com.dalvotix.client.ums.request.crypto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class RequestSigner {
    public static Hashtable<String, String> signRequest(Hashtable<String, String> table, String appid, String signkey, long timestamp, byte[] body) {
        // A null table is returned as it is, with no signature.
        if (table == null) {
            return table;
        }

        table.put("appid", appid);
        // These entries are added before signing so that the signature covers them; an existing
        // sign entry would also be hashed.
        table.put("", String.valueOf(timestamp));

        String sign = computeSign(signkey, table, body);

        table.put("sign", sign);

        return table;
    }



    private static String computeSign(String signkey, Hashtable<String, String> table, byte[] body) {
        String signSource =buildSortedQuery(table) + signkey;

        byte[] bytes = null;

        try {
            bytes = signSource.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // bytes is null only if UTF-8 is unsupported, and then the sign is the empty string.
        if (bytes != null) {
            // The raw body bytes follow the text part without a separator.
            if (body != null) {
                byte[] sourceBytes = new byte[bytes.length + body.length];
                System.arraycopy(bytes, 0, sourceBytes, 0, bytes.length);
                System.arraycopy(body, 0, sourceBytes, bytes.length, body.length);

                bytes = sourceBytes;
            }

            HashUtil hash = new HashUtil();
            return hash.hash(bytes);
        }
        return "";
    }

    /**
     * Keys are sorted with String.compareTo, which is case-sensitive and puts uppercase first.
     * Pairs are joined with no separators, so {b=2, a=1} gives a1b2.
     */
    private static String buildSortedQuery(Hashtable<String, String> table) {
        StringBuilder builder = new StringBuilder();

        ArrayList<Map.Entry<String, String>> mappingList = new ArrayList<>(table.entrySet());

        Collections.sort(mappingList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof Map.Entry && rhs instanceof Map.Entry) {
                    return ((Map.Entry<String, String>) lhs).getKey().compareTo(((Map.Entry<String, String>) rhs).getKey());
                }
                return 0;
            }
        });

        for (Map.Entry<String, String> mapping:mappingList) {
            builder.append(mapping.getKey() + mapping.getValue());
        }
        return builder.toString();
    }
}
