/*
 * Holds a barcode's settings and round-trips them through a BarcodeAttr XML element: the type
 * code, bar width and height, whether text is drawn, and the three R-code values. The constructors
 * and readXML use the same defaults, and writeXML leaves most attributes out when they hold those
 * defaults, so defaults survive a write followed by a read. equals and hashCode cover all seven
 * fields.
 */
package com.fr.code.bar.core;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class BarcodeAttr implements XMLable{
	
	/**
	 * Type codes are stored in type, and toString maps them to a name through BarCodeUtils.
	 */
	public static final int CODE39 = 0;
	public static final int CODE39CHECK = 1;
	public static final int CODABAR = 2;
	public static final int CODE128 = 3;
	public static final int CODE128A = 4;
	public static final int CODE128B = 5;
	public static final int CODE128C = 6;
	public static final int EAN128 = 7;
	public static final int USPS = 8;
	public static final int SHIPMENT_ID = 9;
	public static final int SSCC_18 = 10;
	public static final int SCC_14 = 11;
	public static final int GTIN = 12;
	public static final int PDF417 = 13;
	public static final int USD_4 = 14;
	public static final int NW_7 = 15;
	public static final int QRCODE = 16;
	public static final int ITF25 = 17;
	public static final int EAN13 = 18;
	private static final int DEFAULT_WIDTH = 1;
	private static final int DEFAULT_HEIGHT = 30;
	
	private int type;
	private int barHeight;
	private double barWidth;
	private boolean drawingText;
	private int RCodeVersion;
	private int RCodeErrorCorrect;
	private int RcodeDrawPix;

	public BarcodeAttr(){
		this(CODE39);
	}
	
	public BarcodeAttr(int type){
		barWidth = DEFAULT_WIDTH;
		barHeight = DEFAULT_HEIGHT;
		drawingText = true;
		RCodeVersion = 7; //二维码时，默认是版本7
		RCodeErrorCorrect = 1;
		RcodeDrawPix = 1;
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public double getBarWidth(){
		return this.barWidth;
	}
	
	public void setBarWidth(double barWidth){
		this.barWidth = barWidth;
	}
	
	public int getBarHeight(){
		return this.barHeight;
	}
	
	public void setBarHeight(int barHeight){
		this.barHeight = barHeight;
	}
	
	public boolean isDrawingText(){
		return drawingText;
	}
	
	public void setDrawingText(boolean drawingText){
		this.drawingText = drawingText;
	}
	
	public void setRCodeVersion(int rcodeversion){
		RCodeVersion = rcodeversion;
	}
	
	public void setRCodeErrorCorrect(int errorCorrectLevel){
		RCodeErrorCorrect = errorCorrectLevel;
	}
	
	public void setRcodeDrawPix(int drawPix){
		RcodeDrawPix = drawPix;
	}
	
	public int getRCodeVersion(){
		return RCodeVersion;
	}
	
	public int getRCodeErrorCorrect(){
		return RCodeErrorCorrect;
	}
	
	public int getRcodeDrawPix(){
		return RcodeDrawPix;
	}
	
    /**
     * 读取BarcodeAttr
     * @param reader XMLableReader 
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Each missing attribute falls back to the constructor's default, which is why writeXML
        // can leave default-valued attributes out.
        type = reader.getAttrAsInt("type", CODE39);
        barWidth = reader.getAttrAsDouble("width", DEFAULT_WIDTH);
        barHeight = reader.getAttrAsInt("height", DEFAULT_HEIGHT);
        drawingText = reader.getAttrAsBoolean("draw", true);
        RCodeVersion = reader.getAttrAsInt("RCodeVersion", 7);
        RCodeErrorCorrect = reader.getAttrAsInt("RCodeErrorCorrect", 1);
        RcodeDrawPix = reader.getAttrAsInt("RcodeDrawPix", 1);
    }

    /**
     * 输出BarcodeAttr的xml内容
     * @param writer 输出流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("BarcodeAttr");
        // Type 0 is CODE39, which is also the read default, so it is not written.
        if(type != 0){
        	writer.attr("type",type);
        }
        
        // Width is a double, so it is compared through AssistUtils.equals rather than with ==.
        if(!AssistUtils.equals(barWidth, DEFAULT_WIDTH)){
        	writer.attr("width",barWidth);
        }
        if(barHeight != DEFAULT_HEIGHT){
        	writer.attr("height",barHeight);
        }
        if(!drawingText){
        	writer.attr("draw",drawingText);
        }
        // The R-code values are written whenever they are non-negative (positive for
        // RcodeDrawPix), even at their defaults. A value below that limit is dropped and reads
        // back as the default: for example, RCodeVersion -1 is not written and readXML restores 7,
        // and RcodeDrawPix 0 reads back as 1.
        if(RCodeVersion >= 0){
        	writer.attr("RCodeVersion", RCodeVersion);
        }
        if(RCodeErrorCorrect >= 0){
        	writer.attr("RCodeErrorCorrect", RCodeErrorCorrect);
        }
        if(RcodeDrawPix > 0){
        	writer.attr("RcodeDrawPix", RcodeDrawPix);
        }
        writer.end();
    }

    @Override
    public String toString(){
    	return BarCodeUtils.getBarCodeTypeName(type);
    }
    
	@Override
	public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal attributes give equal
        // hashes.
        return AssistUtils.hashCode(type,barHeight,barWidth,drawingText,RCodeVersion,RCodeErrorCorrect,RcodeDrawPix);
	}

    /**
     * 判断两个barcodeAttr是否是相等的
     * @param obj 参照的对象
     * @return true，两个barcodeAttr是相等的
     */
	@Override
	public boolean equals(Object obj) {
        // Any BarcodeAttr, including a subclass instance, is compared field by field, with
        // barWidth again compared through AssistUtils.equals. Anything else, including null, is
        // unequal.
        if(obj instanceof BarcodeAttr){
        			return this.type == ((BarcodeAttr)obj).type &&
        			this.barHeight == ((BarcodeAttr) obj).barHeight &&
        			AssistUtils.equals(this.barWidth, ((BarcodeAttr) obj).barWidth) &&
        			this.drawingText == ((BarcodeAttr) obj).drawingText &&
        			this.RCodeVersion == ((BarcodeAttr) obj).RCodeVersion &&
        			this.RCodeErrorCorrect == ((BarcodeAttr)obj).RCodeErrorCorrect &&
        			this.RcodeDrawPix == ((BarcodeAttr)obj).RcodeDrawPix;
        	}
        return false;
	}

    /**
     * 克隆BarcodeAttr对象
     * @return BarcodeAttr克隆对象
     */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies every field, and all of them are primitives, so the copy shares no
		// state with the original.
		return super.clone();
	}
}
