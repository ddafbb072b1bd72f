package com.fr.data.impl;

import com.fr.data.core.datasource.FileDataSource;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * XML data sets take the nodes their path selects as rows; file data sets refuse paths leaving
 * their folder.
 */
public class XMLTableDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theNodesOfThePathAreTheRows() throws Exception {
        File file = folder.newFile("r.xml");
        Files.write(file.toPath(), "<r><i a=\"1\"/><i a=\"2\"/></r>".getBytes(StandardCharsets.UTF_8));
        XMLTableData data = new XMLTableData();
        data.setDataSource(new FileDataSource(file.getAbsolutePath()));
        data.setXPath(new String[]{"/r/i"});
        DataModel model = data.createDataModel(Calculator.createCalculator());
        assertEquals(2, model.getRowCount());
        assertEquals("2", model.getValueAt(1, model.getColumnIndex("a")));
        assertTrue(FileTableData.isInvalidFilePath("../x"));
    }

    @Test
    public void withoutASourceTheModelIsEmpty() {
        assertSame(DataModel.EMPTY_DATAMODEL, new XMLTableData().createDataModel(Calculator.createCalculator()));
    }
}
