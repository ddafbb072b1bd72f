package com.fr.base.sms;

import com.fr.json.JSONArray;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.SMSServiceProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Tells the send listeners that plugins mount of the messages sent through a plugin's service. A
 * listener that fails is logged and the others are still told.
 */
public class SMSContext {

    private SMSContext() {
    }

    public static void fireBeforeSendSmsListeners(String template, List<String> mobiles, JSONArray params, List<String> headers) {
        for (SMSSendListener listener : listeners()) {
            try {
                listener.beforeSend(template, mobiles, params, headers);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void fireAfterSendSmsListeners(String template, List<String> mobiles, JSONArray params, List<String> headers,
                                                 SMSServiceProvider.Response response) {
        for (SMSSendListener listener : listeners()) {
            try {
                listener.afterSend(template, mobiles, params, headers, response);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private static Set<SMSSendListener> listeners() {
        ExtraClassManagerProvider manager = PluginModule.getAgent(PluginModule.ExtraCore);
        return manager == null ? Collections.<SMSSendListener>emptySet() : manager.<SMSSendListener>getArray(SMSSendListener.MARK_STRING);
    }
}
