/*
 * Turns a JSON reply holding a "filename" string and a "url" array into a VideoResponse. Each
 * array entry becomes a VideoLink with its file type, url, and a label read from its "text" field.
 * The label is converted from HTML to plain text and passed through StringUtils.splitVideoName.
 */
package com.sylario.inst.operations;

import android.text.Html;

import com.sylario.inst.model.VideoLink;
import com.sylario.inst.model.VideoResponse;
import com.sylario.inst.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static VideoResponse parseFromResult(String result) {
        VideoResponse response = new VideoResponse();
        ArrayList<VideoLink> links = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);

            response.setFileName(json.getString("filename"));

            JSONArray jsonArray = json.getJSONArray("url");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject urljson = jsonArray.getJSONObject(i);
                VideoLink link = new VideoLink();
                link.setFileType(urljson.getString("filetype"));

                String text = urljson.getString("text");
                text = StringUtils.splitVideoName(Html.fromHtml(text).toString());
                link.setText(text);
                link.setUrl(urljson.getString("url"));
                links.add(link);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setLinks(links);
        return response;
    }
}
