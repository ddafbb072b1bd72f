package com.fr.stable.fun;

import com.fr.stable.AssistUtils;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.web.RequestCMDReceiver;

/**
 * Takes over the requests of an action from a plugin. It is mounted under the tag
 * {@link #MARK_STRING} with the attributes "op", "cmd" and "pid"; among the interceptors of one
 * action the one with the highest layer index answers.
 */
public interface RequestInterceptor extends RequestCMDReceiver, Immutable {

    String MARK_STRING = "RequestInterceptor";

    /**
     * Names an action by op, cmd and pid. Keys with the same three values are equal; a missing
     * pid counts as an empty one.
     */
    final class ActionKey {

        private final String op;
        private final String cmd;
        private final String pid;

        private ActionKey(String op, String cmd, String pid) {
            this.op = op;
            this.cmd = cmd;
            this.pid = pid == null ? "" : pid;
        }

        public static ActionKey create(String op, String cmd, String pid) {
            return new ActionKey(op, cmd, pid);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ActionKey
                    && AssistUtils.equals(op, ((ActionKey) obj).op)
                    && AssistUtils.equals(cmd, ((ActionKey) obj).cmd)
                    && AssistUtils.equals(pid, ((ActionKey) obj).pid);
        }

        @Override
        public int hashCode() {
            return AssistUtils.hashCode(op, cmd, pid);
        }
    }
}
