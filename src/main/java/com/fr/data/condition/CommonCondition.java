package com.fr.data.condition;

import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A condition comparing a column, named or by index (from 0), with a value, a parameter or a
 * formula.
 */
public class CommonCondition implements Condition {

    private static final long serialVersionUID = 1L;

    private String columnName;
    private int columnIndex = -1;
    private Compare compare;

    public CommonCondition() {
    }

    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        this.compare = compare;
    }

    public CommonCondition(int columnIndex, Compare compare) {
        this.columnIndex = columnIndex;
        this.compare = compare;
    }

    public Compare getCompare() {
        return compare;
    }

    /**
     * The comparison with its value worked out: a formula evaluated, a {@code $parameter} looked
     * up.
     */
    public Compare resolveRightValueOfCompare(CalculatorProvider calculator) {
        Object value = compare.getValue();
        try {
            if (value instanceof FormulaProvider) {
                value = calculator.evalValue((FormulaProvider) value);
            } else if (value instanceof String && ((String) value).startsWith("$") && calculator != null) {
                Object resolved = calculator.resolveVariable(value);
                value = resolved == null ? value : resolved;
            }
        } catch (UtilEvalError e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new Compare(compare.getOp(), value);
    }

    /**
     * @return the column's index in the model, -1 when it has no such column
     */
    public int findColumIndexInDataModel(DataModel dataModel) throws TableDataException {
        if (columnName == null) {
            return columnIndex < dataModel.getColumnCount() ? columnIndex : -1;
        }
        int index = dataModel.getColumnIndex(columnName);
        return index == Integer.MIN_VALUE ? -1 : index;
    }

    @Override
    public String[] dependence(CalculatorProvider calculator) {
        Object value = compare == null ? null : compare.getValue();
        if (value instanceof String && ((String) value).startsWith("$")) {
            return new String[]{((String) value).substring(1)};
        }
        return new String[0];
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("CNAME".equals(reader.getTagName())) {
            columnName = reader.getElementValue();
        } else if ("CINDEX".equals(reader.getTagName())) {
            columnIndex = Integer.parseInt(reader.getElementValue());
        } else if ("Compare".equals(reader.getTagName())) {
            final int op = reader.getAttrAsInt("op", Compare.EQUALS);
            final Object[] value = new Object[1];
            reader.readXMLObject(r -> {
                if (r.isChildNode() && "O".equals(r.getTagName())) {
                    value[0] = GeneralXMLTools.readObject(r);
                }
            });
            compare = new Compare(op, value[0]);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (columnName != null) {
            writer.startTAG("CNAME").textNode(columnName).end();
        } else {
            writer.startTAG("CINDEX").textNode(GeneralUtils.objectToString(columnIndex)).end();
        }
        if (compare != null) {
            writer.startTAG("Compare").attr("op", compare.getOp());
            GeneralXMLTools.writeObject(writer, compare.getValue());
            writer.end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CommonCondition)) {
            return false;
        }
        CommonCondition other = (CommonCondition) obj;
        return ComparatorUtils.equals(columnName, other.columnName) && columnIndex == other.columnIndex
                && compare != null && other.compare != null && compare.getOp() == other.compare.getOp()
                && ComparatorUtils.equals(compare.getValue(), other.compare.getValue());
    }

    @Override
    public int hashCode() {
        return columnName == null ? columnIndex : columnName.hashCode();
    }
}
