package com.fr.stable.fun;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.fun.mark.Mutable;

/**
 * An extra attribute that a plugin attaches to a template file.
 */
public interface IOFileAttrMark extends Mutable, Cloneable {

    /**
     * The attribute as JSON for the web front end.
     */
    JSONObject createJSONConfig() throws JSONException;

    IOFileAttrMark clone();
}
