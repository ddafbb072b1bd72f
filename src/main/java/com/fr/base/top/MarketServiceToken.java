package com.fr.base.top;

import com.fr.stable.StringUtils;

/**
 * The key and secret of an application of the market; a token without both is not available.
 */
public class MarketServiceToken {

    private final String appKey;
    private final String appSecret;

    public MarketServiceToken(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public boolean isAvailable() {
        return StringUtils.isNotBlank(appKey) && StringUtils.isNotBlank(appSecret);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
