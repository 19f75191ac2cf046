/*
 * Collects the visible advanced image mask items of a page list that are not in their default
 * state, one entry per item, built from the page index, the item index and the mask source. A
 * missing or mistyped field anywhere ends the walk with a printed stack trace, and the entries
 * gathered up to that point are returned.
 */
package com.talvatec.app.service;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DetailParse {

    public static List<String> parseDetail(JSONObject jsonObject) {
        List<String> urls = new ArrayList<String>();

        try {
            JSONArray pageArray = jsonObject.getJSONArray("pageList");
            for (int i = 0; i < pageArray.length(); i++) {
                JSONObject pageObj = pageArray.getJSONObject(i);
                JSONObject contentObj = pageObj.getJSONObject("content");
                JSONArray itemArray = contentObj.getJSONArray("itemList");
                for (int j = 0; j < itemArray.length(); j++) {
                    JSONObject itemObj = itemArray.getJSONObject(j);
                    // Every item must have media, visible or not; if it is missing, an exception
                    // ends the whole parse.
                    JSONObject mediaObj = itemObj.getJSONObject("media");
                    // 只收集可见且非默认状态的蒙版图片，格式为 页_元素@蒙版地址
                    if (itemObj.getBoolean("visible")) {
                        // Items of other media types are skipped before defaultState is read, so
                        // they need no such field.
                        if (!itemObj.getJSONObject("media").getString("mediaType").equals("advancedImageMask")) {
                            continue;
                        }
                        if (mediaObj.getBoolean("defaultState")) {
                            continue;
                        } else {
                            String imageUrl = mediaObj.getString("maskSource");
                            urls.add(String.valueOf(i) + "_" + String.valueOf(j) + "@" + imageUrl);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urls;
    }

    public static String getCartString() {
        return "";
    }
}
