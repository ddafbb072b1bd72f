package com.fr.base;

/**
 * Helpers of the Excel files.
 */
public class ExcelUtils {

    private static final String[] POI_CLASSES = {
            "org.apache.poi.ss.usermodel.WorkbookFactory",
            "org.apache.poi.hssf.usermodel.HSSFWorkbook",
            "org.apache.poi.xssf.usermodel.XSSFWorkbook"
    };

    private ExcelUtils() {
    }

    /**
     * @return whether the POI library on the class path reads both .xls and .xlsx files
     */
    public static boolean checkThirdJarSupportPOI() {
        try {
            for (String name : POI_CLASSES) {
                Class.forName(name, false, ExcelUtils.class.getClassLoader());
            }
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
