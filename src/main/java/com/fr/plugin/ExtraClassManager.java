package com.fr.plugin;

import com.fr.common.annotations.Open;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.plugin.injectable.SpecialLevel;
import com.fr.plugin.solution.closeable.CloseableContainedMap;
import com.fr.plugin.solution.closeable.CloseableContainedSet;
import com.fr.plugin.solution.closeable.CompatibleInjectionContainer;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.FunctionDefineProvider;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.cache.ResourceModify;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 插件额外类的管理器,负责挂载和卸载插件提供的服务、请求动作、函数、国际化资源等。
 */
@Open
public class ExtraClassManager extends AbstractExtraClassManager implements ExtraClassManagerProvider {
    /**
     * The single instance must be created before the static block below, because static
     * initializers run in textual order and that block registers this field as the ExtraCore
     * agent.
     */
    private static ExtraClassManager classManager = new ExtraClassManager();
    /**
     * Static and shared by every caller. It starts as DEFAULT and is never set to null, because
     * the setter ignores null.
     */
    private static FunctionProcessor functionProcessor = FunctionProcessor.DEFAULT;

    private Set<Service> services = new CloseableContainedSet<Service>(HashSet.class);
    private Set<XMLFileManagerProvider> xmlFileManagers = new CloseableContainedSet<XMLFileManagerProvider>(HashSet.class);
    /**
     * For each action key, interceptors are keyed by their layerIndex. One key therefore holds at
     * most one interceptor per layer, and a later mount on the same layer replaces the earlier
     * one.
     */
    private Map<RequestInterceptor.ActionKey, Map<Integer, RequestInterceptor>> hackActionMap = new HashMap<RequestInterceptor.ActionKey, Map<Integer, RequestInterceptor>>();
    private CompatibleInjectionContainer<FunctionDef> functions = new CompatibleInjectionContainer<FunctionDef>();
    private Set<ObjectTableMapper> tableMappers = new CloseableContainedSet<ObjectTableMapper>(HashSet.class);

    static {
        PluginModule.registerAgent(PluginModule.ExtraCore, classManager);
    }

    public static ExtraClassManager getInstance() {
        return classManager;
    }

    @Override
    public Service[] getServices() {
        return services.toArray(new Service[services.size()]);
    }

    public XMLFileManagerProvider[] getXmlFileManagers() {
        // Never returns null; an empty set gives a zero-length array.
        return xmlFileManagers.isEmpty() ? new XMLFileManagerProvider[0] : xmlFileManagers.toArray(new XMLFileManagerProvider[xmlFileManagers.size()]);
    }

    @Override
    public FunctionProcessor getFunctionProcessor() {
        return functionProcessor;
    }

    /**
     * 设置函数处理器,传入null时忽略。
     *
     * @param functionProcessor 自定义函数处理器
     */
    @Override
    public void setFunctionProcessor(FunctionProcessor functionProcessor) {
        if (functionProcessor != null) {
            ExtraClassManager.functionProcessor = functionProcessor;
        }
    }

    @Override
    public RequestCMDReceiver getActionCMD(String op, String cmd) {
        return getActionCMD(op, cmd, "");
    }

    @Override
    public RequestCMDReceiver getActionCMD(String op, String cmd, String pid) {
        return getActionCMD(op, cmd, pid, RequestCMDReceiver.class);
    }

