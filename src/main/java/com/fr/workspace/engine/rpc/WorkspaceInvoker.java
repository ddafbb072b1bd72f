/*
 * Sends one RPC invocation through a workspace channel and turns the reply into a Result. invoke
 * adds the connection's username, id and token to the invocation. It serializes the invocation
 * with the GZip-wrapped invocation serializer, sends the bytes, and decodes the reply with the
 * GZip-wrapped result serializer. Failures do not escape as exceptions; they come back inside a
 * FineResult.
 */
package com.fr.workspace.engine.rpc;

import com.fr.log.FineLoggerFactory;
import com.fr.rpc.FineResult;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.serialization.GZipSerializerWrapper;
import com.fr.serialization.SerializerHelper;
import com.fr.stable.ArrayUtils;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.channel.WorkspaceChannel;

/**
 * 工作空间远程调用
 */
class WorkspaceInvoker {

    private final WorkspaceChannel channel;

    WorkspaceInvoker(WorkspaceChannel channel) {
        assert channel != null;
        this.channel = channel;
    }

    /**
     * 执行远程调用
     *
     * @param invocation 调用信息
     * @return 执行结果
     */
    public Result invoke(Invocation invocation) {

        try {
            FineLoggerFactory.getLogger().debug("Workspace RPC : {}", invocation);
            // Metadata must be added before serialization, since only the serialized bytes reach
            // the server, which reads these keys to check the caller.
            initMetadata(invocation);

            byte[] resultByte = channel.send(
                    SerializerHelper.serialize(invocation, GZipSerializerWrapper.wrap(InvocationSerializer.getDefault()))
            );

            // A null or empty reply is reported as a result holding a RuntimeException rather than
            // being passed to the deserializer.
            if (ArrayUtils.isEmpty(resultByte)) {
                FineResult result = new FineResult();
                result.setException(new RuntimeException("Server workspace no response."));
                return result;
            } else {
                Result result = SerializerHelper.deserialize(
                        resultByte, GZipSerializerWrapper.wrap(ResultSerializer.getDefault())
                );
                FineLoggerFactory.getLogger().debug("Workspace RPC done : {}", invocation);
                return result;
            }

        } catch (Throwable throwable) {
            // Any throwable from adding metadata, sending or decoding is carried in the result, so
            // callers check getException instead of catching.
            FineResult result = new FineResult();
            result.setException(throwable);
            FineLoggerFactory.getLogger().debug("Workspace RPC failed : {}", invocation);
            return result;
        }
    }

    // 附加元数据
    private void initMetadata(Invocation invocation) {
        WorkspaceConnection connection = channel.getConnection();
        invocation.addMetaData("username", connection.getUserName());
        invocation.addMetaData("id", connection.getId());
        invocation.addMetaData("token", connection.getToken());
        // When storage encryption is not RSA, the server compares this key with the same literal
        // and rejects the call if it is absent.
        invocation.addMetaData("encryptVersion", "encryptVersion");
    }
}
