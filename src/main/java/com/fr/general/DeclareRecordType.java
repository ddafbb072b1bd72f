/*
 * Lists record types, each pairing a short numeric mark with a string name, and delegates every
 * RecordType method to a BaseRecordType built from those two values. The marks fall into ranges:
 * 0–7 for execute types, 10–26 for exports, 30–34 for printing, 40–44 for web writing, and 101–108
 * plus 203 for BI actions, with 201 for closing a browser tab. The marks are distinct, but the
 * names are not: "page", "view", "write", "form" and "edit" appear in both the execute and
 * web-write groups, so only the mark identifies a constant. Every constant except
 * EXECUTE_TYPE_CLOSE_TAB_BROWSER is deprecated.
 */
package com.fr.general;

public enum DeclareRecordType implements RecordType {
    /**
     * page
     */
    @Deprecated
    EXECUTE_TYPE_PAGE((short) 0, "page"),
    /**
     * view
     */
    @Deprecated
    EXECUTE_TYPE_VIEW((short) 1, "view"),
    /**
     * write
     */
    @Deprecated
    EXECUTE_TYPE_WRITE((short) 2, "write"),
    /**
     * form
     */
    @Deprecated
    EXECUTE_TYPE_FORM((short) 3, "form"),
    /**
     * layer
     */
    @Deprecated
    EXECUTE_TYPE_LAYER((short) 4, "layer"),
    /**
     * edit
     */
    @Deprecated
    EXECUTE_TYPE_EDIT((short) 5, "edit"),
    /**
     * write +
     */
    @Deprecated
    EXECUTE_TYPE_WRITE_PLUS((short) 6, "write_plus"),
    /**
     * page +
     */
    @Deprecated
    EXECUTE_TYPE_PAGE_PLUS((short) 7, "page_plus"),
    /**
     * excel
     */
    @Deprecated
    EXPORT_TYPE_EXCEL_PAGE((short) 10, "excel"),
    /**
     * excelO
     */
    @Deprecated
    EXPORT_TYPE_EXCEL_ORIGINAL((short) 11, "excelO"),
    /**
     * excelL
     */
    @Deprecated
    EXPORT_TYPE_EXCEL_LARGE((short) 12, "excelL"),
    /**
     * excelS
     */
    @Deprecated
    EXPORT_TYPE_EXCEL_PAGESHEET((short) 13, "excelS"),
    /**
     * pdf
     */
    @Deprecated
    EXPORT_TYPE_PDF((short) 14, "pdf"),
    /**
     * word
     */
    @Deprecated
    EXPORT_TYPE_WORD((short) 15, "word"),
    /**
     * svg
     */
    @Deprecated
    EXPORT_TYPE_SVG((short) 16, "svg"),
    /**
     * csv
     */
    @Deprecated
    EXPORT_TYPE_CSV((short) 17, "csv"),
    /**
     * text
     */
    @Deprecated
    EXPORT_TYPE_TEXT((short) 18, "text"),
    /**
     * jpg
     */
    @Deprecated
    EXPORT_TYPE_IMAGE_JPG((short) 19, "jpg"),
    /**
     * png
     */
    @Deprecated
    EXPORT_TYPE_IMAGE_PNG((short) 20, "png"),
    /**
     * gif
     */
    @Deprecated
    EXPORT_TYPE_IMAGE_GIF((short) 21, "gif"),
    /**
     * bmp
     */
    @Deprecated
    EXPORT_TYPE_IMAGE_BMP((short) 22, "bmp"),
    /**
     * wbmp
     */
    @Deprecated
    EXPORT_TYPE_IMAGE_WBMP((short) 23, "wbmp"),
    /**
     * cpt
     */
    @Deprecated
    EXPORT_TYPE_CPT((short) 24, "cpt"),
    /**
     * html
     */
    @Deprecated
    EXPORT_TYPE_HTML((short) 25, "html"),
    /**
     * write_html
     */
    @Deprecated
    EXPORT_TYPE_WRITE_HTML((short) 26, "write_html"),
    /**
     * flashPrint
     */
    @Deprecated
    PRINT_TYPE_FLASH((short) 30, "print_flash"),
    /**
     * PDFPrint
     */
    @Deprecated
    PRINT_TYPE_PDF((short) 31, "print_pdf"),
    /**
     * applet
     */
    @Deprecated
    PRINT_TYPE_APPLET((short) 32, "print_applet"),
    /**
     * no client
     */
    @Deprecated
    PRINT_TYPE_NO_CLIENT((short) 33, "print_noclient"),
    /**
     * native
     */
    @Deprecated
    PRINT_TYPE_NATIVE((short) 34, "print_native"),
    /**
     * page
     */
    @Deprecated
    WEB_WRITE_TYPE_PAGE((short) 40, "page"),
    /**
     * view
     */
    @Deprecated
    WEB_WRITE_TYPE_VIEW((short) 41, "view"),
    /**
     * write
     */
    @Deprecated
    WEB_WRITE_TYPE_WRITE((short) 42, "write"),
    /**
     * form
     */
    @Deprecated
    WEB_WRITE_TYPE_FORM((short) 43, "form"),
    /**
     * edit
     */
    @Deprecated
    WEB_WRITE_TYPE_EDIT((short) 44, "edit"),
    /**
     * bi view
     */
    @Deprecated
    EXECUTE_TYPE_BI_VIEW((short) 101, "bi_view"),
    /**
     * bi edit
     */
    @Deprecated
    EXECUTE_TYPE_BI_EDIT((short) 102, "bi_edit"),
    /**
     * bi share
     */
    @Deprecated
    EXECUTE_TYPE_BI_SHARE((short) 103, "bi_share"),
    /**
     * bi create public link
     */
    @Deprecated
    EXECUTE_TYPE_BI_CREATE_PUBLINK((short) 104, "bi_create_publink"),
    /**
     * bi view share
     */
    @Deprecated
    EXECUTE_TYPE_BI_VIEW_SHARE((short) 105, "bi_view_share"),
    /**
     * bi template pdf export
     */
    @Deprecated
    EXPORT_TYPE_BI_TEMPLATE_PDF((short) 106, "bi_template_export_pdf"),
    /**
     * bi template excel export
     */
    @Deprecated
    EXPORT_TYPE_BI_TEMPLATE_EXCEL((short) 107, "bi_template_export_excel"),
    /**
     * bi component excel export
     */
    @Deprecated
    EXPORT_TYPE_BI_COMPONENT_EXCEL((short) 108, "bi_component_export_excel"),
    /**
     * close tab browser
     */
    EXECUTE_TYPE_CLOSE_TAB_BROWSER((short) 201, "close_tab_browser"),
    /**
     * bi analysis table share
     */
    @Deprecated
    EXECUTE_TYPE_BI_ANALYSIS_TABLE_SHARE((short) 203, "bi_analysis_table_share"),

