package com.fr.web.struct;

import com.fr.web.struct.extra.ModificatorInjectUtil;
import org.junit.Test;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class RegistryTest {

    private interface Page extends Atom {
    }

    private interface Form extends Atom {
    }

    private static Atom atom(final boolean shown) {
        return () -> () -> shown;
    }

    @Test
    public void registersFiltersAndRemovesAtoms() {
        Atom shown = atom(true);
        Atom hidden = atom(false);
        Atom plugin = ModificatorInjectUtil.wrapAtom(shown, "plugin-1");
        Registry.register(Page.class, shown, hidden, plugin);
        assertArrayEquals(new Atom[]{shown, plugin}, Registry.getChildren(Page.class));

        // a plugin's atom is removed by a wrapper built again from the same atom and plugin
        Registry.remove(Page.class, ModificatorInjectUtil.wrapAtom(shown, "plugin-1"), hidden);
        assertArrayEquals(new Atom[]{shown}, Registry.getChildren(Page.class));
        Registry.remove(Page.class, shown);
        assertEquals(0, Registry.getChildren(Page.class).length);
    }

    @Test
    public void childrenAreReadWhileOthersRegister() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            Future<?> writer = pool.submit(() -> {
                for (int i = 0; i < 20000; i++) {
                    Registry.register(Form.class, atom(true));
                }
            });
            while (!writer.isDone()) {
                Registry.getChildren(Form.class);
            }
            writer.get(1, TimeUnit.MINUTES);
            assertEquals(20000, Registry.getChildren(Form.class).length);
        } finally {
            pool.shutdownNow();
        }
    }
}
