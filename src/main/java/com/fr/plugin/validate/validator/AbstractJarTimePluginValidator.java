/*
 * Ties the jar-time validator to its name, which subclasses cannot override, and sets its priority
 * to 2.
 */
package com.fr.plugin.validate.validator;

import com.fr.plugin.validate.PluginValidatorName;

public abstract class AbstractJarTimePluginValidator extends AbstractPluginValidator {
    @Override
    public final PluginValidatorName getName() {
        return PluginValidatorName.JarTimePluginValidator;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
