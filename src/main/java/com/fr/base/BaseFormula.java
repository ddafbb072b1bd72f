/*
 * Wraps a formula string for reports: the text is stored without its leading "=", and the getters
 * add the "=" back, or leave it off, as each caller needs. Beside the text, it holds a computed
 * result and an original result, which are runtime values kept out of the default serialized
 * fields. It also holds two flags that decide whether the result is kept in XML and on the web,
 * and a stable flag that is recomputed each time the content is set. readXML and writeXML
 * round-trip an "Attributes" element holding the flags and text, then an optional result object.
 * modColumnRow and the dependence methods re-parse the content to rewrite or list the cells and
 * parameters it refers to.
 */
package com.fr.base;

import com.fr.common.annotations.Open;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AbstractFormulaProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Formula, 字符串的包装类，表示一个公式。
 */
@Open
public abstract class BaseFormula extends AbstractFormulaProvider implements XMLable, ColumnRowRelated {

	// 这里用字符串
	protected String content = "";
	private String transferContent = "";
    
	private transient Object result = null;
    
	private transient Object originResult = null;

	// 是否将results保存为xml结点
	private boolean reserveInResult = false;
	// 在web端与数据导出时是否保留计算值
	private boolean reserveOnWriteOrAnaly = true;
	private boolean stable = true;

	private String excelTransferContent = "";

	/**
	 * 返回不带=的公式
	 * @param formula 计算公式
	 * @return 不带=的公式
	 */
	public static String getPureFormulaContent(String formula) {
		// When StableUtils.canBeFormula accepts the string, only its first character is dropped;
		// any other string comes back as it was given.
		return StableUtils.canBeFormula(formula) ? formula.substring(1) : formula;
	}


	/**
	 * 字符串内容，包含=号
	 * @return 字符串内容，包含=号
	 */
    @Override
	public String getContent() {
        // The check trims the text but the returned value does not, so stored "A1" gives "=A1" and
        // an empty content gives "=".
        return content.trim().startsWith("=") ? content : ("=" + content);
	}
	
	/**
	 * 字符串内容，不带=号
	 * @return 字符串内容，不带=号
	 */
    @Override
	public String getPureContent() {
        return content.trim().startsWith("=") ? content.substring(1) : content;
	}

    @Override
	public void setContent(String content) {
		this.content = content;
		// stable is computed from the raw argument, before the leading "=" is stripped below.
		stable = FormulaUtils.stableFormula(content);
		// Trimming happens only when an "=" is found, so " =A1 " is stored as "A1", while " A1 "
		// keeps its spaces.
		if (this.content.trim().startsWith("=")) {
			this.content = this.content.trim().substring(1);
		}
	}
	
	/**
	 * 返回转换公式，包含=号
	 */
    @Override
	public String getTransferContent() {
        return transferContent.trim().startsWith("=") ? transferContent : ("=" + transferContent);
	}
	
	/**
	 * 设置转换公式，保存时去掉开头的=号
	 */
	public void setTransferContent(String transferContent) {
		// This uses the same stripping rule as setContent, so getTransferContent can always put
		// back exactly one "=".
		this.transferContent = transferContent;
		if (this.transferContent.trim().startsWith("=")) {
			this.transferContent = this.transferContent.trim().substring(1);
		}
	}

	/**
	 * @see #setResult(Object)
	 */
    @Override
	public Object getResult() {
		return result;
	}

	/**
	 * 设置运算结果。
	 * @param result 运算结果
	 */
    @Override
	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * 设置原始数据的result属性
	 * @param originResult result
	 */
	public void setOriginResult(Object originResult) {
		this.originResult = originResult;
	}
	
     /**
	  * 获取当前值
	  * @return 当前值
	  */
    public Object getResultForCurrentValue() {
		// The original result wins unless it is missing or the Primitive.NULL marker; in those
		// cases the computed result is returned.
		if (originResult == null || originResult == Primitive.NULL) {
			return result;
		}
        return originResult;
     }

	/**
	 * 是否将公式计算后的值保存到xml中。
	 * @return 是否保存计算值到xml中
	 */
    @Override
	public boolean isReserveInResult() {
		return reserveInResult;
	}

	/**
	 * 设置是否将公式计算后的值保存到xml中。
	 * @param reserve true：保存， false：不保存。
	 */
	public void setReserveInResult(boolean reserve) {
		this.reserveInResult = reserve;
	}
    /**
     * 在web端与数据导出时是否保留计算值
     * @return 保留，则返回true，否则false
     */
    @Override
    public boolean isReserveOnWriteOrAnaly(){
    	return reserveOnWriteOrAnaly;
    }

