/*
 * Classifies the client of an HTTP request from its User-Agent header and answers layout and
 * feature questions from that classification. resolve lowercases the agent and takes the browser
 * name and version from the first of four patterns that matches. It also reads the terminal header
 * and the __boxModel__ parameter, then may hand the result to a plugin transformer. The query
 * methods derive their answers from the browser name, the version string, substrings of the agent
 * and the box-model flag, mostly through isIE and versionLessThan. For gzip they also use the
 * servlet container that J2EEContainer detected.
 */
package com.fr.web;

import com.fr.common.annotations.Open;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.BrowserTransformer;
import com.fr.stable.html.Tag;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.web.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 判断当前ua的类型
 */
@Open
public class Browser implements BrowserProvider {

    /**
     * Lowercased agent from resolve; it starts empty so the substring checks work on an instance
     * built without resolve.
     */
    private String userAgent = "";
    /**
     * browser and version hold groups 1 and 2 of the matching pattern. Both stay null when no
     * pattern matches, and version is also null when the mozilla pattern matched without an rv:
     * token.
     */
    private String browser;
    private String terminal;
    private String version;
    /**
     * Stays true unless the request sets __boxModel__ to exactly "false"; isQuirksModel returns
     * its negation.
     */
    private boolean boxModel = true;


    /**
     * Tried in order with find, and the first hit wins, so order decides the class. A Chrome or
     * Safari agent also contains mozilla but is caught as webkit. "mozilla/4.0 (compatible; msie
     * 8.0; ...)" gives msie and 8.0. "... trident/7.0; rv:11.0) like gecko" falls through to
     * mozilla with version 11.0.
     */
    private static Pattern[] uaPatterns = {
            // Keep webkit at the top of the matching list
            Pattern.compile("(webkit)[ \\/]([\\w.]+)"),
            Pattern.compile("(opera)(?:.*version)?[ \\/]([\\w.]+)"),
            Pattern.compile("(msie) ([\\w.]+)"),
            Pattern.compile("(mozilla)(?:.*? rv:([\\w.]+))?")
    };

