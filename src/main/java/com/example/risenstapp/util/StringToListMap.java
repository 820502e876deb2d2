/*
 * Parses text shaped like a List of Maps printed with toString, such as "[{a=1, b=2}, {a=3,
 * c=4}]", back into a list of string maps. Records are split on "}, {", fields on ",", and each
 * field at its first '='; getMapList2 first lifts out an onClick call so the commas inside it
 * survive.
 */
package com.example.risenstapp.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringToListMap {

    public List<Map<String, String>> getMapList2(String str) {
        List<Map<String, String>> list = new ArrayList<>();
        // Example: "[{a=1, b=2}, {a=3}]" splits into "[{a=1, b=2" and "a=3}]"; leftover brackets
        // are stripped from each field.
        String[] str_fh = str.split("\\}, \\{");
        for (int j = 0; j < str_fh.length; j++) {
            Map<String,String> map = new HashMap<>();
            // The onClick value runs from just after "onClick=" up to and including the first ')'
            // after it, e.g. "open('x','y')". It is then cut out of the record so its inner commas
            // are not split into fields.
            if (str_fh[j].indexOf("onClick=") != -1 && str_fh[j].indexOf(")", str_fh[j].indexOf("onClick=")) != -1) {
                String val = str_fh[j].substring(str_fh[j].indexOf("onClick=") + "onClick=".length(), str_fh[j].indexOf(")", str_fh[j].indexOf("onClick=")) + 1);
                map.put("onClick",val);
                str_fh[j] = str_fh[j].replace("onClick=" + val, "");
            }
            String[] str_dh = str_fh[j].split(",");
            for (int i = 0; i < str_dh.length; i++) {
                String val = str_dh[i].trim();
                String keDK = val.replace("[{", "").replace("}]", "");
                // Pieces without '=' are dropped, so a value containing ',' is cut at that comma.
                if (keDK.indexOf("=") != -1) {
                    String key = keDK.substring(0, keDK.indexOf("=")).replace("{", "").trim();
                   // "editModelButton={save=1}" is stored as save mapped to 1, with the inner key
                   // replacing the outer one. Inner text that is non-empty must contain '=',
                   // otherwise substring throws.
                   if ("editModelButton".equals(key)){
                       val = keDK.substring(keDK.indexOf("=") + 1, keDK.length()).replace("{", "").replace("}", "");
                       if (val != null && !"".equals(val)) {
                           key = val.substring(0, val.indexOf("="));
                       }
                   }
                   keDK = val.replace("[{", "").replace("}]", "");
                    if (keDK.indexOf("=") != -1) {
                        String value = keDK.substring(keDK.indexOf("=") + 1, keDK.length()).replace("}", "").trim();
                        // A record with a single field stays empty: "a=3}]" yields no entry
                        // because str_dh has length 1.
                        if (str_dh.length > 1) {
                            map.put(key, value);
                        }
                    } else {
                        // Reached only when editModelButton's inner text is empty:
                        // "editModelButton={}" stores editModelButton mapped to "".
                        map.put(key, "");
                    }
                }
            }
            list.add(map);
        }
        return list;
    }


    /**
     * Same parsing as getMapList2 but without the onClick extraction, so a comma inside any value
     * splits it.
     */
    public List<Map<String, String>> getListMap(String str) {
        List<Map<String, String>> list = new ArrayList<>();
        String[] str_fh = str.split("\\}, \\{");
        for (int j = 0; j < str_fh.length; j++) {
            Map<String, String> map = new HashMap<>();
            String[] str_dh = str_fh[j].split(",");
            for (int i = 0; i < str_dh.length; i++) {
                String val = str_dh[i].trim();
                String keDK = val.replace("[{", "").replace("}]", "");
                if (keDK.indexOf("=") != -1) {
                    String key = keDK.substring(0, keDK.indexOf("=")).replace("{", "").trim();
                    if ("editModelButton".equals(key)) {
                        val = keDK.substring(keDK.indexOf("=") + 1, keDK.length()).replace("{", "").replace("}", "");
                        if (!TextUtils.isEmpty(val)) {
                            key = val.substring(0, val.indexOf("="));
                        }
                    }
                    keDK = val.replace("[{", "").replace("}]", "");
                    if (keDK.indexOf("=") != -1) {
                        String value = keDK.substring(keDK.indexOf("=") + 1, keDK.length()).replace("}", "").trim();
                        if (str_dh.length > 1) {
                            map.put(key, value);
                        }
                    } else {
                        map.put(key, "");
                    }
                }
            }
            list.add(map);
        }
        return list;
    }
}
