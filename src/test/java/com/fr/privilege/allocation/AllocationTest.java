package com.fr.privilege.allocation;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AllocationTest {

    private static Allocation allocation() {
        Allocation allocation = new Allocation();
        allocation.addDesign(new FileFrag("a/design.cpt"));
        allocation.addView(new FileFrag[]{new FileFrag("a/view.cpt"), new FileFrag("a/view.cpt"), new FileFrag("b")});
        allocation.addForm(new FileFrag("form.frm"));
        allocation.addWrite(new FileFrag("write.cpt"));
        allocation.addExcelSubmit(new FileFrag("excel.cpt"));
        allocation.addDSPrivilege("ds1");
        allocation.addDSPrivilege("ds2");
        return allocation;
    }

    private static String xml(Allocation allocation) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out, false);
        allocation.writeXML(writer);
        writer.flush();
        return out.toString();
    }

    @Test
    public void allocationReadsBackFromItsXml() throws Exception {
        Allocation allocation = allocation();
        String xml = xml(allocation);
        Allocation read = XMLableReader.createXMLableReader(xml).readXMLObject(new Allocation());

        assertEquals(xml, xml(read));
        assertEquals(2, read.getViewCount());
        assertEquals("a/design.cpt", read.designString());
        assertEquals(new FileFrag("excel.cpt"), read.getExcelSubmit(0));
        assertEquals(allocation.getDSPrivilege(), read.getDSPrivilege());
    }

    @Test
    public void changedCloneLeavesTheOriginal() throws Exception {
        Allocation allocation = allocation();
        String xml = xml(allocation);
        Allocation clone = (Allocation) allocation.clone();
        clone.clearDesign();
        clone.clearView();
        clone.clearForm();
        clone.clearWrite();
        clone.clearExcelSubmit();
        clone.addDSPrivilege("ds3");
        clone.removeDSPrivilege("ds1");

        assertEquals(xml, xml(allocation));
        assertTrue(allocation.getDSPrivilege().contains("ds1"));
    }
}
