/*
 * Describes a product build: locale key, name, version, level, build-time text and an optional
 * minor version, each held in a Conf holder. The static create overloads fill defaults from
 * ProductConstants and the unnamed name, then call a private constructor. They read the build-time
 * text from a classpath resource, and the six-argument form also reads a version detail resource.
 * Failures are logged and turned into a null result. getJarDate parses the build-time text back
 * into a Date, and equality covers all six fields.
 */
package com.fr.stable.version;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.CommonIOUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 产品版本号
 *
 */
public class ProductVersion extends UniqueKey {
    public static final String VERSION_SPLIT_SIGN = "\\.";
    public static final String VERSION_JOINT_SIGN = ".";
    private static final String JAR_TIME_SPLIT_SIGN = "-";
    /**
     * Name used by the create overloads that take no product name.
     */
    private static final Conf<String> DEFAULT_NAME = Holders.simple("unnamed");
    private static final String JAR_TIME_PATTERN = "yyyy.MM.dd.HH.mm.ss.SSS";

    /**
     * Each field starts as an empty string, so an instance built without arguments or without a
     * minor version reports "" rather than null.
     */
    private Conf<String> nameLocaleKey = Holders.simple("");
    private Conf<String> version = Holders.simple("");
    private Conf<String> minorVersion = Holders.simple("");
    private Conf<String> jarTime = Holders.simple("");
    private Conf<String> level = Holders.simple("");
    private Conf<String> name = Holders.simple("");

    /**
     * 产品名称缺省用unnamed
     *
     * @param nameLocaleKey 国际化key
     * @param jarTimeFilePath 时间戳路径
     */
    public static ProductVersion create(String nameLocaleKey, String jarTimeFilePath) {
        return create(nameLocaleKey, ProductConstants.VERSION, ProductConstants.LEVEL, jarTimeFilePath);
    }

    /**
     * 产品名称缺省用unnamed , productLevel缺省用ProductConstants.LEVEL
     *
     * @param nameLocaleKey 国际化key
     * @param productVersion 版本号
     * @param jarTimeFilePath 时间戳路径
     */
    public static ProductVersion create(String nameLocaleKey, String productVersion, String jarTimeFilePath) {
        return create(nameLocaleKey, productVersion, ProductConstants.LEVEL, jarTimeFilePath);
    }

    public static ProductVersion create(String nameLocaleKey, String productVersion, String productLevel, String jarTimeFilePath) {
        return create(nameLocaleKey, DEFAULT_NAME.get(), productVersion, productLevel, jarTimeFilePath);
    }


