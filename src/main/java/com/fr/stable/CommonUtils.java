package com.fr.stable;

import com.fr.log.FineLoggerFactory;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Static helpers for text, numbers, colours, files and reflection. StableUtils delegates most of
 * its methods here.
 */
public class CommonUtils {

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    private static final double DOUBLE_TOLERANCE = 1e-6;

    private static final int FILE_TYPE_BYTES = 4;

    private static final char[] RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Files registered for deletion are listed here, one path a line, so a file that is in use
     * now can be removed at the next start.
     */
    private static final File DELETE_REGISTRY = new File(System.getProperty("user.home"), "fine-files-to-delete.txt");

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<Class<?>, Object>();

    private CommonUtils() {
    }

    /**
     * Whether a designer of the given version has been activated for this server. No activation
     * record can be read in this build, so no version counts as active.
     */
    public static boolean checkDesignerActive(String version) {
        return false;
    }

    /**
     * The non-empty parts of a path split at '/' and '\'.
     */
    public static String[] pathSplit(String path) {
        if (path == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("[/\\\\]")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Joins the items with the separator. Null items become empty text; a null collection gives
     * an empty string.
     */
    public static String join(Collection collection, String separator) {
        return collection == null ? StringUtils.EMPTY : join(collection.toArray(), separator);
    }

    /**
     * Joins the items with the separator. Null items become empty text; a null array gives an
     * empty string.
     */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the items with commas.
     */
    public static String join(Object[] array) {
        return join(array, ",");
    }

    /**
     * The shortest plain text of the number: no exponent and no trailing zeros, so 2.0 gives "2"
     * and 1.0E10 gives "10000000000". Infinities and NaN go through checkDoubleInfinity.
     */
    public static String doubleToString(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return checkDoubleInfinity(d);
        }
        if (d == 0) {
            return "0";
        }
        return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
    }

    /**
     * The plain text of the number without trailing zeros in the fraction (see doubleToString).
     * Null gives an empty string.
     */
    public static String convertNumberStringToString(Number number) {
        if (number == null) {
            return StringUtils.EMPTY;
        }
        if (number instanceof Float) {
            float f = number.floatValue();
            if (Float.isNaN(f) || Float.isInfinite(f) || f == 0) {
                return doubleToString(f);
            }
            return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
        }
        if (number instanceof Double) {
            return doubleToString(number.doubleValue());
        }
        if (number instanceof BigDecimal) {
            BigDecimal decimal = (BigDecimal) number;
            return decimal.signum() == 0 ? "0" : decimal.stripTrailingZeros().toPlainString();
        }
        return number.toString();
    }

    public static String convertNumberStringToString(double d) {
        return doubleToString(d);
    }

    /**
     * Like convertNumberStringToString(Number), but for Excel output the number keeps its own text
     * (trailing zeros too); only a trailing '.' is dropped.
     */
    public static String convertNumberStringToString(Number number, boolean forExcel) {
        if (!forExcel || number == null) {
            return convertNumberStringToString(number);
        }
        String text = number instanceof BigDecimal ? ((BigDecimal) number).toPlainString() : number.toString();
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * The display text of a value that may be an infinite number: Double and Float values go
     * through checkDoubleInfinity, other numbers through convertNumberStringToString, null gives
     * an empty string and anything else its toString.
     */
    public static String checkInfinity(Object value) {
        if (value == null) {
            return StringUtils.EMPTY;
        }
        if (value instanceof Double || value instanceof Float) {
            return checkDoubleInfinity(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return convertNumberStringToString((Number) value);
        }
        return value.toString();
    }

    public static String checkInfinity(double value) {
        return checkDoubleInfinity(value);
    }

    /**
     * Infinities are shown as the infinity sign ("∞", "-∞"), NaN as "NaN", and other values as
     * by doubleToString.
     */
    public static String checkDoubleInfinity(double value) {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "\u221E" : "-\u221E";
        }
        return doubleToString(value);
    }

    /**
     * True for the ASCII digits '0' to '9'.
     */
    public static boolean isNum(char n) {
        return n >= '0' && n <= '9';
    }

    /**
     * The values found in both ascending arrays, ascending. Null counts as empty.
     */
    public static int[] intersectSortedIntArray(int[] src, int[] des) {
        if (src == null || des == null) {
            return new int[0];
        }
        int[] result = new int[Math.min(src.length, des.length)];
        int i = 0;
        int j = 0;
        int k = 0;
        while (i < src.length && j < des.length) {
            if (src[i] < des[j]) {
                i++;
            } else if (src[i] > des[j]) {
                j++;
            } else {
                result[k++] = src[i];
                i++;
                j++;
            }
        }
        int[] trimmed = new int[k];
        System.arraycopy(result, 0, trimmed, 0, k);
        return trimmed;
    }

    /**
     * True if the whole text is a decimal number: an optional sign, digits with an optional
     * fraction, and an optional exponent ("12", "-1.5", ".5", "3e8"). Spaces are not allowed.
     */
    public static boolean isNumber(String a) {
        return a != null && NUMBER.matcher(a).matches();
    }

    /**
     * The number in the text, or null if isNumber rejects it. Whole numbers give an Integer or a
     * Long when they fit; others give a Double, which may be infinite for huge values.
     */
    public static Number string2Number(String a) {
        if (!isNumber(a)) {
            return null;
        }
        if (a.indexOf('.') < 0 && a.indexOf('e') < 0 && a.indexOf('E') < 0) {
            try {
                long l = Long.parseLong(a.startsWith("+") ? a.substring(1) : a);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return (int) l;
                }
                return l;
            } catch (NumberFormatException e) {
                // too large for a long
            }
        }
        return Double.valueOf(a);
    }

    /**
     * The number in the text as an Integer when it is a whole number that fits, else as a Double;
     * null if the text is not a number.
     */
    public static Number string2IntegerOrDouble(String a) {
        Number number = string2Number(a);
        if (number == null || number instanceof Integer || number instanceof Double) {
            return number;
        }
        return number.doubleValue();
    }

    /**
     * Replaces each oldString[i] with newString[i], in order, as plain text (not as a regular
     * expression). Pairs beyond the shorter array are ignored.
     */
    public static String replaceAllString(String source, String[] oldString, String[] newString) {
        if (source == null || oldString == null || newString == null) {
            return source;
        }
        String result = source;
        for (int i = 0; i < Math.min(oldString.length, newString.length); i++) {
            result = replaceAllString(result, oldString[i], newString[i]);
        }
        return result;
    }

    /**
     * Replaces every occurrence of the pattern, as plain text (not as a regular expression). A
     * null replacement counts as empty; a null or empty pattern changes nothing.
     */
    public static String replaceAllString(String s, String pattern, String replace) {
        if (s == null || pattern == null || pattern.length() == 0) {
            return s;
        }
        return s.replace(pattern, replace == null ? StringUtils.EMPTY : replace);
    }

    /**
     * "rgb(r,g,b)" for an opaque colour, "rgba(r,g,b,a)" with a from 0 to 1 (two decimals)
     * otherwise. Null gives an empty string.
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        String rgb = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
        if (color.getAlpha() == 255) {
            return "rgb(" + rgb + ")";
        }
        return "rgba(" + rgb + "," + doubleToString(Math.round(color.getAlpha() * 100 / 255.0) / 100.0) + ")";
    }

    /**
     * The colour as "#rrggbbaa" in hex. Null gives an empty string.
     */
    public static String javaColor2JSColorWithAlpha(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        return javaColor2String(color) + hex2(color.getAlpha());
    }

    /**
     * The colour as "#rrggbb" in hex; the alpha is left out. Null gives an empty string.
     */
    public static String javaColor2String(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        return "#" + hex2(color.getRed()) + hex2(color.getGreen()) + hex2(color.getBlue());
    }

    private static String hex2(int value) {
        String hex = Integer.toHexString(value & 0xFF);
        return hex.length() == 1 ? "0" + hex : hex;
    }

    /**
     * The image layout to draw with in an area of the given size. A centred image (layout 1) that
     * is wider or taller than the area is drawn from the top-left corner instead (layout 3), so
     * its start stays visible; every other case keeps the layout.
     */
    public static int changeImageLayout4Draw(Image image, int width, int height, int layout) {
        if (image == null || layout != 1) {
            return layout;
        }
        if (image.getWidth(null) > width || image.getHeight(null) > height) {
            return 3;
        }
        return layout;
    }

    /**
     * Reverses writeSpecialString: numeric character references ("&amp;#x26;", "&amp;#38;") and
     * the five named XML entities are turned back into their characters.
     *
     * @throws Exception if a numeric reference is not a valid character code
     */
    public static String readSpecialString(String s) throws Exception {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int end = c == '&' ? s.indexOf(';', i) : -1;
            String entity = end > i ? s.substring(i + 1, end) : null;
            String decoded = entity == null ? null : decodeEntity(entity);
            if (decoded != null) {
                sb.append(decoded);
                i = end + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static String decodeEntity(String entity) {
        if (entity.startsWith("#x") || entity.startsWith("#X")) {
            return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
        }
        if (entity.startsWith("#")) {
            return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
        }
        if ("amp".equals(entity)) {
            return "&";
        }
        if ("lt".equals(entity)) {
            return "<";
        }
        if ("gt".equals(entity)) {
            return ">";
        }
        if ("quot".equals(entity)) {
            return "\"";
        }
        if ("apos".equals(entity)) {
            return "'";
        }
        return null;
    }

    /**
     * Makes text safe to keep in an XML document: '&amp;', line breaks (GeneralXMLTools.elementValue
     * drops raw ones) and the other control characters below 0x20 except tab, and 0xFFFE/0xFFFF,
     * are written as hex character references such as "&amp;#xa;". readSpecialString reverses it.
     */
    public static String writeSpecialString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean illegal = (c < 0x20 && c != '\t') || c == 0xFFFE || c == 0xFFFF;
            if (c == '&' || illegal) {
                sb.append("&#x").append(Integer.toHexString(c)).append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The method declared by the class or one of its superclasses, made accessible; null if none
     * has it.
     */
    public static Method getDeclaredMethod(Class clazz, String methodName, Class[] parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                makeAccessible(method);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Joins path parts with '/', whatever the platform. Backslashes become '/', each joint gets
     * exactly one '/', and null or empty parts are skipped. A leading '/' of the first part is
     * kept: pathJoin("config", "/a.properties") is "config/a.properties", pathJoin("/", "a") is
     * "/a".
     */
    public static String pathJoin(String... paths) {
        if (paths == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String path : paths) {
            if (path == null || path.length() == 0) {
                continue;
            }
            String p = path.replace('\\', '/');
            if (first) {
                first = false;
                sb.append(trimTrailingSlash(p));
                if (sb.length() == 0) {
                    sb.append('/');
                }
                continue;
            }
            int start = 0;
            while (start < p.length() && p.charAt(start) == '/') {
                start++;
            }
            String part = trimTrailingSlash(p.substring(start));
            if (part.length() == 0) {
                continue;
            }
            if (sb.length() == 0 || sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static String trimTrailingSlash(String p) {
        int end = p.length();
        while (end > 0 && p.charAt(end - 1) == '/') {
            end--;
        }
        return p.substring(0, end);
    }

    /**
     * Splits at each occurrence of the separator text (not a regular expression). Empty parts,
     * also at the end, are kept: "a,,b," gives ["a", "", "b", ""]. Null or empty text gives an
     * empty array; a null or empty separator gives the whole text.
     */
    public static String[] splitString(String s, String d) {
        if (s == null || s.length() == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        if (d == null || d.length() == 0) {
            return new String[]{s};
        }
        List<String> parts = new ArrayList<String>();
        int from = 0;
        int at;
        while ((at = s.indexOf(d, from)) >= 0) {
            parts.add(s.substring(from, at));
            from = at + d.length();
        }
        parts.add(s.substring(from));
        return parts.toArray(new String[0]);
    }

    public static String[] splitString(String s, char d) {
        return splitString(s, String.valueOf(d));
    }

    /**
     * Escapes the HTML special characters in user input so that no markup or script in it runs
     * when it is shown. Null stays null.
     */
    public static String replaceScript4Xss(String s) {
        return s == null ? null : CodeUtils.htmlEncode(s);
    }

    /**
     * True when the JVM was started with -Ddebug=true.
     */
    public static boolean isDebug() {
        return Boolean.getBoolean("debug");
    }

    /**
     * The shared instance of the class, created with its no-argument constructor on first use.
     *
     * @throws IllegalStateException if the class cannot be instantiated
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<? extends T> clazz) {
        Object instance = INSTANCES.get(clazz);
        if (instance == null) {
            Object created = construct(clazz);
            instance = INSTANCES.putIfAbsent(clazz, created);
            if (instance == null) {
                instance = created;
            }
        }
        return (T) instance;
    }

    /**
     * Drops the shared instance of the class, so the next getInstance creates a new one.
     */
    public static void clearInstance(Class clazz) {
        if (clazz != null) {
            INSTANCES.remove(clazz);
        }
    }

    /**
     * A new instance made with the first constructor that accepts the arguments (null fits any
     * object parameter; primitives take their wrappers).
     *
     * @throws IllegalStateException if no constructor fits or the constructor fails
     */
    public static <T> T construct(Class<? extends T> clazz, Object... args) {
        Object[] arguments = args == null ? ArrayUtils.EMPTY_OBJECT_ARRAY : args;
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (fits(constructor.getParameterTypes(), arguments)) {
                try {
                    makeAccessible(constructor);
                    return clazz.cast(constructor.newInstance(arguments));
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No constructor of " + clazz.getName() + " fits " + arguments.length + " arguments");
    }

    /**
     * Deletes the file, or the folder with everything in it.
     *
     * @return true if the file no longer exists; false for null
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Creates the folder and any missing parents.
     *
     * @return true if the folder exists afterwards; false for null
     */
    public static boolean mkdirs(File path) {
        if (path == null) {
            return false;
        }
        return path.isDirectory() || path.mkdirs() || path.isDirectory();
    }

    /**
     * Creates the file, empty, and its folders if it does not exist yet.
     *
     * @return true if the file exists afterwards; false for null
     * @throws IOException if the file cannot be created
     */
    public static boolean makeSureFileExist(File file) throws IOException {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        return file.createNewFile() || file.exists();
    }

    /**
     * Creates a new empty file named packageName in the folder. If that name is taken, a number
     * is added before the extension: "a.zip", "a(1).zip", "a(2).zip"...
     *
     * @return the file created
     * @throws IOException if the file cannot be created
     */
    public static File createDistinctFile(String folder, String packageName) throws IOException {
        File dir = new File(folder);
        mkdirs(dir);
        String base = getFileNameWithOutPostfix(packageName);
        String postfix = getFileNamePostfix(packageName);
        String ext = postfix.length() == 0 ? StringUtils.EMPTY : "." + postfix;
        File file = new File(dir, packageName);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file;
    }

    /**
     * The file name without its folders and without its extension: "a/b/c.cpt" gives "c". A
     * name starting with its only dot (".txt") is kept whole. Null stays null.
     */
    public static String getFileNameWithOutPostfix(String file) {
        if (file == null) {
            return null;
        }
        String name = fileName(file);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the file name without the dot: "a/b/c.cpt" gives "cpt". Empty when there
     * is none or the text is null.
     */
    public static String getFileNamePostfix(String file) {
        if (file == null) {
            return StringUtils.EMPTY;
        }
        String name = fileName(file);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : StringUtils.EMPTY;
    }

    private static String fileName(String path) {
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /**
     * A new list with the mapper's result for each item, in order. Null gives an empty list.
     */
    public static List map(List rowMatcher, Mapper mapper) {
        List<Object> result = new ArrayList<Object>();
        if (rowMatcher != null) {
            for (int i = 0; i < rowMatcher.size(); i++) {
                result.add(mapper.map(i, rowMatcher.get(i)));
            }
        }
        return result;
    }

    /**
     * A stricter check than canBeFormula: the text starts with '=' and has something besides
     * whitespace after it, so a lone "=" is not taken for a formula.
     */
    public static boolean maybeFormula(String value) {
        return value != null && value.startsWith("=") && StringUtils.isNotBlank(value.substring(1));
    }

    /**
     * The major version of the running Java: 8 for "1.8", 17 for "17".
     */
    public static int getMajorJavaVersion() {
        String version = System.getProperty("java.specification.version", "1.8");
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        int dot = version.indexOf('.');
        try {
            return Integer.parseInt(dot < 0 ? version : version.substring(0, dot));
        } catch (NumberFormatException e) {
            return 8;
        }
    }

    /**
     * Calls a static method by class and method name, loading the class with the given loader.
     * Any failure (missing class or method, an exception from the method) is logged and gives
     * null.
     */
    public static Object invokeMethod(ClassLoader loader, String className, String method, Class[] param, Object[] invokeArgument) {
        try {
            Class<?> clazz = Class.forName(className, true, loader == null ? defaultClassLoader() : loader);
            Method m = findMethod(clazz, method, param == null ? new Class[0] : param);
            return m.invoke(null, invokeArgument == null ? ArrayUtils.EMPTY_OBJECT_ARRAY : invokeArgument);
        } catch (InvocationTargetException e) {
            FineLoggerFactory.getLogger().error(e.getCause().getMessage(), e.getCause());
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * As invokeMethod with a loader, using the thread's context class loader.
     */
    public static Object invokeMethod(String className, String method, Class[] param, Object[] invokeArgument) {
        return invokeMethod(defaultClassLoader(), className, method, param, invokeArgument);
    }

    /**
     * Calls a static method without arguments.
     */
    public static Object invokeMethod(ClassLoader loader, String className, String method) {
        return invokeMethod(loader, className, method, new Class[0], ArrayUtils.EMPTY_OBJECT_ARRAY);
    }

    public static Object invokeMethod(String className, String method) {
        return invokeMethod(defaultClassLoader(), className, method);
    }

    /**
     * Calls the method with the given name on the object: the first method of its class (or a
     * superclass) with that name whose parameters accept the arguments.
     */
    public static Object invokeMethod(Object object, String method, Object... args) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Object[] arguments = args == null ? ArrayUtils.EMPTY_OBJECT_ARRAY : args;
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && fits(m.getParameterTypes(), arguments)) {
                    makeAccessible(m);
                    return m.invoke(object, arguments);
                }
            }
        }
        throw new NoSuchMethodException(object.getClass().getName() + "." + method);
    }

    private static Method findMethod(Class<?> clazz, String name, Class[] param) throws NoSuchMethodException {
        try {
            return clazz.getMethod(name, param);
        } catch (NoSuchMethodException e) {
            Method m = getDeclaredMethod(clazz, name, param);
            if (m == null) {
                throw e;
            }
            return m;
        }
    }

    private static ClassLoader defaultClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : CommonUtils.class.getClassLoader();
    }

    /**
     * True if the arguments can be passed to parameters of these types.
     */
    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = wrap(types[i]);
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return type == short.class ? Short.class : Void.class;
    }

    /**
     * Opens a non-public member (or one of a non-public class) to reflection. Where the module
     * system forbids it, the member is left as it is.
     */
    private static void makeAccessible(java.lang.reflect.AccessibleObject member) {
        java.lang.reflect.Member m = (java.lang.reflect.Member) member;
        if (!Modifier.isPublic(m.getModifiers()) || !Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
            try {
                member.setAccessible(true);
            } catch (RuntimeException e) {
                // not open to this module
            }
        }
    }

    /**
     * The first bytes (up to four) as upper-case hex, e.g. "504B0304" for a zip file, to tell
     * the file type by its magic number. Null gives an empty string.
     */
    public static String getFileTypeFromBytes(byte[] b) {
        if (b == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(b.length, FILE_TYPE_BYTES); i++) {
            sb.append(hex2(b[i]).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Reads the stream to its end and decodes it with the charset (UTF-8 when null). The stream
     * is not closed. A null stream gives an empty string.
     */
    public static String inputStream2String(InputStream in, String charset) throws IOException {
        if (in == null) {
            return StringUtils.EMPTY;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return charset == null ? new String(out.toByteArray(), StandardCharsets.UTF_8) : out.toString(charset);
    }

    /**
     * A copy of the object. FCloneable objects clone themselves; arrays are copied with each
     * element cloned in turn; other Cloneable objects are cloned through their public clone
     * method. Anything else (including a Cloneable without a public clone) is returned as it is.
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        if (obj == null) {
            return null;
        }
        if (obj instanceof FCloneable) {
            return ((FCloneable) obj).clone();
        }
        Class<?> type = obj.getClass();
        if (type.isArray()) {
            int length = Array.getLength(obj);
            Object copy = Array.newInstance(type.getComponentType(), length);
            if (type.getComponentType().isPrimitive()) {
                System.arraycopy(obj, 0, copy, 0, length);
            } else {
                for (int i = 0; i < length; i++) {
                    Array.set(copy, i, cloneObject(Array.get(obj, i)));
                }
            }
            return copy;
        }
        if (obj instanceof Cloneable) {
            try {
                return type.getMethod("clone").invoke(obj);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof CloneNotSupportedException) {
                    throw (CloneNotSupportedException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (NoSuchMethodException e) {
                return obj;
            } catch (IllegalAccessException e) {
                return obj;
            }
        }
        return obj;
    }

    public static HashSet<String> cloneHashSet(HashSet<String> set) {
        return set == null ? null : new HashSet<String>(set);
    }

    /**
     * A new map with each value cloned by cloneObject. A value that refuses to be cloned is
     * shared with the original map.
     */
    public static HashMap<String, Object> cloneHashMap(HashMap<String, Object> map) {
        if (map == null) {
            return null;
        }
        HashMap<String, Object> copy = new HashMap<String, Object>(map.size() * 2);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            try {
                value = cloneObject(value);
            } catch (CloneNotSupportedException e) {
                FineLoggerFactory.getLogger().debug(e.getMessage(), e);
            }
            copy.put(entry.getKey(), value);
        }
        return copy;
    }

    public static boolean isArray(Object obj) {
        return obj != null && obj.getClass().isArray();
    }

    /**
     * True for an empty value: null, Primitive.NULL or an empty string.
     */
    public static boolean isNull(Object o) {
        return o == null || o == Primitive.NULL || (o instanceof String && ((String) o).length() == 0);
    }

    /**
     * Sets a field, private or not, declared by the object's class or a superclass.
     */
    public static void setPrivateFieldValue(Object obj, String fieldName, Object value) throws Exception {
        findField(obj.getClass(), fieldName).set(obj, value);
    }

    /**
     * Reads a field, private or not, declared by the object's class or a superclass.
     */
    public static Object getPrivateFieldValue(Object obj, String fieldName) throws Exception {
        return findField(obj.getClass(), fieldName).get(obj);
    }

    private static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
    }

    /**
     * True for text that starts with '=' (formula text).
     */
    public static boolean canBeFormula(Object obj) {
        return obj instanceof String && ((String) obj).startsWith("=");
    }

    /**
     * A random string of ASCII letters and digits; empty for lengths below 1.
     */
    public static String getRandomStr(int length) {
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS[RANDOM.nextInt(RANDOM_CHARS.length)]);
        }
        return sb.toString();
    }

    /**
     * True if judgeClass is target or a subclass or implementation of it. False if either is
     * null.
     */
    public static boolean classInstanceOf(Class judgeClass, Class target) {
        return judgeClass != null && target != null && target.isAssignableFrom(judgeClass);
    }

    public static boolean objectInstanceOf(Object o, Class target) {
        return o != null && classInstanceOf(o.getClass(), target);
    }

    /**
     * Returns the object typed as its supertype T.
     */
    public static <T, K extends T> T narrowInterface(K t, Class<T> clazz) {
        return t;
    }

    public static String getCanonicalPath(final String envPath) throws IOException {
        return new File(envPath).getCanonicalPath();
    }

    /**
     * Doubles are equal when they differ by less than 1e-6, or are the same infinity. NaN equals
     * nothing.
     */
    public static boolean equals(double d1, double d2) {
        return d1 == d2 || Math.abs(d1 - d2) < DOUBLE_TOLERANCE;
    }

    /**
     * The mark that identifies the class, e.g. to pick the same serializer on every node: its
     * fully qualified name.
     */
    public static String classNameAsMark(Class clazz) {
        return clazz.getName();
    }

    /**
     * Records a file or folder to be deleted by the next deleteRegisteredFiles, for files that
     * cannot be deleted now (for example because they are in use). The record survives a restart.
     */
    public static synchronized void registerFileToDelete(File file) {
        if (file == null) {
            return;
        }
        try {
            List<String> paths = readDeleteRegistry();
            String path = file.getAbsolutePath();
            if (!paths.contains(path)) {
                paths.add(path);
                Files.write(DELETE_REGISTRY.toPath(), paths, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Deletes the files registered by registerFileToDelete. Those that still cannot be deleted
     * stay registered for the next call.
     */
    public static synchronized void deleteRegisteredFiles() {
        try {
            List<String> paths = readDeleteRegistry();
            if (paths.isEmpty()) {
                return;
            }
            for (Iterator<String> it = paths.iterator(); it.hasNext(); ) {
                if (deleteFile(new File(it.next()))) {
                    it.remove();
                }
            }
            if (paths.isEmpty()) {
                Files.deleteIfExists(DELETE_REGISTRY.toPath());
            } else {
                Files.write(DELETE_REGISTRY.toPath(), paths, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static List<String> readDeleteRegistry() throws IOException {
        List<String> paths = new ArrayList<String>();
        if (DELETE_REGISTRY.isFile()) {
            for (String line : Files.readAllLines(DELETE_REGISTRY.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().length() > 0) {
                    paths.add(line.trim());
                }
            }
        }
        return paths;
    }
}
