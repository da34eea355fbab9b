package com.ixnonor.crafts.others;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved video: code, title and channel. parse reads the text form
 * {"code":"…","title":"…","channel":"…"} (missing keys give "").
 */
public class FavoriteItem {
    private String code = "";
    private String title = "";
    private String channel = "";

    public FavoriteItem() {
    }

    public void parse(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        code = json.optString("code");
        title = json.optString("title");
        channel = json.optString("channel");
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getChannel() {
        return channel;
    }
}
