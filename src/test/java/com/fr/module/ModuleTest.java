package com.fr.module;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.module.extension.Prepare;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.FineLifecycleFatalError;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The module rules: order, shared mutables, validators, what ends at stop, fatal errors.
 */
public class ModuleTest {

    private static final class StringKey extends BaseStableKey<String> {
    }

    private static final Event<String> PING = new Event<String>() {
    };

    /**
     * Records its calls in a shared journal.
     */
    private static class Recorder extends Activator implements Prepare {
        final String name;
        final List<String> journal;

        Recorder(String name, List<String> journal) {
            this.name = name;
            this.journal = journal;
        }

        @Override
        public void prepare() {
            journal.add("prepare " + name);
        }

        @Override
        public void start() {
            journal.add("start " + name);
        }

        @Override
        public void stop() {
            journal.add("stop " + name);
        }
    }

    private static Module module(Activator... activators) {
        List<Module> modules = new ArrayList<Module>();
        for (Activator activator : activators) {
            modules.add(new Module(activator));
        }
        return new Module("test", modules);
    }

    @Test
    public void startsInOrderAndStopsInReverse() {
        List<String> journal = new ArrayList<String>();
        Module module = module(new Recorder("a", journal), new Recorder("b", journal), new Recorder("c", journal));
        module.start();
        assertTrue(module.isRunning());
        module.stop();
        assertFalse(module.isRunning());
        assertEquals(Arrays.asList("prepare a", "prepare b", "prepare c", "start a", "start b", "start c",
                "stop c", "stop b", "stop a"), journal);
    }

    @Test
    public void mutablesAreSharedAcrossActivators() {
        final StringKey key = new StringKey();
        final List<String> found = new ArrayList<String>();
        List<String> journal = new ArrayList<String>();
        Activator adder = new Recorder("adder", journal) {
            @Override
            public void prepare() {
                addMutable(key, "x", "y");
                addMutable(key, new String[]{"z"});
            }
        };
        Activator finder = new Recorder("finder", journal) {
            @Override
            public void start() {
                found.addAll(findMutable(key));
            }
        };
        Module module = module(adder, finder);
        module.start();
        assertEquals(Arrays.asList("x", "y", "z"), found);
        assertNotNull(finder.findMutable(new StringKey()));
        assertTrue(finder.findMutable(new StringKey()).isEmpty());
        module.stop();
        assertTrue(finder.findMutable(key).isEmpty());
    }

    @Test
    public void boundValidatorRejectsLaterBadAdd() {
        StringKey key = new StringKey();
        Activator activator = new Recorder("v", new ArrayList<String>());
        activator.addMutable(key, "");
        activator.bindValidator(key, new StableKeyValidator<String>() {
            @Override
            public void validate(String value) {
                if (value.isEmpty()) {
                    throw new IllegalArgumentException("empty");
                }
            }
        });
        activator.addMutable(key, "good");
        try {
            activator.addMutable(key, "fine", "");
            fail("an empty value must be rejected");
        } catch (IllegalArgumentException expected) {
            // the whole batch is refused
        }
        assertEquals(Arrays.asList("", "good"), activator.findMutable(key));
    }

    @Test
    public void listenersAndExecutorsEndAtStop() {
        final AtomicInteger heard = new AtomicInteger();
        final List<ExecutorService> executors = new ArrayList<ExecutorService>();
        Activator activator = new Recorder("l", new ArrayList<String>()) {
            @Override
            public void start() {
                listenEvent(PING, new Listener<String>() {
                    @Override
                    public void on(Event event, String param) {
                        heard.incrementAndGet();
                    }
                });
                executors.add(newSingleThreadExecutor(Executors.defaultThreadFactory()));
            }
        };
        Module module = module(activator);
        module.start();
        EventDispatcher.fire(PING, "one");
        assertEquals(1, heard.get());
        assertFalse(executors.get(0).isShutdown());
        module.stop();
        EventDispatcher.fire(PING, "two");
        assertEquals(1, heard.get());
        assertTrue(executors.get(0).isShutdown());
    }

    @Test
    public void fatalErrorEndsTheStart() {
        List<String> journal = new ArrayList<String>();
        Activator fatal = new Recorder("b", journal) {
            @Override
            public void start() {
                throw new FineLifecycleFatalError("broken", ErrorType.DEFAULT);
            }
        };
        Module module = module(new Recorder("a", journal), fatal, new Recorder("c", journal));
        try {
            module.start();
            fail("the fatal error must end the start");
        } catch (FineLifecycleFatalError expected) {
            assertEquals("broken", expected.getMessage());
        }
        assertFalse(module.isRunning());
        assertEquals(Arrays.asList("prepare a", "prepare b", "prepare c", "start a", "stop a"), journal);
    }
}
