package com.fr.base.sms;

import com.fr.base.top.MarketApiRequest;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the market SMS service to send a template to several numbers, the i-th number with the
 * i-th parameters.
 */
public class BatchSendSMSRequest implements MarketApiRequest {

    private List<String> mobile;
    private JSONArray param;
    private String templateCode;

    public BatchSendSMSRequest setMobile(List<String> mobile) {
        this.mobile = mobile;
        return this;
    }

    public BatchSendSMSRequest setParam(JSONArray param) {
        this.param = param;
        return this;
    }

    public BatchSendSMSRequest setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
        return this;
    }

    @Override
    public String getApiMethodName() {
        return "sms.batch.send";
    }

    @Override
    public Map<String, String> getTextParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile == null ? null : StringUtils.join(",", mobile.toArray(new String[0])));
        params.put("param", param == null ? null : param.toString());
        params.put("template_code", templateCode);
        return params;
    }
}
