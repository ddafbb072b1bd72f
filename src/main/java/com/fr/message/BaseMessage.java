package com.fr.message;

import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * A notice to the administrators: its text, the page it leads to, and what is sent to phones.
 */
public class BaseMessage implements Serializable {

    private static final long serialVersionUID = -2717410985541962236L;

    private final String message;
    private final String url;
    private JSONObject phoneJSONObject;

    private BaseMessage(String message, String url) {
        this.message = message;
        this.url = url;
    }

    /**
     * @param message the text of the notice
     * @param url     the page it leads to; empty for none
     */
    public static BaseMessage createBaseMessage(String message, String url) {
        return new BaseMessage(message, url);
    }

    /**
     * Sets what is sent to phones: the template id and its values.
     */
    public void setPhoneJSONObject(JSONObject phoneJSONObject) {
        this.phoneJSONObject = phoneJSONObject;
    }

    @Override
    public String toString() {
        return message + (url == null || url.isEmpty() ? "" : " (" + url + ")");
    }
}
