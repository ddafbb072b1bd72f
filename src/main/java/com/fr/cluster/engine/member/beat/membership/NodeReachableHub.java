package com.fr.cluster.engine.member.beat.membership;

import com.fr.cluster.core.ClusterView;
import com.fr.cluster.engine.member.beat.membership.detector.AbstractNodeReachableDetector;
import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the reachability detectors over the other members of the view; a detector starts with the
 * first view it is given.
 */
public class NodeReachableHub {

    private static final NodeReachableHub INSTANCE = new NodeReachableHub();

    private final List<AbstractNodeReachableDetector> detectors = new CopyOnWriteArrayList<AbstractNodeReachableDetector>();

    private NodeReachableHub() {
    }

    public static NodeReachableHub getInstance() {
        return INSTANCE;
    }

    public void registerDetector(AbstractNodeReachableDetector detector) {
        if (!detectors.contains(detector)) {
            detectors.add(detector);
        }
    }

    public void handleViewChange(ClusterView view) {
        List<String> others = new ArrayList<String>(view.listNodesIds());
        others.remove(view.getCurrentId());
        for (AbstractNodeReachableDetector detector : detectors) {
            try {
                detector.start();
                detector.viewChange(others);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Stops every detector.
     */
    public void stop() {
        for (AbstractNodeReachableDetector detector : detectors) {
            detector.stop();
        }
    }
}
