/*
 * Waits for a group of channels to agree on their membership view by polling them at a fixed
 * interval until a deadline. Agreement means every channel's view has as many members as the first
 * channel's view; member identities are not compared.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.log.FineLoggerFactory;
import org.jgroups.JChannel;
import org.jgroups.TimeoutException;
import org.jgroups.View;

class JChannelUtils {

    /**
     * Wait until all channels have the same view, or until timeout ms have elapsed.
     *
     * @param timeout  ms
     * @param interval ms
     * @param channels varargs
     * @throws TimeoutException 当指定的{@code timeout}时间已过去且所有通道都未进入相同的状态时抛出
     */
    static void waitUntilChannelsHaveSameView(long timeout, long interval, JChannel... channels) throws TimeoutException {
        // Requires 0 < interval < timeout. For example, timeout 5000 with interval 500 passes,
        // while interval 5000 with the same timeout throws. An empty channel list returns at once.
        if (interval >= timeout || timeout <= 0)
            throw new IllegalArgumentException("[Cluster] Interval needs to be smaller than timeout or timeout needs to be > 0.");
        if (channels.length == 0) return;
        long start = System.currentTimeMillis();
        long deadline = start + timeout;
        // Each round compares all views with that of channel 0 and sleeps one interval on a
        // mismatch; with timeout 5000 and interval 500 that is about ten rounds.
        while (System.currentTimeMillis() <= deadline) {

            View view = channels[0].getView();
            boolean have_correct_view = true;
            for (JChannel ch : channels) {
                if (viewsNotEqual(ch.getView(), view)) {
                    have_correct_view = false;
                    break;
                }
            }

            if (have_correct_view) {
                FineLoggerFactory.getLogger().info("[Cluster] After {}ms, all Channels finally have correct view:", System.currentTimeMillis() - start);
                for (JChannel channel : channels) {
                    FineLoggerFactory.getLogger().info("[Cluster] View:{} | Channel:{}", channel.getViewAsString(), channel.getClusterName());
                }
                return;
            }

            sleep(interval);
        }
        // After the deadline the views are read once more, and the exception is thrown only if
        // they still disagree, so a match on this final read returns without the success log.
        View[] views = new View[channels.length];
        StringBuilder error = new StringBuilder();
        for (int i = 0; i < channels.length; i++) {
            views[i] = channels[i].getView();
            error.append(channels[i].getClusterName()).append(": ").append(views[i]).append("\n");
        }

        View first = channels[0].getView();
        for (View view : views) {
            if (viewsNotEqual(view, first))
                throw new TimeoutException("[Cluster] Timeout " + timeout + " kicked in, views are:\n" + error);
        }

    }

    /**
     * 根据组成员名单数组长度判断是否一致
     *
     * @param one View
     * @param two View
     * @return boolean
     */
    private static boolean viewsNotEqual(View one, View two) {
        // Any exception during the comparison is logged, and the pair counts as equal.
        try {
            return one.getMembersRaw().length != two.getMembersRaw().length;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
        return false;
    }

    /**
     * 按间隔休眠
     *
     * @param timeout ms
     */
    private static void sleep(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // The interrupt status is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

}
