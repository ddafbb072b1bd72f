package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.StringUtils;

/**
 * The settings of the market services: the SMS switches, the SMS application's key and secret
 * that the market hands out, and the forum account the market knows this server by.
 */
public class MarketConfig extends DefaultConfiguration {

    private static volatile MarketConfig config = null;

    @Identifier("smsOpen")
    private Conf<Boolean> smsOpen = Holders.simple(false);

    @Identifier("smsAppEnable")
    private Conf<Boolean> smsAppEnable = Holders.simple(false);

    @Identifier("smsAppKey")
    private Conf<String> smsAppKey = Holders.simple(StringUtils.EMPTY);

    @Identifier("smsAppSecret")
    private Conf<String> smsAppSecret = Holders.simple(StringUtils.EMPTY);

    @Identifier("bbsUsername")
    private Conf<String> bbsUsername = Holders.simple(StringUtils.EMPTY);

    public static MarketConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(MarketConfig.class);
        }
        return config;
    }

    /**
     * @return whether the SMS service is switched on
     */
    public boolean isSMSOpen() {
        return smsOpen.get();
    }

    /**
     * @return whether the SMS application of the market may be used
     */
    public boolean isSMSAppEnable() {
        return smsAppEnable.get();
    }

    /**
     * @return whether a key and a secret of the SMS application are stored
     */
    public boolean isSMSTokenAvailable() {
        return StringUtils.isNotBlank(getSmsAppKey()) && StringUtils.isNotBlank(getSmsAppSecret());
    }

    public String getSmsAppKey() {
        return smsAppKey.get();
    }

    public void setSmsAppKey(String smsAppKey) {
        this.smsAppKey.set(smsAppKey);
    }

    public String getSmsAppSecret() {
        return smsAppSecret.get();
    }

    public void setSmsAppSecret(String smsAppSecret) {
        this.smsAppSecret.set(smsAppSecret);
    }

    /**
     * @return the forum account name, or "" when no one has logged in
     */
    public String getBbsUsername() {
        return bbsUsername.get();
    }
}
