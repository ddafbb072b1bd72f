package com.fr.web.session;

import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.SessionInfo;
import com.fr.stable.web.WebContextProvider;
import com.fr.web.core.WebContext;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SessionIDInfoTest {

    /**
     * A session of a report page with its parameters.
     */
    private static final class PageSession extends SessionIDInfo {

        private final Map<String, Object> parameters;

        PageSession(String id, Map<String, Object> parameters) {
            this.sessionID = id;
            this.parameters = parameters;
            this.context = new WebContext("10.0.0.7", "", "", "", this);
        }

        @Override
        public Object getParameterValue(String key) {
            return parameters.get(key);
        }

        @Override
        public Object resolveVariable(Object value, CalculatorProvider calculator) {
            return null;
        }

        @Override
        public WebContextProvider getWebContext() {
            return context;
        }

        @Override
        public String getWebTitle() {
            return "Sales";
        }

        @Override
        public String getRelativePath() {
            return "sales.cpt";
        }

        @Override
        public void release() {
        }
    }

    @Test
    public void sessionValuesAnswerAsANameSpace() throws Exception {
        PageSession session = new PageSession("s-1", Collections.<String, Object>singletonMap("AREA", 3));
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(SessionIDInfo.asNameSpace(session));

        assertEquals(30, ((Number) calculator.evalValue("$area * 10")).intValue());
        assertEquals("s-1", calculator.evalValue("sessionID"));
        assertEquals("10.0.0.7", SessionIDInfo.asNameSpace(session).getVariable(SessionInfo.REMOTEADDRESS, calculator));
        assertEquals("Sales", SessionIDInfo.asNameSpace(session).getVariable(SessionInfo.WEBTITLE, calculator));
    }

    @Test
    public void newSessionIsNotTimedOutBeforeItsFirstUpdate() {
        assertFalse(new PageSession("s-2", Collections.<String, Object>emptyMap()).isTimeout());
    }
}
