package com.fr.serialization;

import com.fr.module.BaseStableKey;

/**
 * Key under which activators add serializers for the default {@link SerializerSummary}.
 */
public class CommonSerializerKey extends BaseStableKey<CommonSerializer> {

    public static final CommonSerializerKey KEY = new CommonSerializerKey();

    private CommonSerializerKey() {
    }
}
