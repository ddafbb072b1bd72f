package com.fr.locale;

import com.fr.general.GeneralContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class InterProviderTest {

    private static final String BUNDLE = "com/fr/locale/lel_test";

    @Before
    public void addBundle() {
        InterProviderFactory.getProvider().addResource(BUNDLE);
    }

    @After
    public void removeBundle() {
        InterProviderFactory.getProvider().removeResource(BUNDLE);
    }

    @Test
    public void answersTextsOfAddedBundle() {
        InterProvider provider = InterProviderFactory.getProvider();

        // The key sits in the base file only, so every context locale reaches it.
        assertEquals("Copied 3 of 5 files", provider.getLocText("Lel-Test_Copied", "3", "5"));
        assertEquals(provider.getLocText("Lel-Test_Greeting", GeneralContext.getLocale()),
                provider.getLocText("Lel-Test_Greeting"));
        assertEquals("\u4f60\u597d", provider.getLocText("Lel-Test_Greeting", Locale.SIMPLIFIED_CHINESE));
        assertEquals("Hello", provider.getLocText("Lel-Test_Greeting", Locale.US));
        assertEquals("Copied 1 of 2 files", provider.getLocText(Locale.US, "Lel-Test_Copied", "1", "2"));
    }

    @Test
    public void missingKeyAnswersItself() {
        InterProvider provider = InterProviderFactory.getProvider();

        assertEquals("Lel-Test_Absent", provider.getLocText("Lel-Test_Absent"));
        assertEquals("Lel-Test_Absent", provider.getLocText("Lel-Test_Absent", "x"));

        provider.removeResource(BUNDLE);
        assertEquals("Lel-Test_Greeting", provider.getLocText("Lel-Test_Greeting", Locale.US));
    }
}
