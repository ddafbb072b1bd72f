package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.workspace.WorkContext;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the first sheet of an Excel file (.xls or .xlsx), read with POI when first asked
 * for. Numbers come as Integer, Long or Double, dated cells as Date, texts as String, blanks as
 * null; the columns are named by the first row when it holds the names, else Col1, Col2...
 */
public class ExcelDataModel extends AbstractDataModel {

    private static final long serialVersionUID = 1L;

    private final String filePath;
    private final boolean needColumnName;
    private final Parameter[] parameters;

    private transient String[] columnNames;
    private transient List<Object[]> rows;

    /**
     * @param filePath       the file's path (absolute, or relative to the workspace) or its http(s)
     *                       address; ${...} formulas in it are worked out with the parameters
     * @param needColumnName whether the first row holds the column names
     */
    public ExcelDataModel(String filePath, boolean needColumnName, Parameter[] parameters) {
        this.filePath = filePath;
        this.needColumnName = needColumnName;
        this.parameters = parameters;
    }

    @Override
    public int getColumnCount() throws TableDataException {
        load();
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        load();
        return columnIndex >= 0 && columnIndex < columnNames.length ? columnNames[columnIndex] : null;
    }

    @Override
    public int getRowCount() throws TableDataException {
        load();
        return rows.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        load();
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        Object[] row = rows.get(rowIndex);
        return columnIndex >= 0 && columnIndex < row.length ? row[columnIndex] : null;
    }

    @Override
    public void release() throws Exception {
        rows = null;
        columnNames = null;
    }

    /**
     * Called after each row read, with the number of rows read so far.
     */
    protected void afterRowRead(int rowCount) {
    }

    private synchronized void load() throws TableDataException {
        if (rows != null) {
            return;
        }
        try (InputStream in = openStream(filePath, parameters);
             Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            int width = 0;
            for (Row row : sheet) {
                width = Math.max(width, row.getLastCellNum());
            }
            String[] names = new String[width];
            List<Object[]> values = new ArrayList<Object[]>();
            boolean header = needColumnName;
            for (Row row : sheet) {
                if (header) {
                    for (int i = 0; i < width; i++) {
                        Cell cell = row.getCell(i);
                        names[i] = cell == null ? null : formatter.formatCellValue(cell).trim();
                    }
                    header = false;
                    continue;
                }
                Object[] rowValues = new Object[width];
                for (int i = 0; i < width; i++) {
                    rowValues[i] = cellValue(row.getCell(i));
                }
                values.add(rowValues);
                afterRowRead(values.size());
            }
            for (int i = 0; i < width; i++) {
                if (names[i] == null || names[i].isEmpty()) {
                    names[i] = "Col" + (i + 1);
                }
            }
            columnNames = names;
            rows = values;
        } catch (IOException | RuntimeException e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    private static Object cellValue(Cell cell) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double number = cell.getNumericCellValue();
                if (number == Math.rint(number) && !Double.isInfinite(number)) {
                    if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                        return (int) number;
                    }
                    if (number >= Long.MIN_VALUE && number <= Long.MAX_VALUE) {
                        return (long) number;
                    }
                }
                return number;
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            default:
                return null;
        }
    }

    /**
     * Opens the file at the path (absolute, or relative to the workspace) or the http(s) address,
     * after working out the ${...} formulas in it with the parameters.
     */
    static InputStream openStream(String path, Parameter[] parameters) throws IOException {
        String rendered = path;
        if (path != null && path.contains("${")) {
            Map<String, Object> values = new HashMap<String, Object>();
            if (parameters != null) {
                for (Parameter parameter : parameters) {
                    if (parameter != null) {
                        values.put(parameter.getName(), parameter.getValue());
                    }
                }
            }
            Calculator calculator = Calculator.createCalculator();
            calculator.pushNameSpace(ParameterMapNameSpace.create(values));
            rendered = TemplateUtils.renderTpl(calculator, path);
        }
        if (rendered == null || rendered.isEmpty()) {
            throw new IOException("No file path");
        }
        String lower = rendered.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return new URL(rendered).openStream();
        }
        File file = new File(rendered);
        if (!file.isAbsolute()) {
            file = new File(WorkContext.getCurrent().getPath(), rendered);
        }
        return new FileInputStream(file);
    }
}
