package com.fr.general;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * General helpers: class loading, value conversion, the build number and the machine id.
 */
public class GeneralUtils {

    /**
     * Class-path resource holding the build text, e.g. "release-2024.01.02.03.04.05.678".
     */
    private static final String BUILD_PATH = "/com/fr/stable/build.txt";

    private static final int MAC_LENGTH = 6;

    private static volatile String buildNO;

    private static volatile String machineUUID;

    private GeneralUtils() {
    }

    /**
     * Loads a class by the thread context class loader, then by the loader of this class.
     * Invocation deserialization calls this by reflection.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            try {
                return Class.forName(className, true, context);
            } catch (ClassNotFoundException ignore) {
                // falls back to this class's loader
            }
        }
        return Class.forName(className, true, GeneralUtils.class.getClassLoader());
    }

    /**
     * Text of a value: null gives an empty string, a whole Double or Float has no ".0" and no
     * number is given in exponent form; anything else is its toString.
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return StringUtils.EMPTY;
        }
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return obj.toString();
            }
            // The float's own decimal text is kept, so 0.1f gives "0.1" and not its double value.
            BigDecimal value = new BigDecimal(obj.toString()).stripTrailingZeros();
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        }
        if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).toPlainString();
        }
        return obj.toString();
    }

    /**
     * Number of a value, 0 when it has none.
     *
     * @see #objectToNumber(Object, boolean)
     */
    public static Number objectToNumber(Object obj) {
        return objectToNumber(obj, false);
    }

    /**
     * Number of a value: a Number is itself, a Boolean is 1 or 0, and text (trimmed) is read as
     * Integer, Long or Double, whichever holds it. Anything else, null and empty text included,
     * gives null when returnNull is set, else Integer 0.
     */
    public static Number objectToNumber(Object obj, boolean returnNull) {
        if (obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj ? 1 : 0;
        }
        if (obj != null) {
            String text = obj.toString().trim();
            try {
                return Integer.valueOf(text);
            } catch (NumberFormatException ignore) {
                // not an int
            }
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException ignore) {
                // not a long
            }
            try {
                return Double.valueOf(text);
            } catch (NumberFormatException ignore) {
                // not a number
            }
        }
        return returnNull ? null : Integer.valueOf(0);
    }

    /**
     * True for the ASCII letters a-z and A-Z only, so that CJK characters count as single words.
     */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * The build text from the class-path resource com/fr/stable/build.txt, trimmed; an empty
     * string when there is none. Read once.
     */
    public static String readBuildNO() {
        if (buildNO == null) {
            String text = StringUtils.EMPTY;
            InputStream in = GeneralUtils.class.getResourceAsStream(BUILD_PATH);
            if (in != null) {
                text = new String(CommonIOUtils.inputStream2Bytes(in), StandardCharsets.UTF_8).trim();
            }
            buildNO = text;
        }
        return buildNO;
    }

    /**
     * An id of this machine, the same on every call and every start: a name-based UUID of the
     * sorted hardware addresses of the physical network interfaces, or of the host name when
     * there are none.
     */
    public static String getUUID() {
        if (machineUUID == null) {
            machineUUID = UUID.nameUUIDFromBytes(machineSeed().getBytes(StandardCharsets.UTF_8)).toString();
        }
        return machineUUID;
    }

    private static String machineSeed() {
        List<String> macs = new ArrayList<String>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (ni.isLoopback() || ni.isVirtual() || ni.isPointToPoint()) {
                    continue;
                }
                String mac = toHex(ni.getHardwareAddress());
                if (mac != null) {
                    macs.add(mac);
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("Cannot list network interfaces: {}", e.getMessage());
        }
        if (!macs.isEmpty()) {
            Collections.sort(macs);
            return String.join(",", macs);
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    /**
     * Hex of a 6-byte hardware address, or null when there is none or it is all zeros.
     */
    private static String toHex(byte[] mac) {
        if (mac == null || mac.length != MAC_LENGTH) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean zero = true;
        for (byte b : mac) {
            zero &= b == 0;
            sb.append(String.format("%02x", b));
        }
        return zero ? null : sb.toString();
    }
}
