/*
 * Reads paging and filter parameters from an HTTP request into shared fields, takes the full item
 * list from getJSONData, and writes one JSON line to the response. If a __value__ or __text__
 * parameter is present, it looks up a single matching item. Otherwise filterAndPut fills a result
 * array from the list. putNotEmptyData helps append value/text items under a limit.
 */
package com.fr.ui;

import com.fr.MatchHelper;
import com.fr.data.Dictionary;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractDataFilter implements DataFilter {
	/**
	 * Set at the start of each process call from startIndex, limitIndex and dataFilter, defaulting
	 * to 0, 0 and "filter", then read while filtering.
	 */
	protected int start;
	protected int limit;
	protected String filter;
	
	/**
	 * Both filterAndPutData overloads are empty here, so a subclass that does not override them
	 * adds nothing to data.
	 */
	@Override
    public void filterAndPutData(Calculator calculate, JSONArray array, int limit, int unique, String filter, boolean goon, Dictionary map, JSONArray data) throws Exception {
    	// do nothing
    }
    
	@Override
    public void filterAndPutData(Calculator calculate, JSONArray array, int limit, int unique, String filter, boolean goon, Dictionary map, JSONArray data, String encode) throws Exception {
        // do nothing
    };

    /**
     * process reads the value and text keys of each element of the array returned here.
     */
    @Override
    public JSONArray getJSONData() {
        return null;
    }

	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		start = NetworkHelper.getHTTPRequestIntParameter(req, "startIndex", 0);
    	limit = NetworkHelper.getHTTPRequestIntParameter(req, "limitIndex", 0);
		filter = NetworkHelper.getHTTPRequestParameter(req, "dataFilter", "filter");
		
		JSONArray array = getJSONData();
		PrintWriter writer = NetworkHelper.createPrintWriter(res);
		String value = NetworkHelper.getHTTPRequestParameter(req, "__value__");
		String validate = NetworkHelper.getHTTPRequestParameter(req, "__text__");
		
		// Either parameter switches the request from filtering to a single-item lookup.
		if (value != null || validate != null) {
			//数据校验
			JSONObject jo = new JSONObject();
			// __value__ wins when both are given. A match on either key returns the item's text
			// for __value__ but the item's value for __text__. Only the first match is used, and
			// with no match an empty {} is written.
			boolean flip = (value != null);
			for (int i = 0, len = array.length(); i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				if (flip) {
					if (ComparatorUtils.equals(obj.opt("value"), value) || ComparatorUtils.equals(obj.opt("text"), value)) {
						jo.put("value", obj.opt("text"));
						break;
					}
				} else {
					if (ComparatorUtils.equals(obj.opt("value"), validate) || ComparatorUtils.equals(obj.opt("text"), validate)) {
						jo.put("value", obj.opt("value"));
						break;
					}
				}
			}
			
			writer.println(jo.toString());
		} else {
			JSONArray results = new JSONArray();
			
			filterAndPut(results, array, req);
			
			writer.println(results.toString());
		}
		
		// Flushing before closing makes sure the single JSON line is sent before the writer is
		// released.
		writer.flush();
		writer.close();
	}
	
	/**
	 * Returns 1 after appending a {value, text} item, else 0, and does nothing when encode is
	 * empty. With unique, cache keeps distinct multiCellValues, and only a first-seen one is
	 * appended, and only once cache size exceeds limit. Otherwise count[0] is bumped in place so
	 * the caller's counter persists. Example: limit 2, count {0}: calls one and two return 0, and
	 * the third makes 3 > 2 and appends.
	 */
	protected int putNotEmptyData(JSONArray results, int limit,
			Dictionary.MV multiCellValue, Set<Object> cache, Object itemValue,
			Object itemText, String encode, int[] count, boolean unique)
			throws Exception {
		if (StringUtils.isNotEmpty(encode)) {
			if (unique) {
				if (!cache.contains(multiCellValue)) {
					cache.add(multiCellValue);
					
				    if (cache.size() > limit) {
					    JSONObject itemJO = new JSONObject();
					    itemJO.put("value", itemValue).put("text", itemText);
					    results.put(itemJO);
					    return 1;
				    }
				}
			} else {
				if (++count[0] > limit) {
				    JSONObject itemJO = new JSONObject();
				    itemJO.put("value", itemValue).put("text", itemText);
				    results.put(itemJO);
				    return 1;
				}
			}
		}
		return 0;
	}
	
	public boolean isMatch(String text, String filter) {
		return MatchHelper.isMatch(text, filter);
	}
}
