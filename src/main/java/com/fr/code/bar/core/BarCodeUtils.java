package com.fr.code.bar.core;

/**
 * Helpers for barcode types.
 */
public final class BarCodeUtils {

    /** Display names, indexed by the type constants of {@link BarcodeAttr}. */
    private static final String[] TYPE_NAMES = {
            "Code39", "Code39 Check", "Codabar", "Code128", "Code128A", "Code128B", "Code128C",
            "EAN128", "USPS", "Shipment ID", "SSCC-18", "SCC-14", "GTIN", "PDF417", "USD-4", "NW-7",
            "QR Code", "ITF25", "EAN13"
    };

    private BarCodeUtils() {
    }

    /**
     * @param type a type constant of {@link BarcodeAttr}
     * @return the display name of the type, or "Unknown" for an unknown value
     */
    public static String getBarCodeTypeName(int type) {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "Unknown";
    }
}
