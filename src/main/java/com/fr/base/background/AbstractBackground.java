package com.fr.base.background;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * The base of the backgrounds: the JSON form names the type, and a copy is a shallow clone.
 */
public abstract class AbstractBackground implements Background {

    private static final long serialVersionUID = 1L;

    /**
     * The JSON form, holding "type": the background's type.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        return JSONObject.create().put("type", getBackgroundType());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
