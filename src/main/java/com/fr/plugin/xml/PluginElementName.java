/*
 * Maps plugin-descriptor XML tag names to constants and back. Each constant holds its tag text,
 * which toString returns, so printing a constant yields the tag, not the constant name.
 */
package com.fr.plugin.xml;

public enum PluginElementName {
    Id("id"),
    Name("name"),
    Version("version"),
    EnvVersion("env-version"),
    AppVersion("app-version"),
    RequiredJarTime("jartime"),
    MD5Key("md5-key"),
    Price("price"),
    Vendor("vendor"),
    Description("description"),
    ChangeNodes("change-nodes"),
    Role("role"),
    Active("active"),
    Hidden("hidden"),
    FineKit("finekit"),
    Group("group"),
    Sync("sync"),
    WorkspaceIndependent("workspace-independent"),
    FunctionRecorder("function-recorder"),
    ExtraAnalyse("extra-analyse"),
    ExtraCore("extra-core"),
    ExtraDecision("extra-decision"),
    ExtraDesign("extra-designer"),
    ExtraReport("extra-report"),
    ExtraForm("extra-form"),
    ExtraPlatform("extra-platform"),
    ExtraChartType("extra-chart"),
    ExtraChartDesign("extra-chart-designer"),
    ExtraSchedule("extra-schedule"),
    ExtraMobile("extra-mobile"),
    LifecycleMonitor("lifecycle-monitor"),
    Attributes("attributes"),
    EmbFiles("move-after-install"),
    Dependence("dependence"),
    PreferPackages("prefer-packages"),
    PreferPackage("prefer-package"),
    AutoUpdate("auto-update"),
    MainPackage("main-package");

    private final String tagName;

    PluginElementName(String tagName) {
        this.tagName = tagName;
    }

    @Override // java.lang.Enum
    public String toString() {
        return this.tagName;
    }

    /**
     * Scans every constant with a case-sensitive equals on the tag text; an unknown or null tag
     * returns null, e.g. "id" gives Id but "ID" gives null.
     */
    public static PluginElementName convert(String tag) {
        for (PluginElementName state : values()) {
            if (state.tagName.equals(tag)) {
                return state;
            }
        }
        return null;
    }

    /**
     * True only when the child element's name converts to this constant; an unknown name converts
     * to null, so it matches nothing.
     */
    public boolean match(PluginXmlElement child) {
        return convert(child.getName()) == this;
    }
}