    /**
     * The lone semicolon ends the constant list; the trailing comma after the last constant is
     * legal in an enum.
     */
    ;
    /**
     * Each constant gets its own delegate, set once in the constructor, and all three getters
     * forward to it.
     */
    private RecordType type;

    /**
     * Both arguments go straight to BaseRecordType; for example, EXPORT_TYPE_PDF builds
     * BaseRecordType(14, "pdf"), so getTypeMark gives 14 and getTypeString gives "pdf".
     */
    private DeclareRecordType(short typeMark, String typeString) {
        type = new BaseRecordType(typeMark, typeString);
    }

    @Override
    public short getTypeMark() {
        return type.getTypeMark();
    }

    @Override
    public String getTypeString() {
        return type.getTypeString();
    }

    @Override
    public String getProductType() {
        // The product type comes entirely from BaseRecordType, because this enum passes no product
        // value to its delegate.
        return type.getProductType();
    }

    /**
     * The lookup is handed to BaseRecordType.parseTypeString and does not iterate this enum's
     * constants. The string returned for a mark, such as 42, therefore depends only on
     * BaseRecordType and not on the names declared here.
     */
    @Deprecated
    public static String parseTypeString(short typeMark) {
        return BaseRecordType.parseTypeString(typeMark);
    }
}
