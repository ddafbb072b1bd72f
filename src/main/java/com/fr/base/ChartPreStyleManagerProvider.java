package com.fr.base;

import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Chart 预定义风格管理接口。
 *
 */
public  interface ChartPreStyleManagerProvider extends RemoteXMLFileManagerProvider {
	/**
	 * 保存一个预定义风格
	 * @param preStyleName 风格名称
	 * @param preStyle 风格
	 */
    void putPreStyle(String preStyleName, Object preStyle);

	/**
	 * 设置当前风格
	 * @param css 风格名称
	 */
    void setCurrentStyle(String css);
	/**
	 * 获取当前风格名称.
	 * @return 当前风格名称
	 */
    String getCurrentStyle();

	/**
	 * 设置图表正在编辑的样式，在编辑时呈现预览效果
	 * @param style 图表样式
	 */
    void setStyleEditing(Object style);

	/**
	 * 获取图表正在编辑的样式，在编辑时呈现预览效果
	 * @return 获取图表样式
	 */
    Object getStyleEditing();
	/**
	 * 获得所有风格。
	 * @return 所有风格名称迭代器
	 */
     Iterator names();

	/**
	 * 获得一个风格。
	 * @param preStyleName 风格名称
	 * @return 风格
	 */
    Object getPreStyle(Object preStyleName);

	/**
	 * 查看是否包含某个名字的风格
	 * @param name 风格名称
	 * @return 是否包含
	 */
    boolean containsName(Object name) ;

	/**
	 * 获得默认风格。
	 * @return 默认风格。
	 */
    Object getDefaultPreStyle() ;

	/**
	 * 清除所有设置特定的预定义样式
	 */
    void clearPreStyles();

	/**
	 * Redeclared from RemoteXMLFileManagerProvider.
	 */
	@Override
	String fileName();

   /**
    * The return type is HashMap, so implementations must return that concrete class.
    */
   HashMap getGisMapKeys();

	/**
	 * @see #setBaiduKey(String)
	 *
	 * @return 获取百度key
	 */
    String getBaiduKey();

	/**
	 * 设置百度地图的key
	 * @param baiduKey baiduKey
	 */
	void setBaiduKey(String baiduKey);


	/**
	 * @see #setGoogleKey(String)
	 *
	 * @return 获取google key
	 */
	String getGoogleKey();

	/**
	 * 设置google地图的key
	 * @param googleKey googleKey
	 */
	void setGoogleKey(String googleKey);
    /**
     * The Baidu and Google keys and sources are kept as separate pairs, each with its own getter
     * and setter.
     */
    String getBaiduSource();
    String getGoogleSource();

    void setGisType(boolean isChangedGisPath);

    void writerPreChartStyle();
    /**
     * Whatever writeXML emits must be readable back by readXML.
     */
    void readXML(XMLableReader reader) ;
    
    @Override
    void writeXML(XMLPrintWriter writer) ;

    String findBaiduSource();

    String findGoogleSource();
}
