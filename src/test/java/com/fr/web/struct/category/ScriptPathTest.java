package com.fr.web.struct.category;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScriptPathTest {

    @Test
    public void pathGivesItsScriptTag() {
        assertEquals("<script type=\"text/javascript\" src=\"${fineServletURL}/file?path=a.js&type=plain&parser=plain\"></script>",
                ScriptPath.build("a.js").toHtmlTag());
        ScriptPath dynamic = ScriptPath.build("b.js", ParserType.DYNAMIC);
        dynamic.injectPathParameterModificator(parameters -> parameters.put("v", "2"));
        assertEquals("<script type=\"text/javascript\" src=\"${fineServletURL}/file?path=b.js&type=plain&parser=dynamic&v=2\"></script>",
                dynamic.toHtmlTag());
        assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"${fineServletURL}/file?path=a.css&type=class&parser=plain\"/>",
                StylePath.build("a.css", FileType.CLASS).toHtmlTag());
    }
}
