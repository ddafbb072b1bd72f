/*
 * Exception for an expired or removed session that carries the requesting client's IP. Its code,
 * reason and solution are empty here, and toString localizes the code and reason and appends the
 * IP.
 */
package com.fr.web.session;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.locale.InterProviderFactory;

public class TimeoutSessionException extends IntelligenceLocalizedException {
    private static final long serialVersionUID = -7956270671588341850L;
    private String ip;

    public TimeoutSessionException() {
        super("");
    }

    public String errorReason() {
        return "";
    }

    public String errorSolution() {
        return "";
    }

    public String errorCode() {
        return "";
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public boolean validateKey() {
        return true;
    }

    @Override
    public String toString() {
        // Both texts are looked up through the locale provider each time toString runs, so output
        // follows the current locale.
        String code = InterProviderFactory.getProvider().getLocText(errorCode());
        String reason = InterProviderFactory.getProvider().getLocText(errorReason());
        return "ErrorCode: " + code + " , reason: " + reason + ", ip: " + getIp();
    }
}
