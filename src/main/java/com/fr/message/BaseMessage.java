package com.fr.message;

import com.fr.json.JSONObject;

import java.util.Date;

/**
 * A message for the users of the message centre: a text, where it leads, and the parameters of
 * its template.
 */
public class BaseMessage {

    private final JSONObject params;

    private final String message;

    private final String url;

    private final Date createTime = new Date();

    private String jumpPath;

    private MessageJumpType jumpType = MessageJumpType.URL;

    private JSONObject phoneJSONObject;

    private BaseMessage(JSONObject params, String message, String url) {
        this.params = params;
        this.message = message;
        this.url = url;
    }

    public static BaseMessage createBaseMessage(JSONObject params, String message, String url) {
        return new BaseMessage(params, message, url);
    }

    public static BaseMessage createBaseMessage(String message, String url) {
        return new BaseMessage(JSONObject.create(), message, url);
    }

    public JSONObject getParams() {
        return params;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getJumpPath() {
        return jumpPath;
    }

    public void setJumpPath(String jumpPath) {
        this.jumpPath = jumpPath;
    }

    public MessageJumpType getJumpType() {
        return jumpType;
    }

    public void setJumpType(MessageJumpType jumpType) {
        this.jumpType = jumpType;
    }

    public JSONObject getPhoneJSONObject() {
        return phoneJSONObject;
    }

    public void setPhoneJSONObject(JSONObject phoneJSONObject) {
        this.phoneJSONObject = phoneJSONObject;
    }

    @Override
    public String toString() {
        return message + " " + params;
    }
}
