/*
 * Wires the workspace module into the platform. prepare registers the built-in RPC services and an
 * input-stream serializer. start puts each registered RPC service into FineObjectPool and fills
 * WorkContext with the connector, factory, resource adaptor and version; stop clears both again.
 */
package com.fr.workspace.engine;

import com.fr.base.io.FileAssistUtils;
import com.fr.base.io.FileAssistUtilsOperator;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.module.listener.AbstractStableKeyExecutor;
import com.fr.security.encryption.storage.StorageEncryptors;
import com.fr.security.encryption.storage.StorageTransfer;
import com.fr.serialization.CommonSerializer;
import com.fr.serialization.CommonSerializerKey;
import com.fr.workspace.WorkContext;
import com.fr.workspace.base.WorkspaceAPI;
import com.fr.workspace.base.WorkspaceKey;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.engine.client.FineWorkspaceConnector;
import com.fr.workspace.engine.client.heartbeart.FineWorkspaceHeartbeat;
import com.fr.workspace.engine.client.heartbeart.WorkspaceHeartbeat;
import com.fr.workspace.engine.resource.FineWorkResource;
import com.fr.workspace.engine.resource.FineWorkResourceAdaptor;
import com.fr.workspace.pool.WorkRPCRegister;
import com.fr.workspace.pool.WorkRPCType;
import com.fr.workspace.resource.WorkResource;

/**
 * 工作管理器激活器
 */
public class WorkspaceActivator extends Activator implements Prepare {
    // 版本号，用于远程设计
    private static final String versionNum = "01";

    @Override
    public void start() {
        // singleStart checks each registration for the annotation, then stores its object in the
        // pool under its class together with its type; singleEnd removes it by class.
        executeMutable(WorkspaceKey.RPC, new AbstractStableKeyExecutor<WorkRPCRegister<?>>() {
            @Override
            protected void singleStart(WorkRPCRegister<?> extension) {
                WorkspaceActivator.this.validate(extension.getClazz());
                FineObjectPool.getInstance().add(extension.getClazz(), extension.getType(), extension.getObject());
            }
            @Override
            protected void singleEnd(WorkRPCRegister<?> extension) {
                FineObjectPool.getInstance().remove(extension.getClazz());
            }
        });
        WorkContext.setConnector(FineWorkspaceConnector.getInstance());
        WorkContext.setFactory(FineWorkspaceFactory.getInstance());
        WorkContext.setWorkResource(new FineWorkResourceAdaptor());
        // The version is "01", a '#', then the number of RPC registrations found; with just the
        // four from prepare it reads 01#4. WorkspaceChannelFactory compares this string with the
        // server's version.
        WorkContext.setVersion(versionNum + "#" + findMutable(WorkspaceKey.RPC).size());
    }

    private void validate(Class<?> clazz) {
        if (clazz == null){
            return;
        }

        if(clazz.getAnnotation(WorkspaceAPI.class) == null) {
            FineLoggerFactory.getLogger().warn("workspace service {} not annotated with @Workspace.", clazz);
        }
    }

    /**
     * Clears the pool and every WorkContext field that start set, leaving the version as an empty
     * string rather than null.
     */
    @Override
    public void stop() {
        FineObjectPool.getInstance().reset();
        WorkContext.setConnector(null);
        WorkContext.setFactory(null);
        WorkContext.setWorkResource(null);
        WorkContext.setVersion("");
    }

    @Override
    public void prepare() {
        // The resource entry is registered as WorkRPCType.Local; the other three use the
        // two-argument wrap.
        addMutable(WorkspaceKey.RPC, new WorkRPCRegister[]{
                WorkRPCRegister.wrap(WorkRPCType.Local, WorkResource.class, FineWorkResource.getInstance()),
                WorkRPCRegister.wrap(WorkspaceHeartbeat.class, new FineWorkspaceHeartbeat()),
                WorkRPCRegister.wrap(FileAssistUtilsOperator.class, new FileAssistUtils()),
                WorkRPCRegister.wrap(StorageTransfer.class, new StorageEncryptors())
        });
        addMutable(CommonSerializerKey.KEY, new CommonSerializer[] { new InputStreamSerializer(), });
    }
}
