/*
 * Joins the words of a dictation result JSON into plain text.
 */
package com.example.risenstapp.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 解析语音听写结果
 */
public class JsonToParser {

    /**
     * 听写结果 json({"ws":[{"cw":[{"w":"词"}]}]}) 拼成文字, 每段取第一个候选词
     */
    public static String parseIatResult(String json) {
        // Any parse error is printed and the text built so far is returned, so bad input gives a
        // partial or empty string, never an exception.
        StringBuffer ret = new StringBuffer();
        try {
            JSONObject joResult = new JSONObject(new JSONTokener(json));
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate counts, so
                // {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} gives "ab".
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
