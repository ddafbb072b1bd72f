package com.fr.base.sms;

import com.fr.json.JSONArray;
import com.fr.stable.fun.SMSServiceProvider;

import java.util.List;

/**
 * Told before and after messages go out through a plugin's short message service; plugins mount
 * it under its mark.
 */
public interface SMSSendListener {

    String MARK_STRING = "SMSSendListener";

    void beforeSend(String template, List<String> mobiles, JSONArray params, List<String> headers);

    void afterSend(String template, List<String> mobiles, JSONArray params, List<String> headers, SMSServiceProvider.Response response);
}
