/*
 * Turns one XML element into a Java value, choosing what to build from the element's tag name.
 * Short and long tag names map to the same type, and the text is read through GeneralXMLTools.
 * Formula-like and widget tags build an object from a "class" attribute, falling back to a default
 * class name. Image and page-calculation tags read their content through an anonymous XMLObject,
 * whose readXML picks the wanted child element. Failures are logged, and the method then returns
 * null, a default value or a placeholder object, depending on the branch.
 */
package com.fr.base;

import com.fr.cache.AttachmentSource;
import com.fr.general.DateUtils;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ClassNameParser;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.NullXMLable;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * tokenizer obj
 */
public class BaseObjectTokenizer implements ObjectTokenizer {

	/**
	 * tokenizer from reader
	 *
	 * @param reader           reader
	 * @param isTransferFormat is transfer format
	 * @param tagName          tagname
	 * @param classLoaderLocal class loader local
	 * @return object
	 */
	@Override
	public Object tokenizerObject(XMLableReader reader, boolean isTransferFormat, String tagName, ThreadLocal classLoaderLocal) {
		// "NULL" gives the Primitive.NULL marker, while a tag matching no branch below falls
		// through to a plain Java null, so callers can tell the two apart.
		if ("NULL".equals(tagName)) {
			return Primitive.NULL;
		}

		// A blank tag name is read as a string, so it goes through the formula detection in
		// getDefaultByString.
		if (isString(tagName)) {
			return getDefaultByString(reader, isTransferFormat);
		} else if ("D".equals(tagName) || "Double".equals(tagName)) {
			return getDouble(reader);
		} else if ("B".equals(tagName) || "Boolean".equals(tagName)) {
			// Boolean.valueOf yields true only for the text "true" in any letter case; any other
			// text, null included, gives false.
			return Boolean.valueOf(GeneralXMLTools.elementValue(reader)).booleanValue();
		} else if ("I".equals(tagName) || "Inteter".equals(tagName)) {
			// The integer, long, float and big-number branches do not catch parse errors, so bad
			// text throws to the caller, unlike the double branch.
			return Integer.valueOf(GeneralXMLTools.elementValue(reader));
		} else if ("L".equals(tagName) || "Long".equals(tagName)) {
			return Long.valueOf(GeneralXMLTools.elementValue(reader));
		} else if ("F".equals(tagName) || "Float".equals(tagName)) {
			return Float.valueOf(GeneralXMLTools.elementValue(reader));
		} else if ("BigInteger".equals(tagName)) {
			return new BigInteger(GeneralXMLTools.elementValue(reader));
		} else if ("BigDecimal".equals(tagName)) {
			return new BigDecimal(GeneralXMLTools.elementValue(reader));
		} else if ("Date".equals(tagName)) {
			return DateUtils.object2Date(GeneralXMLTools.elementValue(reader), true);
		} else if ("FARRAY".equals(tagName)) {
			return reader.readXMLObject(new FArray());
		} else if ("RFormula".equals(tagName)) {
			return getRFormula(reader);
		} else if ("Formula".equals(tagName)) {
			return getFormula(reader);
		} else if ("ScriptFormula".equals(tagName)) {
			return getScriptFormula(reader);
		} else if ("WidgetName".equals(tagName)) {
			return getWidgetName(reader);
		} else if ("Image".equals(tagName)) {
			return getImage(reader);
		} else if ("Parameter".equals(tagName)) {
			return StableXMLUtils.readParameter(reader);
		} else if ("Attachment".equals(tagName)) {
			// The element text is the attachment id, and AttachmentSource resolves it to the
			// attachment.
			return AttachmentSource.getAttachment(GeneralXMLTools.elementValue(reader));
		} else if ("Attachments".equals(tagName)) {
			return getAttachments(reader);
		} else if ("Encrypt".equals(tagName)) {
			return new Decrypt(GeneralXMLTools.elementValue(reader), "655");
		} else if ("PCOBJ".equals(tagName)) {
			return getPageCalObj(reader);
		} else if("XMLable".equals(tagName)){
			return getXMLable(reader);
		} else if("A".equals(tagName)){
			return getA(reader);
		}
		// An unrecognised tag name ends up here.
		return null;
	}
    
    private boolean isString(String tagName){
        if(StringUtils.isBlank(tagName)){
            return true;
        }
        return "S".equals(tagName) || "String".equals(tagName);
    }

	private Object getA(XMLableReader reader) {
		// The element text is parsed as a JSON array; text that is not valid JSON gives an empty
		// array, and therefore an empty FArray.
		String jo = GeneralXMLTools.elementValue(reader);
		JSONArray ja;
		try {
			ja = (JSONArray) JSONFactory.createJSON(JSON.ARRAY, jo.toString());
		} catch (JSONException e) {
			ja = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
		}
		return new FArray(ja.toRecurseList());
	}

	private Object getXMLable(XMLableReader reader) {
		Object obj = null;
		// Without a "class" attribute, nothing is built and null is returned.
		if (reader.getAttrAsString("class", null) != null) {
			try {
				obj = (XMLable) reader.getAttrAsClass().newInstance();
				reader.readXMLObject((XMLReadable) obj);
			} catch (Exception e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				// When creating or reading the object fails, a NullXMLable placeholder is returned
				// instead of null.
				obj = new NullXMLable();
			}
		}
		return obj;
	}

