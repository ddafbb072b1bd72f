/*
 * Server-side handler that decodes received bytes into an Invocation and checks the caller's
 * metadata. It then runs the method on the server pool's target and returns the serialized
 * FineResult. validate saves the checked connection in WorkspaceServerContext, and the finally
 * block resets it after every attempt. Errors in decoding, validation, target lookup or the call
 * itself are put into the result instead of being thrown. A throwable that reaches the outer
 * catch, such as a failure to serialize even the fallback result, yields an empty byte array.
 */
package com.fr.workspace.engine.rpc;

import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.FineResult;
import com.fr.rpc.Invocation;
import com.fr.rpc.serialization.InvocationSerializer;
import com.fr.rpc.serialization.ResultSerializer;
import com.fr.security.JwtUtils;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.storage.StorageEncryptors;
import com.fr.serialization.GZipSerializerWrapper;
import com.fr.serialization.SerializerHelper;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.Validator;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.connect.WorkspaceMessageHandler;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.engine.exception.WorkspaceNotHitException;
import com.fr.workspace.engine.exception.impl.CommonWorkspaceExceptionTransformer;
import com.fr.workspace.server.WorkspaceServerContext;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 工作空间服务端调用处理
 */
public class WorkspaceServerInvoker implements WorkspaceMessageHandler {

    /**
     * Optional extra check; while null, only the token and encryption checks run.
     */
    private Validator<Invocation> validator;

    @Override
    public byte[] handleMessage(byte[] invocationByte) {

        FineResult result = new FineResult();

        try {

            Invocation invocation = null;
            try {
                invocation = deserializeInvocation(invocationByte, result);
            } catch (Exception e) {
                // deserializeInvocation has already stored the exception in result, so this early
                // return sends that failure back to the client.
                return serializeResult(result);
            }

            try {
                FineLoggerFactory.getLogger().debug("Workspace RPC : {}", invocation);
                // 前端传递的各类附加信息，用于验证
                validate(invocation);
                Method method = invocation.getMethod();
                // Lets the reflective call proceed past Java access checks when the method is not
                // public.
                method.setAccessible(true);
                Class<?> clazz = method.getDeclaringClass();
                // The target is looked up by the method's declaring class, so a method declared on
                // a superinterface resolves to whatever is registered for that interface.
                Object target = FineObjectPool.getInstance().getServerPool().get(clazz);
                if (target == null) {
                    throw new WorkspaceNotHitException("Workspace rpc target not found by class " + clazz);
                }
                // An exception thrown by the target arrives wrapped in InvocationTargetException
                // and reaches the transformer below in that form.
                result.setResult(method.invoke(target, invocation.getParams()));
            } catch (Throwable throwable) {
                result.setException(CommonWorkspaceExceptionTransformer.getInstance().transform(throwable));
                if (invocation != null) {
                    FineLoggerFactory.getLogger().debug("Workspace RPC failed : {}", invocation);
                }
            } finally {
                // Runs after success or failure, so a connection saved by validate does not carry
                // over into the next message handled.
                WorkspaceServerContext.resetConnection();
            }

            FineLoggerFactory.getLogger().debug("Workspace RPC done : {}", invocation);
            return serializeResult(result);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // WorkspaceInvoker on the client turns this empty reply into a "Server workspace no
            // response." failure.
            return new byte[0];
        }
    }

    @Override
    public void registerValidator(Validator<Invocation> validator) {
        this.validator = validator;
    }

    //校验调用信息，失败时抛出异常
    private void validate(Invocation invocation) {
        Map<String, String> metadata = invocation.getMetadata();
        //获取id，token和用户名
        String id = metadata.get("id");
        String token = metadata.get("token");
        // The token's JWT subject is taken as the real user name; it is parsed before the
        // validator and the other checks run.
        String realUserName = JwtUtils.parseJWTWithExp(token).getSubject();
        if (null != validator && !validator.validate(invocation)) {
            throw new RuntimeException("Invalid invocation.");
        }
        // Outside RSA storage encryption, only clients that send the encryptVersion key with that
        // same literal value are accepted; WorkspaceInvoker always sends it.
        if (!ComparatorUtils.equals(StorageEncryptors.getInstance().getCurrentEncryptionMode(), EncryptionMode.RSA)) {
            boolean supportStateEncryption = "encryptVersion".equals(metadata.get("encryptVersion"));
            if (!supportStateEncryption) {
                throw new RuntimeException("not support remote design for old version in state encryption mode, please update designer to the lastest version.");
            }
        }
        String name = metadata.get("username");
        // Both names must be non-empty and equal; a token whose subject is "u1" sent with username
        // "u2" is rejected.
        if (StringUtils.isEmpty(realUserName) || StringUtils.isEmpty(name) || !AssistUtils.equals(realUserName, name)) {
            throw new RuntimeException("Invalid token.");
        }
        // The saved connection carries the user name from the token, not the one from metadata.
        WorkspaceConnection connection = new WorkspaceConnection(id, realUserName, token);
        WorkspaceServerContext.saveCurrentConnection(connection);
    }

    private Invocation deserializeInvocation(byte[] serialized, FineResult result) throws Exception{
        try{
            return SerializerHelper.deserialize(serialized,
                    GZipSerializerWrapper.wrap(InvocationSerializer.getDefault()));
        } catch (Exception e){
            // The result is filled before rethrowing because handleMessage returns this same
            // result object.
            result.setResult(null);
            result.setException(e);
            throw e;
        }
    }

    private byte[] serializeResult(FineResult result) throws Exception {
        try {
            return SerializerHelper.serialize(result,
                    GZipSerializerWrapper.wrap(ResultSerializer.getDefault()));
        } catch (Exception e) {
            // On failure the value is dropped and the serialization error is attached, either as
            // the cause of an existing exception or as the exception itself; a failure in the
            // second attempt propagates to handleMessage's outer catch.
            result.setResult(null);
            Throwable throwable = result.getException();
            if (null != throwable) {
                throwable.initCause(e);
            } else {
                result.setException(e);
            }
            return SerializerHelper.serialize(result,
                    GZipSerializerWrapper.wrap(ResultSerializer.getDefault()));
        }
    }
}
