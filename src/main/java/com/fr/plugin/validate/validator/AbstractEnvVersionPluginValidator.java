/*
 * Ties the env-version validator to its name, which subclasses cannot override, and gives it
 * priority 1, lowest among the four.
 */
package com.fr.plugin.validate.validator;

import com.fr.plugin.validate.PluginValidatorName;

public abstract class AbstractEnvVersionPluginValidator extends AbstractPluginValidator {
    @Override
    public final PluginValidatorName getName() {
        return PluginValidatorName.EnvVersionPluginValidator;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