	private Object getPageCalObj(XMLableReader reader) {
		// The anonymous reader fills obj only when it meets a "PCOBJ" child, so if there is none,
		// getObject returns null.
		XMLObject xml = new XMLObject(null) {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && reader.getTagName().equals("PCOBJ")) {
					obj = reader.readXMLObject(new PageCalObj(null));
				}
			}
		};
		reader.readXMLObject(xml);
		return xml.getObject();
	}

	private Object getAttachments(XMLableReader reader) {
		String ids = GeneralXMLTools.elementValue(reader);

		// The ids are comma-separated; "a,b" gives a two-element FArray of the attachments looked
		// up by each id.
		String[] idArray = ids.split(",");
		FArray array = new FArray();
		for (int i = 0; i < idArray.length; i++) {
			String id = idArray[i];
			array.add(AttachmentSource.getAttachment(id));
		}
		return array;
	}

	private Object getImage(XMLableReader reader) {
		XMLObject xml = new XMLObject(null) {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					// "IM" is the current image element; the "Image" branch reads the legacy form.
					if (reader.getTagName().equals("IM")) {
						obj = GeneralXMLTools.readImage(reader);
					} else if ("Image".equals(reader.getTagName())) {  // 兼容原来的图片
						obj = GeneralXMLTools.deprecatedReadImage(reader);
					}
				}
			}
		};

		reader.readXMLObject(xml);
		return xml.getObject();
	}

	private Object getWidgetName(XMLableReader reader) {
		XMLable xmlable = null;
		try {
			// The parser maps a missing class name, or the bare tag name, to the default class;
			// any other name is loaded as given.
			Class clazz = reader.getAttrAsClass(new ClassNameParser() {
				@Override
				public String parse(String className) {
					if (className == null || "WidgetName".equals(className)) {
						return "com.fr.stable.js.WidgetName";
					}
					return className;
				}
			});
			// If creating the instance fails, null is returned; if reading fails after it is
			// created, the partly read instance is returned.
			xmlable = (XMLable) clazz.newInstance();
			reader.readXMLObject(xmlable);
		} catch (Exception exc) {
			FineLoggerFactory.getLogger().error(exc.getMessage(), exc);
		}
		return xmlable;
	}

	private Object getFormula(XMLableReader reader) {
		XMLable xmlable = null;
		try {
			// Same pattern as getWidgetName, with Formula as the default class.
			Class clazz = reader.getAttrAsClass(new ClassNameParser() {
				@Override
				public String parse(String className) {
					if (className == null || "Formula".equals(className)) {
						return "com.fr.base.Formula";
					}
					return className;
				}
			});
			xmlable = (XMLable) clazz.newInstance();
			reader.readXMLObject(xmlable);
		} catch (Exception exc) {
			FineLoggerFactory.getLogger().error(exc.getMessage(), exc);
		}
		return xmlable;
	}

	private Object getScriptFormula(XMLableReader reader) {
		XMLable xmlable = null;
		try {
			// Same pattern again, with ScriptFormula as the default class.
			Class clazz = reader.getAttrAsClass(new ClassNameParser() {
				@Override
				public String parse(String className) {
					if (className == null || "ScriptFormula".equals(className)) {
						return "com.fr.base.ScriptFormula";
					}
					return className;
				}
			});
			xmlable = (XMLable) clazz.newInstance();
			reader.readXMLObject(xmlable);
		} catch (Exception exc) {
			FineLoggerFactory.getLogger().error(exc.getMessage(), exc);
		}
		return xmlable;
	}

	private Object getRFormula(XMLableReader reader) {
		XMLable xmlable = null;
		try {
			// The "RFormula" tag and a missing class both map to ResultFormula.
			Class clazz = reader.getAttrAsClass(new ClassNameParser() {
				@Override
				public String parse(String className) {
					if (className == null || "RFormula".equals(className)) {
						return "com.fr.base.ResultFormula";
					}
					return className;
				}
			});
			xmlable = (XMLable) clazz.newInstance();
			reader.readXMLObject(xmlable);
		} catch (Exception exc) {
			FineLoggerFactory.getLogger().error(exc.getMessage(), exc);
		}
		return xmlable;
	}

	private Object getDouble(XMLableReader reader) {
		try {
			// Unparsable text is logged and replaced by 0.0, so a bad double never throws.
			return Double.valueOf(GeneralXMLTools.elementValue(reader));
		} catch (NumberFormatException exc) {
			FineLoggerFactory.getLogger().error(exc.getMessage(), exc);
		}
		return 0.0;
	}

	private Object getDefaultByString(XMLableReader reader, boolean isTransferFormat) {
		String content = "";
		try {
			// If reading the special string fails, the error is logged and content stays "", which
			// is then returned as a plain string.
			content = StableUtils.readSpecailString(GeneralXMLTools.elementValue(reader));
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		// Only in transfer format does text starting with "=" become a formula, and not when it is
		// all "=" signs: "=A1" becomes a Formula, while "==" and "abc" stay strings.
		if (!isTransferEqualString(isTransferFormat, content) || content.matches("^[\\=]+$")) {
			return content;
		}

		// The formula object comes from the factory under the "Formula" key; setContent strips the
		// leading "=".
		FormulaProvider formula = (FormulaProvider) StableFactory.createXmlObject("Formula");
		formula.setContent(content);
		return formula;
	}

	private boolean isTransferEqualString(boolean isTransferFormat, String content) {
		if (!isTransferFormat) {
			return false;
		} else {
			return content != null && content.startsWith("=");
		}
	}
}
