package com.fr.plugin.validate;

/**
 * Names that identify each validator kind; each abstract validator base returns one of them.
 */
public enum PluginValidatorName {
    JarTimePluginValidator,//jar时间检测
    EnvVersionPluginValidator,//编译版本兼容性
    ApiCompatibleValidator,//api兼容性
    KitCompatibleValidator,//kit兼容性
}