	/**
	 * 在web端与数据导出时是否保留计算值
	 * @param reserve true - 保留 false - 不保留
	 */
    public void setReserveOnWriteOrAnaly(boolean reserve){
    	this.reserveOnWriteOrAnaly = reserve;
    }
	
	
	/**
	 * 公式是否为空，即内容只有"="
	 * @return 为空则返回true
	 */
    @Override
	public boolean isEmpty() {
		// Content is stored without "=", so this is true exactly when the stored text is empty;
		// "A1" gives "=A1", which is not empty.
		return ComparatorUtils.equals("=", this.getContent());
	}

	/**
	 * 是否是结果公式
	 * @return 若是则返回true，否则false
	 */
	public boolean isResult(){
		return false;
	}

	public boolean isStable() {
		return stable;
	}

	public void setStable(boolean stable) {
		this.stable = stable;
	}

	@Override
	public void modColumnRow(ModColumnRowProvider modSheet) {
		if (StringUtils.isNotBlank(content)) {
			// The rewritten statement goes through setContent, so the stable flag and the "="
			// stripping are redone for the new text.
			setContent(modSheet.mod_fm_statement(content));
		}
	}

	public ColumnRow[] getRelatedColumnRows() {
		if (StringUtils.isNotBlank(content)) {
			try {
				// A parse failure is logged and falls through to the empty array, so callers never
				// receive null.
				return CalculatorUtils.relatedColumnRowArray(content);
			} catch (ANTLRException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}

		return new ColumnRow[0];
	}

    @Override
	public String[] dependence(CalculatorProvider cal) {
		// The calculator argument is not used; the dependencies come only from parsing the text
		// without its "=".
		return BaseScriptUtils.getDependenceByFormula(getPureContent());
	}
	
	public String getExcelTransferContent() {
        return excelTransferContent;
	}
	
	public void setExcelTransferContent(String excelTransferContent) {
        this.excelTransferContent = excelTransferContent;
    }

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
        // result is transient, so it is written by hand after the default fields; read and write
        // must keep the same order. originResult is not written.
        result = ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
        oos.writeObject(result);
	}

	/**
	 * 读入 XML.
	 * @param reader XML读取流
	 */
	@Override
	public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) { // 属性
                // Attr
                setReserveInResult(reader.getAttrAsBoolean("reserveExecute", false));
                this.setReserveOnWriteOrAnaly(reader.getAttrAsBoolean("reserveInWeb", true));
                // Content
                String content = reader.getElementValue();
                if (content != null) {
                    setContent(content);
                }
            } else if ("O".equals(tagName)) {
                // A child "O" element holds the saved calculation result, which is read back
                // through the shared XML object reader.
                setResult(GeneralXMLTools.readObject(reader));
            }
		}
	}

	/**
	 * 将公式写入到 XML 中.
	 * @param writer XML输出流
	 */
    @Override
	public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");

        // Each flag is written only when it differs from the default readXML assumes, which keeps
        // the XML short.
        if (isReserveInResult()) {
            writer.attr("reserveExecute", isReserveInResult());
        }
        
        if(!isReserveOnWriteOrAnaly()){
        	writer.attr("reserveInWeb", isReserveOnWriteOrAnaly());
        }
        
        writer.textNode(getContent());

        writer.end();//</Attributes>

        // result
        if (result != null) {
            // The result is written after "Attributes" closes, as a sibling element, which is the
            // "O" branch readXML expects.
            GeneralXMLTools.writeObject(writer, result);
        }
	}

    @Override
    public boolean equals(Object obj) {
        // Equality compares the two flags and the content with "=" added; it ignores the result,
        // transferContent, excelTransferContent and stable.
        return obj instanceof BaseFormula &&
                isReserveInResult() == ((BaseFormula) obj).isReserveInResult() &&
                isReserveOnWriteOrAnaly() == ((BaseFormula) obj).isReserveOnWriteOrAnaly() &&
                ComparatorUtils.equals(getContent(), ((BaseFormula) obj).getContent());
    }

    /**
     * Return content
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getContent();
    }

	/**
	 * Clone.
	 *
	 * @exception CloneNotSupportedException Clone not supported
	 * @return Clone.
	 */
    @Override
	public BaseFormula clone() throws CloneNotSupportedException {
		// super.clone already copies every field shallowly; the assignments below keep the same
		// references and values for the listed fields.
		BaseFormula clone = (BaseFormula) super.clone();
		// 复制，在这里只有一层
		clone.content = this.content;
		clone.transferContent = this.transferContent;
		clone.result = this.result;
		clone.reserveInResult = this.reserveInResult;
		clone.reserveOnWriteOrAnaly = this.reserveOnWriteOrAnaly;
		clone.stable = this.stable;
		
		return clone;
	}
	
	public static FormulaBuilder createFormulaBuilder() {
        return new FormulaBuilder();
    }
}
