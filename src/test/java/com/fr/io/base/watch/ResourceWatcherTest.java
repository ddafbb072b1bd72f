package com.fr.io.base.watch;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.io.ResourceRepositoryActivator;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ModificationEvent;
import com.fr.workspace.TemporaryHome;
import org.junit.Rule;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/**
 * The watcher over the reportlets of a workspace reports a file created, changed and deleted by
 * hand.
 */
public class ResourceWatcherTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Test
    public void reportsFilesCreatedChangedAndDeletedByHand() throws Exception {
        final List<String> seen = new CopyOnWriteArrayList<String>();
        Listener<DiffElement> listener = new Listener<DiffElement>() {
            @Override
            public void on(Event event, DiffElement element) {
                seen.add(event + " " + element.getPath());
            }
        };
        for (ModificationEvent event : ModificationEvent.values()) {
            EventDispatcher.listen(event, listener);
        }
        File reportlets = home.newFolder("reportlets");
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        ResourceWatcher watcher = new ResourceWatcher("reportlets");
        try {
            watcher.start();
            File file = new File(reportlets, "a.cpt");
            Files.write(file.toPath(), new byte[]{1});
            await(seen, "CREATED reportlets/a.cpt");
            Files.write(file.toPath(), new byte[]{1, 2});
            await(seen, "UPDATED reportlets/a.cpt");
            Files.delete(file.toPath());
            await(seen, "DELETED reportlets/a.cpt");
            // a folder deleted and made again keeps its parent watched
            File folder = new File(reportlets, "d");
            assertTrue(folder.mkdir());
            File inner = new File(folder, "x.cpt");
            Files.write(inner.toPath(), new byte[]{1});
            await(seen, "CREATED reportlets/d/x.cpt");
            Files.delete(inner.toPath());
            Files.delete(folder.toPath());
            assertTrue(folder.mkdir());
            await(seen, "DELETED reportlets/d");
            Files.write(new File(reportlets, "b.cpt").toPath(), new byte[]{1});
            await(seen, "CREATED reportlets/b.cpt");
        } finally {
            watcher.stop();
            EventDispatcher.stopListen(listener);
            activator.stop();
        }
    }

    private static void await(List<String> seen, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!seen.contains(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(expected + " in " + seen, seen.contains(expected));
    }
}
