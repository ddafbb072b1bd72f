package com.fr.base.sms;

import com.fr.base.top.MarketApiRequest;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the market SMS service to send one message, a template filled with parameters, to a
 * number.
 */
public class SendSMSRequest implements MarketApiRequest {

    private String templateCode;
    private JSONObject param;
    private String recNum;

    public SendSMSRequest setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
        return this;
    }

    public SendSMSRequest setParam(JSONObject param) {
        this.param = param;
        return this;
    }

    public SendSMSRequest setRecNum(String recNum) {
        this.recNum = recNum;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "sms.send";
    }

    @Override
    public Map<String, String> getTextParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("template_code", templateCode);
        params.put("param", param == null ? null : param.toString());
        params.put("rec_num", recNum);
        return params;
    }
}
