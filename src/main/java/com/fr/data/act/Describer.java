package com.fr.data.act;

import com.fr.json.JSONObject;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;

/**
 * Something that describes itself to the web page by adding its settings to a JSON object.
 */
public interface Describer {

    /**
     * Puts this object's settings into jsonObject.
     *
     * @param repo     the page being written
     * @param provider the calculator of the values
     */
    void mixinJSON(Repository repo, CalculatorProvider provider, JSONObject jsonObject);
}
