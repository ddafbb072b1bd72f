/*
 * Names the kit-compatibility validator and sets priority 4, the highest number of the four; both
 * methods stay overridable.
 */
package com.fr.plugin.validate.validator;

import com.fr.plugin.validate.PluginValidatorName;

public abstract class AbstractKitCompatibleValidator extends AbstractPluginValidator {
    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public PluginValidatorName getName() {
        return PluginValidatorName.KitCompatibleValidator;
    }
}
