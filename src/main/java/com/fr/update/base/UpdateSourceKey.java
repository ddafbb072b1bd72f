package com.fr.update.base;

import com.fr.module.BaseStableKey;

/**
 * Key under which activators add the places of update archives.
 */
public class UpdateSourceKey extends BaseStableKey<UpdateSourcePath> {

    public static final UpdateSourceKey PATH = new UpdateSourceKey();

    private UpdateSourceKey() {
    }
}
