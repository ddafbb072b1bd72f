/*
 * Registers a read helper and a write helper with XMLConf when the class is first initialised,
 * along with the product release version as the XML version. The write helper adds the loading
 * plugin's ID and version next to each stored class name. The read helper reads those same
 * attributes back and resolves the class through that plugin, falling back to the current class
 * path. The remaining static methods read and write parameter arrays and cell positions through
 * XMLableReader and XMLPrintWriter.
 */
package com.fr.stable.xml;

import com.fr.general.ComparatorUtils;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.context.PluginMarkerAdapter;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.TemplateIOErrorContextHolder;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.helper.XMLReadHelper;
import com.fr.stable.xml.helper.XMLWriteHelper;

import java.util.ArrayList;
import java.util.List;

public class StableXMLUtils {
    /**
     * The write helper emits these attribute names and the read helper looks them up, so renaming
     * either one stops templates saved with the old names from resolving their plugin.
     */
    public static final String PLUGIN_ID = "pluginID";
    public static final String PLUGIN_VERSION = "plugin-version";
    private static final String ORI_CLASS_TAG = "oriClass";

    static {
        // 读取模板时找class，如果模板内指定了插件ID，则到指定插件中载入class，如果找不到对于插件，则到当前环境中载入class，同时提示插件丢失
        XMLConf.registerXMLHelper(new XMLReadHelper() {
            // With no pluginID attribute the class comes from the current class path. Otherwise
            // the named plugin is asked, after a missing or disabled plugin is recorded in
            // TemplateIOErrorContextHolder.
            public Class<?> getAttrAsClass(XMLableReader reader, String className) throws ClassNotFoundException {
                String pluginId = reader.getAttrAsString(PLUGIN_ID, null);
                if (pluginId == null) {
                    // 没有指定就默认在当前的类路径中寻找
                    return StableUtils.classForName(className);
                }
                String pluginVersion = reader.getAttrAsString(PLUGIN_VERSION, null);
                try {
                    PluginContext context = PluginManager.getContext(pluginId);
                    if (context == null) {
                        // 没有找到对应的插件，这里我们记录这个丢失的插件，然后抛出异常，外面捕获处理
                        TemplateIOErrorContextHolder.addNeedInstallPlugin(PluginMarker.create(pluginId, pluginVersion));
                        // The throw is caught just below, which moves on to the class-path
                        // fallback. The install marker recorded above stays unless that fallback
                        // finds the class and needRemove agrees.
                        throw new ClassNotFoundException(className);
                    }
                    // 找到了对应的插件，但是没有启用记下来
                    if (!context.isRunning()) {
                        // A plugin that is not running is only noted for enabling; the class is
                        // still loaded through its context on the next line.
                        TemplateIOErrorContextHolder.addNeedEnablePlugin(PluginMarkerAdapter.create(pluginId, context.getVersion(), context.getName()));
                    }
                    // 在插件上下文中构建这个类吧。
                    return context.classForName(className);
                } catch (ClassNotFoundException pe) {
                    // This is reached when the plugin is missing or its context cannot load the
                    // class. The current class path is tried instead, and its result is returned
                    // even when null.
                    Class clz = StableUtils.classForName(className);
                    // A class found locally means the plugin is not needed, so the install marker
                    // is withdrawn, but only when needRemove finds no differing original class
                    // name.
                    if (clz != null && StableXMLUtils.needRemove(className, reader)) {
                        TemplateIOErrorContextHolder.removeNeedInstallPlugin(PluginMarker.create(pluginId, pluginVersion));
                    }
                    return clz;
                }
            }
        });

        // 注册当前产品版本号作为XML版本
        XMLConf.registerXMLVersion(ProductConstants.RELEASE_VERSION);

        // 保存模板时，获取Class指定的插件ID和版本，如果有的话
        XMLConf.registerXMLHelper(new XMLWriteHelper() {
            public void classAttr(XMLPrintWriter writer, Class<?> clazz, String attrName) {
                // 如果该类是插件的动态载入的类，则我们记下这个class的插件ID和版本。
                if (PluginManager.isLoadByPlugin(clazz)) {
                    // Plugin attributes are written only when the class loader maps to a plugin
                    // context; a plugin-loaded class without a context gets the bare name, like
                    // every other class.
                    PluginContext context = PluginManager.getContext(clazz.getClassLoader());
                    if (context == null) {
                        writer.attr(attrName, clazz.getName());
                    } else {
                        // 当前实例如果是使用插件载入，则添加上对应的插件信息而不是默认的信息
                        writer.attr(attrName, clazz.getName()).attr(PLUGIN_ID, context.getID())
                                .attr(PLUGIN_VERSION, context.getVersion());
                    }
                } else {
                    writer.attr(attrName, clazz.getName());
                }
            }
        });
    }

