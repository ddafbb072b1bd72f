/*
 * Gives IO file attribute marks a base with API level 1, a clone typed to this class, an empty
 * JSON config, and a mark taken from the runtime class name.
 */
package com.fr.stable.fun.impl;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.mark.API;

@API(
        level = 1
)
public abstract class AbstractIOFileAttrMark extends AbstractProvider implements IOFileAttrMark {
    public AbstractIOFileAttrMark() {
    }

    public int currentAPILevel() {
        return 1;
    }

    /**
     * The copy comes from the superclass clone; if that throws CloneNotSupportedException, null is
     * returned instead.
     */
    public AbstractIOFileAttrMark clone() {
        AbstractIOFileAttrMark mark = null;

        try {
            mark = (AbstractIOFileAttrMark)super.clone();
        } catch (CloneNotSupportedException e) {
        }

        return mark;
    }

    public JSONObject createJSONConfig() throws JSONException {
        return JSONObject.EMPTY;
    }

    /**
     * Uses the runtime class, so each subclass yields its own fully qualified name rather than
     * this abstract class's name.
     */
    public String mark4Provider() {
        return this.getClass().getName();
    }
}