    public static ProductVersion create(String nameLocaleKey, String productName, String productVersion,
                                        String productLevel, String jarTimeFilePath) {
        // Any exception, including a failed resource read, is logged and yields null, so callers
        // must check the result.
        try {
            return new ProductVersion(nameLocaleKey, productName, productVersion, productLevel, getJarTimeByPath(jarTimeFilePath));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    public static ProductVersion create(String nameLocaleKey, String productName, String productVersion,
                                        String productLevel, String jarTimeFilePath, String versionDetailFilePath) {
        try {
            // Unlike the five-argument form, this also reads a version detail resource and stores
            // its first three dot-separated parts as the minor version.
            return new ProductVersion(nameLocaleKey, productName, productVersion, productLevel, getJarTimeByPath(jarTimeFilePath), getVersionDetailByPath(versionDetailFilePath));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Leaves every field at its empty default.
     */
    public ProductVersion() {
    }

    /**
     * 产品名，国际化使用的key，版本，级别，时间
     *
     * @param nameLocaleKey 产品名，国际化使用的key
     * @param productName   产品名称;
     * @param version       版本号
     * @param level         级别
     * @param buildTime     之前以时间填充
     * @param minorVersion  小版本号
     */
    private ProductVersion(String nameLocaleKey, String productName, String version, String level, String buildTime, String minorVersion) {
        this.nameLocaleKey.set(nameLocaleKey);
        this.name.set(productName);
        this.version.set(version);
        this.level.set(level);
        this.jarTime.set(buildTime);
        this.minorVersion.set(minorVersion);
    }

    /**
     * 产品名，国际化使用的key，版本，级别，时间
     *
     * @param nameLocaleKey 产品名，国际化使用的key
     * @param productName   产品名称;
     * @param version       版本号
     * @param level         级别
     * @param buildTime     之前以时间填充
     */
    private ProductVersion(String nameLocaleKey, String productName, String version, String level, String buildTime) {
        // minorVersion keeps its empty default here.
        this.nameLocaleKey.set(nameLocaleKey);
        this.name.set(productName);
        this.version.set(version);
        this.level.set(level);
        this.jarTime.set(buildTime);
    }


    public String getNameLocaleKey() {
        return nameLocaleKey.get();
    }

    public String getName() {
        return name.get();
    }

    public String getVersion() {
        return version.get();
    }

    /**
     * 次版本号
     */
    public String getMinorVersion() {
        return minorVersion.get();
    }

    public String getLevel() {
        return level.get();
    }

    public String getJarTime() {
        return jarTime.get();
    }

    /**
     * Kept out of JSON output, so serialization does not call this parse.
     */
    @JsonIgnore
    public Date getJarDate() throws ParseException {
        String fullTime = getJarTime();
        // Everything after the first dash is parsed, as in "build-" followed by text in the
        // yyyy.MM.dd.HH.mm.ss.SSS pattern. With no dash, indexOf returns -1, so start+1 is 0 and
        // the whole text is parsed. The localized no-build text or an empty string won't match the
        // pattern and throws ParseException.
        int start = fullTime.indexOf(JAR_TIME_SPLIT_SIGN);
        String time = fullTime.substring(start + 1);
        SimpleDateFormat format = new SimpleDateFormat(JAR_TIME_PATTERN);

        return format.parse(time);
    }

    /**
     * Final and comparing all six fields, so subclasses can't loosen equality.
     */
    public final boolean equals(Object obj) {
        return obj instanceof ProductVersion
                && AssistUtils.equals(nameLocaleKey.get(), ((ProductVersion) obj).nameLocaleKey.get())
                && AssistUtils.equals(name.get(), ((ProductVersion) obj).name.get())
                && AssistUtils.equals(version.get(), ((ProductVersion) obj).version.get())
                && AssistUtils.equals(level.get(), ((ProductVersion) obj).level.get())
                && AssistUtils.equals(jarTime.get(), ((ProductVersion) obj).jarTime.get())
                && AssistUtils.equals(minorVersion.get(), ((ProductVersion) obj).minorVersion.get());
    }

    public int hashCode() {
        // Uses only the locale key and name. Objects that are equal under equals share both, so
        // the hash contract holds, while different versions of one product share a hash.
        return AssistUtils.hashCode(nameLocaleKey.get(), name.get());
    }

    private static String getJarTimeByPath(String jarTimeFilePath) throws UnsupportedEncodingException {
        // Looked up as a class-loader resource, relative to the classpath root.
        InputStream is = ProductVersion.class.getClassLoader().getResourceAsStream(jarTimeFilePath);
        if (is != null) {
            return CommonIOUtils.inputStream2String(is);
        } else {
            // A missing resource yields localized text for the no-build key instead of an
            // exception, and getJarDate later cannot parse that text.
            return InterProviderFactory.getProvider().getLocText("Fine-Core_Basic_About_No_Build");
        }
    }

    private static String getVersionDetailByPath(String versionDetailFilePath) throws UnsupportedEncodingException {
        InputStream inputStream = ProductVersion.class.getClassLoader().getResourceAsStream(versionDetailFilePath);
        String version = CommonIOUtils.inputStream2String(inputStream);
        if (!StringUtils.isEmpty(version)) {
            String[] versionSplit = version.split(VERSION_SPLIT_SIGN);
            if (versionSplit.length >= 3) {
                return versionSplit[0] + VERSION_JOINT_SIGN + versionSplit[1] + VERSION_JOINT_SIGN + versionSplit[2];
            }
        }
        // Empty content or fewer than three parts, such as "10.0", gives an empty string.
        return "";
    }
}
