/*
 * Fixes the API-compatibility validator's name and gives it priority 3, between jar-time (2) and
 * kit (4).
 */
package com.fr.plugin.validate.validator;

import com.fr.plugin.validate.PluginValidatorName;

public abstract class AbstractApiCompatibleValidator extends AbstractPluginValidator {
    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public PluginValidatorName getName() {
        return PluginValidatorName.ApiCompatibleValidator;
    }
}
