package com.fr.plugin.validate.validator;

import com.fr.plugin.validate.PluginValidator;

/**
 * Base of the validator kinds; each kind fixes its name and priority.
 */
public abstract class AbstractPluginValidator implements PluginValidator {
}