    public static Browser resolve(HttpServletRequest request) {
        // A missing header becomes the string "null" through String.valueOf; no pattern matches
        // it, so browser and version stay null.
        String ua = String.valueOf(request.getHeader("user-agent")).toLowerCase();
        String terminal = request.getHeader("terminal");
        if (terminal == null) {
            terminal = "";
        }
        Browser browser = new Browser();
        browser.userAgent = ua;
        browser.terminal = terminal;
        for (Pattern pattern : uaPatterns) {
            Matcher m = pattern.matcher(ua);
            if (m.find()) {
                browser.browser = m.group(1);
                browser.version = m.group(2);
                break;
            }
        }
        // 判断是否使用HTML5标准
        if ("false".equals(WebUtils.getHTTPRequestParameter(request, "__boxModel__"))) {
            browser.boxModel = false;
        }

        // 是否有插件需要处理
        ExtraClassManagerProvider manager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (manager != null) {
            // The first transformer whose selector accepts decides the result, and the object it
            // returns replaces this one; later transformers are not asked.
            for (BrowserTransformer browserTransformer : manager.<BrowserTransformer>getArray("BrowserTransformer")) {
                if (browserTransformer.selector().accept(new ObjectHolder())) {
                    return browserTransformer.transform(browser);
                }
            }
        }

        return browser;
    }


    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getBrowser() {
        return browser;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    @Override
    public boolean supportBoxModel() {
        return boxModel;
    }

    @Override
    public boolean isLowIEVersion() {
        return isIE() && versionLessThan("9.0");
    }
    public boolean isLowIEVersionQuicksModel() {
        return isIE() && versionLessThan("9.0") && isQuirksModel();
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean isIE() {
        // True for the msie class and also for any agent containing trident or edge, whatever
        // pattern matched. This covers the IE 11 agent that the patterns class as mozilla.
        return "msie".equals(browser) || this.userAgent.contains("trident") || this.userAgent.contains("edge");
    }

    private boolean isOpera() {
        return "opera".equals(browser);
    }

    @Override
    public boolean isWebkit() {
        return "webkit".equals(browser);
    }

    @Override
    public boolean isFireFox() {
        return "mozilla".equals(browser);
    }

    @Override
    public boolean isNeedAppendBlankTD() {
        // Webkit agents without chrome, such as a Safari agent. The extra toLowerCase matters only
        // for a value given through setUserAgent, since resolve already lowercases.
        return isWebkit() && !userAgent.toLowerCase().contains("chrome");
    }

    /**
     * Compares dotted numbers part by part, padding the shorter side with zeros: "8.0" against
     * "9.0" gives true, "9" against "9.0" gives false because they are equal. A part counts by its
     * leading digits, so "2.0b4" is 2.0.
     */
    public boolean versionLessThan(String target) {
        if (this.version == null) {
            //未知版本视为低版本
            return true;
        }

        // Parts compare as numbers: "10.0" becomes 10 and 0, so against "9.0" the first step has
        // 10 > 9 and returns false, where a plain string comparison would put "10.0" first.
        String[] versionParts = this.version.split("\\.");
        String[] targetParts = target.split("\\.");
        int maxlength = Math.max(targetParts.length, versionParts.length);
        for (int i = 0; i < maxlength; i++) {
            int x = versionParts.length > i ? leadingNumber(versionParts[i]) : 0;
            int y = targetParts.length > i ? leadingNumber(targetParts[i]) : 0;
            if (x < y) {
                return true;
            }
            if (x > y) {
                return false;
            }
        }
        return false;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // A part with no leading digit, such as "b4" or an empty part, counts as 0. A digit run
        // too long for int makes parseInt throw NumberFormatException.
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    public String getEncodedFileName4Download(String filename) throws UnsupportedEncodingException {
        // IE-classed agents and Chrome Frame get a percent-encoded UTF-8 name, with URLEncoder
        // turning spaces into '+'. Others get the UTF-8 bytes re-read as ISO-8859-1, one char per
        // byte, so writing the header in ISO-8859-1 puts the raw UTF-8 bytes on the wire.
        boolean encodeFileName = isIE() || isIE11() || this.userAgent.contains("chromeframe");
        if (encodeFileName) {
            return URLEncoder.encode(filename, "UTF-8");
        }
        return new String(filename.getBytes("UTF-8"), "ISO8859-1");
    }

    @Override
    public boolean supportTransparentImage() {
        // False only for IE-classed agents below 7.0 or with an unknown version.
        return !isIE() || !versionLessThan("7.0");
    }

    public boolean shouldLoadCanvas() {
        return isIE() || isIE11();
    }

    /**
     * 非IE浏览器下打包下载时设置Content-Type
     *
     * @return 是否设置Content-Type
     */
    public boolean shouldSetContentTypeOnZipDownload() {
        return !isIE();
    }

    /**
     * 是否支持gzip
     */
    public boolean supportGzip() {
        // Reads the container recorded by J2EEContainer.init; before that call isWebLogic is false
        // and only the low-IE check applies.
        return !isLowIEVersion() && !(isWebkit() && J2EEContainer.isWebLogic());
    }

    public void setHrefOnArea(Tag tag) {
        // Firefox-classed agents get no href and IE at 6.0 or above gets "###". Every other agent,
        // including IE below 6.0 or with an unknown version, gets javascript:void(0).
        if (!isFireFox()) {
            if (isIE() && !versionLessThan("6.0")) {
                tag.attr("href", "###");
            } else {
                tag.attr("href", "javascript:void(0)");
            }
        }
    }

    @Override
    public boolean shouldWrapCenter() {
        return isIE();
    }

    /**
     * 设置width时是否借用父元素的边框宽度
     */
    @Override
    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        return isIE();
    }

    /**
     * 表格右边框缺失时是否需要处理
     */
    @Override
    public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
        return isWebkit();
    }

    /**
     * 是否需要处理表尾被隐藏的行
     */
    @Override
    public boolean justDealWithTheHiddenRowsOfTail(boolean isWebPage) {
        // && binds tighter than ||, so this means IE and either below 8.0, or exactly 8.0 or 9.0
        // in quirks mode. IE 9.0 in standards mode gives false. The version checks are exact
        // string equality, so "8" or "8.00" does not count as "8.0".
        return isIE() && (versionLessThan("8.0")
                || (ComparatorUtils.equals(version, "8.0") || ComparatorUtils.equals(version, "9.0")) && isQuirksModel());
    }

    private boolean lessInIEOr8NotTrandition(boolean isWebPage) {
        return versionLessThan("8.0") || ComparatorUtils.equals(version, "8.0") && !isWebPage;
    }

    @Override
    public boolean isNoBlurInImage() {
        // False only for a mozilla-classed agent that contains neither trident nor edge, since
        // isIE covers those and isWebkit cannot hold together with isFireFox.
        return isIE() || !isFireFox() || isWebkit();
    }

    /**
     * 是否需要处理重量级的td
     */
    @Override
    public boolean shouldConsiderHeavyTD() {
        // False only for IE at 6.0 or above in quirks mode.
        return !isIE() || versionLessThan("6.0") || !isQuirksModel();
    }

    public boolean supportIMAGEBase64Decode() {
        return !isIE() || !versionLessThan("9.0");
    }

    @Override
    public boolean supportCanvas() {
        // Canvas is refused for mozilla below 2.0.1 and webkit below 533.1, including when their
        // version is null; msie and unmatched agents pass.
        return !lessFireFox4Canvas() && !lessWebkit4Canvas();
    }

    @Override
    public boolean isIE11() {
        // Holds when the mozilla pattern caught an rv:11.0 token of a trident agent, the form in
        // which this code recognises IE 11 (Firefox 11 has the token too).
        return isFireFox() && this.userAgent.contains("trident") && ComparatorUtils.equals(version, "11.0");
    }

    private boolean lessFireFox4Canvas() {
        return isFireFox() && versionLessThan("2.0.1");
    }

    private boolean lessWebkit4Canvas() {
        return isWebkit() && versionLessThan("533.1");
    }


    @Override
    public boolean needAdjustLineHeight() {
        return isWebkit();
    }

    @Override
    public boolean shouldWriteResizableFeature() {
        return this.isIE();
    }

    @Override
    public boolean shouldConsiderVML() {
        return isIE() && versionLessThan("7.0");
    }

    @Override
    public boolean shouldRelativePosition4ZoomCSS() {
        return this.isIE();
    }

    /**
     * 获得flash插件的安装地址
     *
     * @return 地址
     */
    @Override
    public String getFlashPlayerInstallerURL() {
        if (isIE()) {
            return "\\flashplayers\\flash_player_windows_ie.exe";
        } else {
            return "\\flashplayers\\flash_player_windows_other.exe";
        }
    }

    @Override
    public boolean isQuirksModel() {
        return !boxModel;
    }

    /**
     * 是否特殊处理边框
     */
    @Override
    public boolean shouldConsiderLineBorder() {
        return isIE() && versionLessThan("6.0") && boxModel;
    }

    /**
     * 是否需要检查HTML类型
     */
    public boolean shouldCheckHTMLType() {
        return isIE() && versionLessThan("9.0");
    }

    /**
     * 是否需要再出现表时 强制增加隐藏行
     */
    @Override
    public boolean shouldAddHiddenTr() {
        return isIE() && (ComparatorUtils.equals(version, "9.0") || ComparatorUtils.equals(version, "10.0"));
    }

    public boolean isMobile() {
        return isIPhoneBrowser() || isIPadBrowser() || isAndroidBrowser();
    }

    public boolean isIOSBrowser() {
        return isIPhoneBrowser() || isIPadBrowser();
    }

    public boolean isIPhoneBrowser() {
        // indexOf gives -1 when the token is absent and 0 at the very start, so the token counts
        // only from the second character on; the iPad and Android checks work the same way.
        return userAgent.indexOf("iphone") > 0;
    }

    public boolean isIPadBrowser() {
        return userAgent.indexOf("ipad") > 0;
    }

    public boolean isAndroidBrowser() {
        return userAgent.indexOf("android") > 0;
    }

    @Override
    public boolean isUseTDWidthInTable() {
        return isIE() && ComparatorUtils.equals(version, "10.0");
    }

    @Override
    public boolean countHiddenItemForSpan() {
        return isIE() && (ComparatorUtils.equals(version, "8.0") || ComparatorUtils.equals(version, "9.0")) && isQuirksModel();
    }


    /**
     * The setters let a BrowserTransformer or a caller overwrite resolved fields. Browser names
     * must use the lowercase group names (webkit, opera, msie, mozilla) for the is* checks to
     * match them.
     */
    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBoxModel(boolean boxModel) {
        this.boxModel = boxModel;
    }

    @Override
    public boolean skipEmptyPart() {
        return isIE() && ComparatorUtils.equals(version, "6.0");
    }

    @Override
    public boolean addHiddenTRAhead() {
        // Same condition as fixRowByBorder: IE at exactly 6.0 or 7.0, in standards mode.
        return isIE() && !isQuirksModel() && (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0"));
    }

    @Override
    public boolean fixRowByBorder() {
        return isIE() && !isQuirksModel() && (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0"));
    }

    @Override
    public boolean fixFrozenOffsetByBorder(){
        // && binds tighter, so this covers any Firefox-classed agent, or IE at 7.0 and above.
        return isFireFox() || isIE() && !versionLessThan("7.0");
    }

    @Override
    public String toString() {
        // If a JSONException is thrown while filling the object, it is logged and whatever was put
        // so far is returned.
        JSONObject js = new JSONObject();
        try {
            js.put("Browser", this.browser);
            js.put("Version", this.version);
            js.put("Agent", this.userAgent);
            js.put("BoxModel", this.boxModel);
            js.put("terminal", this.terminal);
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
        return js.toString();
    }


}
