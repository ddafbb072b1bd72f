package com.fr.base.top.impl;

import com.fr.stable.StringUtils;

/**
 * The reply of the market API to one call: the text of its JSON body.
 */
public class DefaultMarketApiResponse {

    private final String response;

    public DefaultMarketApiResponse(String response) {
        this.response = response;
    }

    /**
     * @return the JSON text of the reply
     */
    public String getResponse() {
        return response;
    }

    /**
     * @return whether the service answered with a body, so that the outcome is worth a log entry
     */
    public boolean shouldRecord() {
        return StringUtils.isNotBlank(response);
    }
}
