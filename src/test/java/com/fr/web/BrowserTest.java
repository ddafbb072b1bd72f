package com.fr.web;

import org.junit.Test;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrowserTest {

    private static Browser resolve(String userAgent) {
        HttpServletRequest req = FakeHttp.request("GET", "/", null, Collections.singletonMap("User-Agent", userAgent),
                new byte[0], Collections.<String, String[]>emptyMap());
        return Browser.resolve(req);
    }

    @Test
    public void chromeOldIEAndIE11AreToldApart() {
        Browser chrome = resolve("Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
        assertTrue(chrome.isWebkit());
        assertFalse(chrome.isIE());
        assertFalse(chrome.isNeedAppendBlankTD());

        Browser ie8 = resolve("Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)");
        assertTrue(ie8.isIE());
        assertEquals("8.0", ie8.getVersion());
        assertTrue(ie8.isLowIEVersion());

        Browser ie11 = resolve("Mozilla/5.0 (Windows NT 6.1; Trident/7.0; rv:11.0) like Gecko");
        assertTrue(ie11.isIE());
        assertTrue(ie11.isIE11());
        assertFalse(ie11.isLowIEVersion());
    }

    @Test
    public void firefoxElevenIsNotIE11AndLettersInAVersionPartAreIgnored() {
        Browser firefox = resolve("Mozilla/5.0 (Windows NT 6.1; rv:11.0) Gecko/20100101 Firefox/11.0");
        assertTrue(firefox.isFireFox());
        assertFalse(firefox.isIE11());

        Browser beta = resolve("Mozilla/5.0 (X11; rv:2.0b4) Gecko/20100818 Firefox/4.0b4");
        assertEquals("2.0b4", beta.getVersion());
        assertTrue(beta.versionLessThan("2.0.1"));
        assertFalse(beta.versionLessThan("2.0"));
    }
}
