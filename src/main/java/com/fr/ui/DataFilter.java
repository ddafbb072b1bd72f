package com.fr.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;

import javax.servlet.http.HttpServletRequest;

/**
 * The entries of a widget's drop-down list, filtered by what the user typed. Each entry is a JSON
 * object with a "value" and a "text".
 */
public interface DataFilter {

    /**
     * Puts the entries of a dictionary that match the filter into the array.
     */
    void filterAndPutData(Calculator calculate, JSONArray array, int limit, int unique, String filter, boolean goon,
                          Dictionary map, JSONArray data) throws Exception;

    /**
     * As the other form, with the entries' text encoded by encode.
     */
    void filterAndPutData(Calculator calculate, JSONArray array, int limit, int unique, String filter, boolean goon,
                          Dictionary map, JSONArray data, String encode) throws Exception;

    /**
     * All the entries.
     */
    JSONArray getJSONData();

    /**
     * Puts the entries of array that the request asks for (its filter and page) into results.
     */
    void filterAndPut(JSONArray results, JSONArray array, HttpServletRequest req) throws Exception;
}
