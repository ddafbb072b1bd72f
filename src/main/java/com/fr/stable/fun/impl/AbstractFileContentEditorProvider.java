/*
 * Supplies the API level from FileContentEditorProvider, which is 1 and matches the @API
 * annotation.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.FileContentEditorProvider;
import com.fr.stable.fun.mark.API;

@API(
        level = 1
)
public abstract class AbstractFileContentEditorProvider extends AbstractProvider implements FileContentEditorProvider {

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }
}
