package com.fr.base.sms;

import com.fr.base.top.MarketApiRequest;

import java.util.Collections;
import java.util.Map;

/**
 * Asks the market SMS service for the account: its templates, signatures and balance.
 */
public class SMSUserInfoRequest implements MarketApiRequest {

    @Override
    public String getApiMethodName() {
        return "sms.user.info";
    }

    @Override
    public Map<String, String> getTextParams() {
        return Collections.emptyMap();
    }
}
