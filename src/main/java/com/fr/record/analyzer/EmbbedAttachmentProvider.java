/*
 * Lets Byte Buddy's agent attach through the virtual machine class that FineAssist holds instead
 * of locating one itself; the accessor reports itself available only while that class is non-null.
 */
package com.fr.record.analyzer;

import com.fr.jvm.assist.FineAssist;
import net.bytebuddy.agent.ByteBuddyAgent;

/**
 * 使用 FineAssist 提供的虚拟机类进行附加
 *
 */
@Deprecated
public class EmbbedAttachmentProvider implements ByteBuddyAgent.AttachmentProvider {

    EmbbedAttachmentProvider() {
    }

    @Override
    public Accessor attempt() {

        return new Accessor() {

            @Override
            public boolean isAvailable() {
                return FineAssist.virtualMachineClass != null;
            }

            @Override
            public Class<?> getVirtualMachineType() {
                return FineAssist.virtualMachineClass;
            }

            @Override
            public ExternalAttachment getExternalAttachment() {
                // Delegates to Byte Buddy's unavailable accessor, so no external attachment is
                // offered.
                return Unavailable.INSTANCE.getExternalAttachment();
            }
        };
    }
}
