/*
 * Enumerates licensable feature points, each pairing an integer marker with a locale key. Each
 * constant wraps a BaseFunctionPoint built in its constructor and forwards every FunctionPoint
 * method to it, so support checks are decided by BaseFunctionPoint. getAll builds its list from
 * BaseFunctionPoint.values(), not from this enum's own values.
 */
package com.fr.license.function;

import com.fr.license.exception.RegistEditionException;
import com.fr.regist.FunctionPoint;

import java.util.ArrayList;
import java.util.List;

public enum VT4FR implements FunctionPoint {
    /**
     * Markers are distinct but not in declaration order: StaticChart is declared before Form yet
     * has 48 against 35, and values such as 1, 3 and 4 are unused.
     */
    WorkBook(17, "Fine-Core_LIC_Support_WorkBook"),
    MultiEnv(19, "Fine-Core_LIC_Support_Multi_Env"),
    SourceRelation(0, "Fine-Core_LIC_Support_Source_Relation"),
    ParameterInterface(14, "Fine-Core_LIC_Support_Parameter_Interface"),
    ReportletPrivilege(11, "Fine-Core_LIC_Support_Privilege"),
    OnlineWrite(10, "Fine-Core_LIC_Support_Online_Write"),
    AdvancedFormula(2, "Fine-Core_LIC_Support_Advanced_Formula"),
    DynamicChart(5, "Fine-Core_LIC_Support_Dynamic_Chart"),
    Schedule(6, "Fine-Core_LIC_Support_Schedule"),
    RemoteDesign(18, "Fine-Core_LIC_Support_Remote_Design"),
    Poly(25, "Fine-Core_Poly"),
    InteractiveChart(26, "Fine-Core_Chart_Advanced_Interaction"),
    ChartMap(27, "Fine-Core_Chart_Map"),
    DataAnalysis(28, "Fine-Core_M_Data_Analysis"),
    MobileShow(30, "Fine-Core_Mobile_show"),
    MultiExcelImport(31, "Fine-Core_Excel_Import"),
    FsBI(32, "Fine-Core_FS_BI"),
    MobileBI(34, "Fine-Core_Mobile_BI"),
    StaticChart(48, "Fine-Core_Static_Chart"),
    Form(35, "Fine-Core_LIC_Form"),
    MultiDataReport(36, "Fine-Core_Data_Upload"),
    MultiPrivilege(38, "Fine-Core_Re_Multi_Privilege"),
    PrintExport(42, "Fine-Core_Func_Print_Export"),
    AlphaFine(43, "Fine-Core_Func_AlphaFine"),
    AIOperation(44, "Fine_Core_Func_AI"),
    SmsMessage(45, "Fine-Core_Func_SMS"),
    MultiLogin(46, "Fine-Core_Func_Multi_Login"),
    ExtendedChart(47, "Fine-Core_Func_Extended_Chart");


    /**
     * The delegate that performs every FunctionPoint call for this constant.
     */
    private final FunctionPoint functionPoint;

    VT4FR(int marker, String localeKey) {
        // One delegate is created per constant while the enum class initializes.
        this.functionPoint = new BaseFunctionPoint(marker, localeKey);
    }

    public static List<FunctionPoint> getAll() {
        // Copies into a new ArrayList, so callers may modify the result without touching the
        // source collection.
        return new ArrayList<FunctionPoint>(BaseFunctionPoint.values());
    }

    @Override
    public int getMarker() {
        return functionPoint.getMarker();
    }

    @Override
    public String getLocaleKey() {
        return functionPoint.getLocaleKey();
    }

    @Override
    public boolean isSupport() {
        return functionPoint.isSupport();
    }

    @Override
    public void checkSupport() throws RegistEditionException {
        // Any RegistEditionException comes from the delegate's check.
        functionPoint.checkSupport();
    }

    @Override
    public String toString() {
        // Returns the delegate's text rather than the constant name, so toString and name() can
        // differ.
        return functionPoint.toString();
    }
}