    /*
     * 对于Class找不到，有可能是插件，有可能是跨版本的问题。 通过标志位来记住原始类名，我们可以确认当前找不到类是不是跨版本导致的。 如果是跨版本，我们希望返回替换的新类而不是直接提示插件。
     */
    private static boolean needRemove(String className, XMLableReader reader) {
        // For example, className a.New with oriClass a.Old gives false and keeps the install
        // prompt. With no oriClass attribute, or oriClass equal to className, it gives true.
        String oriClassName = reader.getAttrAsString(ORI_CLASS_TAG, null);
        return oriClassName == null || ComparatorUtils.equals(className, oriClassName);
    }

    /**
     * 方便外部调用，因为调用一下，里面首次会初始化注册helper
     */
    public static void load() {

    }

    /**
     * load() has an empty body, so calling it only forces class initialisation and with it the
     * helper registration in the static block.
     */
    private StableXMLUtils() {
    }

    /**
     * 过滤属性名称中的特殊字符
     *
     * @param xml xml字符串
     * @return 过滤后的字符串
     */
    public static String xmlAttrEncode(String xml) {
        return XMLUtils.xmlAttrEncode(xml);
    }

    /**
     * 读取节点下的Parameter和MultiFieldParameter.
     *
     * @param reader XML读取流
     * @return Parameter
     */
    public static ParameterProvider[] readParameters(XMLableReader reader) {
        // Collects each Parameter and MultiFieldParameter child in document order. Other child
        // tags are skipped, and an element with no such children gives a zero-length array.
        final List<ParameterProvider> parameterList = new ArrayList<ParameterProvider>();

        reader.readXMLObject(new XMLReadable() {

            @Override
            public void readXML(XMLableReader reader) {

                if (reader.isChildNode()) {
                    if (reader.getTagName().equals("Parameter")) {
                        parameterList.add(readParameter(reader, "Parameter"));
                    } else if (reader.getTagName().equals("MultiFieldParameter")) {
                        parameterList.add(readParameter(reader, "MultiFieldParameter"));
                    }
                }
            }
        });
        return parameterList.toArray(new ParameterProvider[parameterList.size()]);
    }

    /**
     * 读取Parameter.
     *
     * @param reader XML读取流
     * @return Parameter
     */
    public static ParameterProvider readParameter(XMLableReader reader) {
        return readParameter(reader, "Parameter");
    }

    private static ParameterProvider readParameter(XMLableReader reader, String tag) {
        // The factory picks the implementation by tag name. The created object must implement
        // ParameterProvider, or the cast below throws ClassCastException.
        XMLable xmlable = StableFactory.createXmlObject(tag);

        // The reader fills the new object from the current element before it is cast and returned.
        reader.readXMLObject(xmlable);

        return (ParameterProvider) xmlable;
    }

    /**
     * 输出Parameter数组
     *
     * @param writer     输出流
     * @param parameters parameter数组
     */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        // A null or empty array still writes an empty Parameters element. Null entries are skipped
        // by writeParameter, so reading back can yield fewer items than the array held.
        writer.startTAG("Parameters");

        for (int i = 0, len = parameters == null ? 0 : parameters.length; i < len; i++) {
            writeParameter(writer, parameters[i]);
        }

        writer.end();
    }

    /**
     * 输出Parameter
     *
     * @param writer     输出流
     * @param parameters parameter
     */
    public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameters) {
        if (parameters == null) {
            return;
        }

        parameters.writeXML(writer);
    }

    /**
     * ColumnRow输出
     *
     * @param xmlPrintWriter 输出流
     * @param columnRow      列行对应
     */
    public static void writeColumnRow(XMLPrintWriter xmlPrintWriter, ColumnRow columnRow) {
        // Writes a self-closed ColumnRow element carrying the column and row indexes as
        // attributes; columnRow must not be null.
        xmlPrintWriter.startTAG("ColumnRow").attr("column", columnRow.getColumn())
                .attr("row", columnRow.getRow()).end();
    }
}
