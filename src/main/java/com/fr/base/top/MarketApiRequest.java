package com.fr.base.top;

import java.util.Map;

/**
 * One call of the market API: the name of the API method and its parameters.
 */
public interface MarketApiRequest {

    String getApiMethodName();

    /**
     * @return the parameters of the call as text, by name
     */
    Map<String, String> getTextParams();
}
