package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Excel data sets read the first sheet of an .xlsx or .xls file, with or without a header row.
 */
public class ExcelTableDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rowsAndColumnNamesWithAndWithoutAHeaderRow() throws Exception {
        ExcelTableData withHeader = new ExcelTableData();
        withHeader.setFilePath(write(new XSSFWorkbook(), "a.xlsx").getAbsolutePath());
        withHeader.setNeedColumnName(true);
        DataModel model = withHeader.createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getRowCount());
        assertEquals(2, model.getColumnCount());
        assertEquals("name", model.getColumnName(0));
        assertEquals(1, model.getColumnIndex("n"));
        assertEquals("b", model.getValueAt(1, 0));
        assertEquals(2, model.getValueAt(1, 1));

        ExcelTableData withoutHeader = new ExcelTableData();
        withoutHeader.setFilePath(write(new HSSFWorkbook(), "a.xls").getAbsolutePath());
        model = withoutHeader.createDataModel(Calculator.createCalculator());
        assertEquals(3, model.getRowCount());
        assertEquals("Col2", model.getColumnName(1));
        assertEquals("name", model.getValueAt(0, 0));
        assertEquals(1, model.getValueAt(1, 1));
        assertNull(model.getValueAt(2, 2));
    }

    @Test
    public void aCopyEqualsItsOriginal() throws Exception {
        ExcelTableData data = new ExcelTableData();
        data.setFilePath("a.xlsx");
        data.setNeedColumnName(true);
        assertTrue(data.clone().equals(data));
    }

    private File write(Workbook workbook, String name) throws Exception {
        Sheet sheet = workbook.createSheet();
        Object[][] cells = {{"name", "n"}, {"a", 1}, {"b", 2}};
        for (int r = 0; r < cells.length; r++) {
            Row row = sheet.createRow(r);
            row.createCell(0).setCellValue((String) cells[r][0]);
            if (cells[r][1] instanceof String) {
                row.createCell(1).setCellValue((String) cells[r][1]);
            } else {
                row.createCell(1).setCellValue((Integer) cells[r][1]);
            }
        }
        File file = new File(folder.getRoot(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        workbook.close();
        return file;
    }
}
