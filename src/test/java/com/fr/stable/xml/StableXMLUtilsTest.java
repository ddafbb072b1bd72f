package com.fr.stable.xml;

import com.fr.locale.InterProviderFactory;
import com.fr.plugin.context.PluginMarkerAdapter;
import com.fr.stable.TemplateIOErrorContextHolder;
import com.google.common.collect.Multimap;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Classes named in a template with a plugin ID, while no plugin is installed.
 */
public class StableXMLUtilsTest {

    private static final String TEMPLATE = "<Report>"
            + "<Widget class=\"com.example.NoSuchWidget\" pluginID=\"com.example.plugin.chart\" plugin-version=\"1.2\"/>"
            + "<Widget class=\"java.util.ArrayList\" pluginID=\"com.example.plugin.list\"/>"
            + "</Report>";

    @After
    public void tearDown() {
        TemplateIOErrorContextHolder.reset();
        TemplateIOErrorContextHolder.registerPluginNameMap(Collections.<String, String>emptyMap(), new HashSet<String>());
    }

    @Test
    public void unknownPluginIsReportedAsUnknown() throws Exception {
        readTemplate();
        String label = InterProviderFactory.getProvider().getLocText("Fine-Core_Plugin_Error_UnknownPlugin");
        assertEquals(label + ":com.example.plugin.chart;", TemplateIOErrorContextHolder.getDetailSingleLine());
        // the report is consumed
        assertEquals("", TemplateIOErrorContextHolder.getDetailSingleLine());
    }

    @Test
    public void namedPluginIsReportedAsNotInstalled() throws Exception {
        TemplateIOErrorContextHolder.registerPluginNameMap(
                Collections.singletonMap("com.example.plugin.chart", "Chart"), new HashSet<String>());
        readTemplate();
        Multimap<String, PluginMarkerAdapter> pending = TemplateIOErrorContextHolder.getPendingPlugin();
        assertEquals(1, pending.size());
        PluginMarkerAdapter marker = pending.get(TemplateIOErrorContextHolder.NOT_INSTALLED_PLUGIN).iterator().next();
        assertEquals("com.example.plugin.chart", marker.getPluginID());
        assertEquals("Chart", marker.getPluginName());
        assertTrue(pending.get(TemplateIOErrorContextHolder.UNKNOWN_PLUGIN).isEmpty());
    }

    /**
     * Reads the widgets' classes as a template reader does.
     */
    private void readTemplate() throws Exception {
        StableXMLUtils.load();
        final List<String> missing = new ArrayList<String>();
        XMLableReader.createXMLableReader(TEMPLATE).readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    try {
                        reader.getAttrAsClass();
                    } catch (ClassNotFoundException e) {
                        missing.add(e.getMessage());
                    }
                }
            }
        });
        // the class in the core loads although its plugin is absent, and is not reported
        assertEquals(Collections.singletonList("com.example.NoSuchWidget"), missing);
    }
}
