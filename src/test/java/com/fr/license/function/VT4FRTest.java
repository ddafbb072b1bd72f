package com.fr.license.function;

import com.fr.license.exception.RegistEditionException;
import com.fr.regist.FunctionPoint;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class VT4FRTest {

    @Test
    public void smsIsNotSupportedWithoutLicence() {
        assertFalse(VT4FR.SmsMessage.isSupport());
        try {
            VT4FR.SmsMessage.checkSupport();
            fail("checkSupport must throw without a licence");
        } catch (RegistEditionException e) {
            // expected
        }
        // Every point built is in the registry, SmsMessage under its marker.
        for (FunctionPoint point : VT4FR.getAll()) {
            if (point.getMarker() == 45) {
                assertSame(VT4FR.SmsMessage.getLocaleKey(), point.getLocaleKey());
                return;
            }
        }
        fail("marker 45 not registered");
    }
}
