package com.fr.base.sms;

import com.fr.base.top.MarketApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the market SMS service to send its test message to a number.
 */
public class SendTestSMSRequest implements MarketApiRequest {

    private String recNum;
    private String templateCode;

    public SendTestSMSRequest setRecNum(String recNum) {
        this.recNum = recNum;
        return this;
    }

    public SendTestSMSRequest setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "sms.test.send";
    }

    @Override
    public Map<String, String> getTextParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("rec_num", recNum);
        params.put("template_code", templateCode);
        return params;
    }
}