    @Override
    public <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, Class<T> clazz) {
        return getActionCMD(op, cmd, "", clazz);
    }

    /**
     * Blank op or cmd yields null. Among the interceptors for the key, the one with the highest
     * layerIndex wins, and ties keep the first one seen. If that winner is not an instance of
     * clazz, null is returned and lower layers are not tried.
     */
    private <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, String pid, Class<T> clazz) {
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return null;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(op, cmd, pid);
        Map<Integer, RequestInterceptor> interceptors = hackActionMap.get(key);
        if (interceptors != null && !interceptors.isEmpty()) {

            RequestInterceptor interceptor = null;
            for (Map.Entry<Integer, RequestInterceptor> entry : interceptors.entrySet()) {
                if (interceptor == null) {
                    interceptor = entry.getValue();
                } else if (interceptor.layerIndex() < entry.getValue().layerIndex()) {
                    interceptor = entry.getValue();
                }
            }

            if (interceptor != null && StableUtils.objectInstanceOf(interceptor, clazz)) {
                return (T) interceptor;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private void addHackActionCMD(String op, String cmd, String pid, RequestInterceptor provider) {
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(op, cmd, pid);
        Map<Integer, RequestInterceptor> interceptors = hackActionMap.get(key);
        // An inner map left empty by removals is replaced rather than reused.
        if (interceptors == null || interceptors.isEmpty()) {
            interceptors = new CloseableContainedMap<Integer, RequestInterceptor>(HashMap.class);
            hackActionMap.put(key, interceptors);
        }
        interceptors.put(provider.layerIndex(), provider);
    }

    @Override
    public FunctionDef[] getFunctionDef() {
        Set<FunctionDef> set = functions.getSet();

        return set.toArray(new FunctionDef[set.size()]);
    }

    private void addLocaleFinder(PluginSingleInjection single_injection) {
        LocaleFinder local_finder = (LocaleFinder) single_injection.getObject();
        // The same resource goes to the general, designer and client providers before a single
        // cache update. removeLocal must mirror these three providers so that unmounting leaves
        // nothing behind.
        InterProviderFactory.getProvider().addResource(local_finder.find());
        InterProviderFactory.getDesignI18nProvider().addResource(local_finder.find());
        InterProviderFactory.getClientProvider().addResource(local_finder.find());
        ResourceModify.getInstance().update();
    }

    private void removeLocal(PluginSingleInjection single_injection) {
        LocaleFinder local_finder = (LocaleFinder) single_injection.getObject();
        InterProviderFactory.getProvider().removeResource(local_finder.find());
        InterProviderFactory.getDesignI18nProvider().removeResource(local_finder.find());
        InterProviderFactory.getClientProvider().removeResource(local_finder.find());
        ResourceModify.getInstance().update();
    }

    private void addFunctionDef(PluginSingleInjection spi) {
        String name = spi.getAttribute("name");
        String desc = spi.getAttribute("description");
        String clazz_name = spi.getAttribute("class");
        // 没有名字的函数不注册
        if (StringUtils.isBlank(name)) {
            return;
        }
        FunctionDef fd = new FunctionDef();
        fd.setName(name);
        fd.setDescription(desc);
        fd.setClassName(clazz_name);

        // Keyed by the plugin object itself, so removeFunctionDef must be given the same object to
        // drop this entry.
        functions.put(spi.getObject(), fd);
    }

    private void removeFunctionDef(PluginSingleInjection spi) {
        Object instance = spi.getObject();
        functions.remove(instance);
    }

    private void removeHackActionCMD(String op, String cmd, String pid, RequestInterceptor interceptor) {
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(op, cmd, pid);
        Map<Integer, RequestInterceptor> interceptors = hackActionMap.get(key);
        if (interceptors == null) {
            return;
        }

        // Removal goes by layer index only, so whichever interceptor currently holds that layer
        // for the key is dropped. An emptied inner map stays in hackActionMap, and lookups treat
        // it as no match.
        interceptors.remove(interceptor.layerIndex());
    }

    @Override
    protected boolean demountSpecific(PluginSingleInjection spi) {
        // Must classify exactly as mountSpecific does, so each object leaves the collection it was
        // added to. Returns false only for STANDARD.
        SpecificType specific_type = SpecificType.determineType(spi);
        boolean success = true;
        switch (specific_type) {
            case XML_FILE_PROVIDER:
                xmlFileManagers.remove(spi.getObject());
                break;
            case SERVICE:
                services.remove(spi.getObject());
                break;
            case ACTION:
                removeHackActionCMD(spi.getAttribute("op"), spi.getAttribute("cmd"), spi.getAttribute("pid"), (RequestInterceptor) spi.getObject());
                break;
            case FUNCTION_DEF:
                removeFunctionDef(spi);
                break;
            case LOCALE_FINDER:
                removeLocal(spi);
                break;
            case OBJECT_TABLE_MAPPER:
                removeObjectTableMapper(spi);
                break;
            default:
                success = false;
                break;
        }

        return success;
    }

    private void removeObjectTableMapper(PluginSingleInjection spi) {
        tableMappers.remove(spi.getObject());
    }

    @Override
    protected boolean mountSpecific(PluginSingleInjection spi) {
        // Returns false only when the injection is STANDARD, matching none of the specific kinds.
        SpecificType specific_type = SpecificType.determineType(spi);
        boolean success = true;
        switch (specific_type) {
            case XML_FILE_PROVIDER:
                xmlFileManagers.add((XMLFileManagerProvider) spi.getObject());
                break;
            case SERVICE:
                services.add((Service) spi.getObject());
                break;
            case ACTION:
                addHackActionCMD(spi.getAttribute("op"), spi.getAttribute("cmd"), spi.getAttribute("pid"), (RequestInterceptor) spi.getObject());
                break;
            case FUNCTION_DEF:
                addFunctionDef(spi);
                break;
            case LOCALE_FINDER:
                addLocaleFinder(spi);
                break;
            case OBJECT_TABLE_MAPPER:
                addObjectTableMapper(spi);
                break;
            default:
                success = false;
                break;
        }

        return success;
    }

    private void addObjectTableMapper(PluginSingleInjection spi) {
        tableMappers.add((ObjectTableMapper) spi.getObject());
    }

    public Set<ObjectTableMapper> getExtraObjectTableMappers() {
        // Read-only view that still reflects later mounts and demounts.
        return Collections.unmodifiableSet(tableMappers);
    }

    private enum SpecificType {
        XML_FILE_PROVIDER,
        SERVICE,
        ACTION,
        FUNCTION_DEF,
        LOCALE_FINDER,
        STANDARD, OBJECT_TABLE_MAPPER,;

        /**
         * Checks run in the order written and the first match wins. Each kind needs both the tag
         * name and the object type, except FUNCTION_DEF, which is chosen by tag name alone.
         */
        public static SpecificType determineType(PluginSingleInjection spi) {
            String name = spi.getName();
            Object main = spi.getObject();

            if ("XMLFileManagerProvider".equals(name) && main instanceof XMLFileManagerProvider) {
                return XML_FILE_PROVIDER;
            }

            if ("WebService".equals(name) && main instanceof Service) {
                return SERVICE;
            }
            if (isAction(name, main)) {
                return ACTION;
            }
            if (FunctionDefineProvider.MARK_STRING.equals(name)) {
                return FUNCTION_DEF;
            }
            if ("LocaleFinder".equals(name) && main instanceof LocaleFinder) {
                return LOCALE_FINDER;
            }
            if ("ObjectTableMapper".equals(name) && spi.getObject() instanceof ObjectTableMapper) {
                return OBJECT_TABLE_MAPPER;
            }
            return STANDARD;
        }

        private static boolean isAction(String name, Object main) {
            // An action is accepted under either of two tag names, but only if the object is a
            // RequestInterceptor.
            return main instanceof RequestInterceptor && (RequestInterceptor.MARK_STRING.equals(name) || SpecialLevel.ActionCMD.getTagName().equals(name));
        }
    }
}
