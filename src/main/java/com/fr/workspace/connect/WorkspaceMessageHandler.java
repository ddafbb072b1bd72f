package com.fr.workspace.connect;

import com.fr.rpc.Invocation;
import com.fr.stable.Validator;

/**
 * Runs the invocations that a remote designer sends to this server.
 */
public interface WorkspaceMessageHandler {

    byte[] handleMessage(byte[] message);

    void registerValidator(Validator<Invocation> validator);
}
