package com.fr.base.top;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.config.MarketConfig;
import com.fr.general.CloudCenter;
import com.fr.general.http.HttpToolbox;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Calls the market API as one of its applications. The API's address is the cloud config
 * centre's "sms_app" address; each call names its API method, the application key and a signature
 * made with the application secret.
 */
public class MarketApiClient {

    /**
     * The API method that hands out an application's key and secret.
     */
    public static final String TOKEN_METHOD = "token";

    private static final String SITE_KIND = "sms_app";

    private final String appKey;
    private final String appSecret;

    public MarketApiClient(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * Makes the call at the API.
     *
     * @return the reply
     * @throws ApiException when the API cannot be reached or answers with an error status
     */
    public DefaultMarketApiResponse execute(MarketApiRequest request) throws ApiException {
        Map<String, String> params = new TreeMap<String, String>(request.getTextParams());
        params.put("method", request.getApiMethodName());
        params.put("app_key", appKey);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("sign", sign(params, appSecret));
        String url = CloudCenter.getInstance().acquireUrlByKind(SITE_KIND);
        try {
            return new DefaultMarketApiResponse(HttpToolbox.post(url, params));
        } catch (IOException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    /**
     * Asks the market at the address for the key and secret of the forum account's SMS
     * application.
     *
     * @return the token; not available when the address cannot be reached or refuses
     */
    public static MarketServiceToken fetchServiceToken(String url) {
        if (StringUtils.isBlank(url)) {
            return new MarketServiceToken(null, null);
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", TOKEN_METHOD);
            params.put("username", MarketConfig.getInstance().getBbsUsername());
            JSONObject reply = new JSONObject(HttpToolbox.post(url, params));
            JSONObject data = reply.optJSONObject("data");
            if ("success".equals(reply.optString("status")) && data != null) {
                return new MarketServiceToken(data.optString("app_key"), data.optString("app_secret"));
            }
            FineLoggerFactory.getLogger().error("The market refused the SMS token: " + reply.optString("msg"));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return new MarketServiceToken(null, null);
    }

    /**
     * The MD5 hex of the secret, each parameter's name and value in name order, and the secret.
     */
    static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder(StringUtils.isBlank(secret) ? StringUtils.EMPTY : secret);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (entry.getValue() != null) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        return CodeUtils.md5Encode(text.toString(), secret, "MD5");
    }
}
