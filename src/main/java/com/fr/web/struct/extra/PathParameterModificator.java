package com.fr.web.struct.extra;

import java.util.Map;

/**
 * Changes the query parameters of a resource's address just before its tag is written.
 */
public interface PathParameterModificator {

    void modifyParameterMap(Map<String, String> parameterMap);
}
