package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.regex.PatternSyntaxException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The screening of SQL parameter values: forbidden words refuse a value, special characters are
 * removed, from texts and from collections alike.
 */
public class EscapeSqlHelperTest {

    private final EscapeSqlHelper helper = EscapeSqlHelper.getInstance();

    @After
    public void reset() {
        helper.setSelectedForbidWord(new String[0]);
        helper.setSelectedSpecialChar(new String[0]);
        helper.setUseForbidWord(false);
        helper.setUseEscapeSpecialChar(false);
    }

    @Test
    public void aForbiddenWordIsRefusedAndASpecialCharRemoved() {
        helper.setSelectedForbidWord(new String[]{"drop"});
        helper.setSelectedSpecialChar(new String[]{"'"});
        helper.setUseForbidWord(true);
        helper.setUseEscapeSpecialChar(true);

        try {
            helper.processParametersBeforeAnalyzeSQL(new ParameterProvider[]{new Parameter("p", "1;drop table t")}, null);
            fail();
        } catch (RuntimeException expected) {
            // refused
        }
        Parameter text = new Parameter("p", "a'b");
        Parameter list = new Parameter("q", Arrays.asList("c'd", 5));
        helper.processParametersBeforeAnalyzeSQL(new ParameterProvider[]{text, list}, null);
        assertEquals("ab", text.getValue());
        assertEquals(Arrays.asList("cd", 5), list.getValue());
    }

    @Test
    public void anInvalidWordIsNotKeptAndAJoinedForbiddenWordIsRefused() {
        helper.setUseForbidWord(true);
        try {
            helper.addSelectedForbidWord("(");
            fail();
        } catch (PatternSyntaxException expected) {
            // refused
        }
        helper.addSelectedForbidWord("drop");
        helper.setSelectedSpecialChar(new String[]{"'"});
        helper.setUseEscapeSpecialChar(true);
        try {
            helper.processParametersBeforeAnalyzeSQL(new ParameterProvider[]{new Parameter("p", "1;dr'op table t")}, null);
            fail();
        } catch (RuntimeException expected) {
            // refused
        }
    }
}
