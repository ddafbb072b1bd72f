package com.fr.base.background;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * Helpers of the backgrounds.
 */
public class BackgroundUtils {

    private BackgroundUtils() {
    }

    /**
     * The JSON form of a background for the page of a repository, null for no background.
     */
    public static JSONObject jsonBackground(Background background, Repository repo) throws JSONException {
        return background == null ? null : background.toJSONObject(repo);
    }
}
