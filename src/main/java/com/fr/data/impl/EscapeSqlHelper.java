/*
 * Screens report parameter values for SQL injection. Forbidden words and special characters are
 * kept as regex strings, and each group is compiled into a Pattern set that is rebuilt whenever
 * its strings change. Before SQL analysis, every parameter is walked. A String, FArray or
 * Collection value whose strings match a forbidden word raises a localized RuntimeException. When
 * escaping is enabled, each special-character match is deleted and the result is checked again.
 * The public setters send each change to every member cluster node through an RPC proxy that is
 * retargeted per node; otherwise they update the local singleton.
 */
package com.fr.data.impl;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;
import com.fr.general.FArray;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractTableDataProvider;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class EscapeSqlHelper extends AbstractTableDataProvider implements EscapeSqlHelperProvider {

    /**
     * The only instance, since the constructor is private; ClusterProxy also builds its RPC proxy
     * around this object.
     */
    private static final EscapeSqlHelper INSTANCE = new EscapeSqlHelper();
    /**
     * Cluster ticket returned by getClusterTicket; its proxy field decides whether the public
     * setters broadcast or act locally.
     */
    private static final ClusterProxy PROXY = new ClusterProxy();

    /**
     * The selected strings are the source of truth, and the Pattern sets are always recompiled
     * from them as a whole. Linked sets drop duplicates and keep insertion order, which is also
     * the order in which the patterns are applied.
     */
    private Set<String> selectedForbidWordSet = new LinkedHashSet<String>();
    private Set<Pattern> forbidWordPatternSet = new LinkedHashSet<Pattern>();
    private Set<String> selectedSpecialCharSet = new LinkedHashSet<String>();
    private Set<Pattern> specialCharPatternSet = new LinkedHashSet<Pattern>();
    /**
     * Both checks start disabled, so no value is checked or altered until a setter turns them on.
     */
    private boolean useForbidWord = false;
    private boolean useEscapeSpecialChar = false;

    private EscapeSqlHelper() {
    }

    public static EscapeSqlHelper getInstance() {
        return INSTANCE;
    }

    public static ClusterTicket getClusterTicket() {
        return PROXY;
    }

    /**
     * Replaces the whole word list; every entry must be a valid regex, or compileForbidWord throws
     * PatternSyntaxException.
     */
    @Override
    public void saveSelectedForbidWord(String[] forbidWords) {
        selectedForbidWordSet.clear();
        Collections.addAll(selectedForbidWordSet, forbidWords);
        compileForbidWord(selectedForbidWordSet);
    }

    @Override
    public void saveNewSelectedForbidWord(String forbidWord) {
        // The compiled result is discarded: compiling first makes an invalid regex throw before
        // the set is changed.
        Pattern.compile(forbidWord);
        selectedForbidWordSet.add(forbidWord);
        compileForbidWord(selectedForbidWordSet);
    }

    @Override
    public void saveSelectedSpecialChar(String[] specChars) {
        selectedSpecialCharSet.clear();
        Collections.addAll(selectedSpecialCharSet, specChars);
        compileSpecialChar(selectedSpecialCharSet);
    }

    @Override
    public void saveNewSelectedSpecialChar(String specChar) {
        // Validates the regex before it enters the set, as saveNewSelectedForbidWord does.
        Pattern.compile(specChar);
        selectedSpecialCharSet.add(specChar);
        compileSpecialChar(selectedSpecialCharSet);
    }

    /**
     * Words not in the set are ignored; the remaining words are recompiled.
     */
    @Override
    public void saveDelSelectedForbidWord(String[] forbidWords) {
        for (String w : forbidWords) {
            selectedForbidWordSet.remove(w);
        }
        compileForbidWord(selectedForbidWordSet);
    }

    @Override
    public void saveDelSelectedSpecialChar(String[] specChars) {
        for (String w : specChars) {
            selectedSpecialCharSet.remove(w);
        }
        compileSpecialChar(selectedSpecialCharSet);
    }

    /**
     * Only flips the flag; the compiled patterns are kept, so enabling the check again restores
     * the previous list.
     */
    @Override
    public void saveForbidWordConfig(boolean useForbidWord) {
        this.useForbidWord = useForbidWord;
    }

    @Override
    public void saveEscapeSpecialCharConfig(boolean escapeSpecialChar) {
        this.useEscapeSpecialChar = escapeSpecialChar;
    }

    /**
     * 提供给作者的接口
     * 设置禁止词
     * @param forbidWords 禁止词
     */
    public void setSelectedForbidWord(String[] forbidWords) {
        // PROXY.proxy is null before the node joins a cluster and after it leaves, and then the
        // local instance is updated directly. Otherwise each member node gets the call in turn.
        // The switcher target must be set right before each proxy call, because it decides which
        // node runs the call.
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode clusterNode : getClusterNodes()) {
                PROXY.switcher.setTarget(clusterNode.getID());
                PROXY.proxy.saveSelectedForbidWord(forbidWords);
            }
        } else {
            INSTANCE.saveSelectedForbidWord(forbidWords);
        }
    }

    /**
     * 提供给作者的接口
     * 添加禁止词
     * @param forbidWord 预定义禁止词里面没有的词要添加
     */
    public void addSelectedForbidWord(String forbidWord) {
        // Same broadcast as setSelectedForbidWord; each node validates and appends the word
        // itself.
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode clusterNode : getClusterNodes()) {
                PROXY.switcher.setTarget(clusterNode.getID());
                PROXY.proxy.saveNewSelectedForbidWord(forbidWord);
            }
        } else {
            INSTANCE.saveNewSelectedForbidWord(forbidWord);
        }
    }

    /**
     * 提供给作者的接口
     * 设置要过滤的特殊字符
     * @param specChars 特殊字符
     */
    public void setSelectedSpecialChar(String[] specChars) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode clusterNode : getClusterNodes()) {
                PROXY.switcher.setTarget(clusterNode.getID());
                PROXY.proxy.saveSelectedSpecialChar(specChars);
            }
        } else {
            INSTANCE.saveSelectedSpecialChar(specChars);
        }
    }

    /**
     * 提供给作者的接口
     * @param specChar 预定义特殊字符里面没有的词要添加
     */
    public void addSelectedSpecialChar(String specChar) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode clusterNode : getClusterNodes()) {
                PROXY.switcher.setTarget(clusterNode.getID());
                PROXY.proxy.saveNewSelectedSpecialChar(specChar);
            }
        } else {
            INSTANCE.saveNewSelectedSpecialChar(specChar);
        }
    }

    /**
     * Removes the given words on every member node, or locally outside a cluster.
     */
    public void delSelectedForbidWord(String[] forbidWords) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode clusterNode : getClusterNodes()) {
                PROXY.switcher.setTarget(clusterNode.getID());
                PROXY.proxy.saveDelSelectedForbidWord(forbidWords);
            }
        } else {
            INSTANCE.saveDelSelectedForbidWord(forbidWords);
        }
    }

    public void delSelectedSpecialChar(String[] specChars) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode clusterNode : getClusterNodes()) {
                PROXY.switcher.setTarget(clusterNode.getID());
                PROXY.proxy.saveDelSelectedSpecialChar(specChars);
            }
        } else {
            INSTANCE.saveDelSelectedSpecialChar(specChars);
        }
    }

    /**
     * 提供给作者的接口
     * 设置是否使用禁止词
     * @param useForbidWord 使用禁止词过滤SQL
     */
    public void setUseForbidWord(boolean useForbidWord) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode clusterNode : getClusterNodes()) {
                PROXY.switcher.setTarget(clusterNode.getID());
                PROXY.proxy.saveForbidWordConfig(useForbidWord);
            }
        } else {
            INSTANCE.saveForbidWordConfig(useForbidWord);
        }
    }

    /**
     * 提供给作者的接口
     * 设置是否使用过滤特殊字符
     * @param useEscapeSpecialChar 对参数的特殊字符进行过滤
     */
    public void setUseEscapeSpecialChar(boolean useEscapeSpecialChar) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode clusterNode : getClusterNodes()) {
                PROXY.switcher.setTarget(clusterNode.getID());
                PROXY.proxy.saveEscapeSpecialCharConfig(useEscapeSpecialChar);
            }
        } else {
            INSTANCE.saveEscapeSpecialCharConfig(useEscapeSpecialChar);
        }
    }

    /**
     * 判断是否包含禁止词
     * @param sql 原SQL
     *
     * @return 包含返回true
     */
    public boolean hasForbidWord(String sql) {
        // find() matches anywhere in the text, so a word pattern such as drop also hits dropTable;
        // the first matching pattern ends the scan.
        if (!useForbidWord) {
            return false;
        }
        // 遍历禁止词
        for (Pattern pattern : forbidWordPatternSet) {
            if (pattern.matcher(sql).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有要过滤的特殊字符需要过滤
     * @param param 参数值
     *
     * @return 有返回true
     */
    public boolean hasSpecialChar(String param) {
        // Reports only whether some special-character pattern occurs; the value is not changed.
        if (!useEscapeSpecialChar) {
            return false;
        }

        // 遍历
        for (Pattern pattern : specialCharPatternSet) {
            if (pattern.matcher(param).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter shadows the field name; the old patterns are cleared, then every selected
     * string is compiled again.
     */
    private void compileForbidWord(Iterable<String> selectedForbidWordSet) {
        forbidWordPatternSet.clear();
        for (String forbidWord : selectedForbidWordSet) {
            Pattern pattern = Pattern.compile(forbidWord);
            forbidWordPatternSet.add(pattern);
        }
    }

    private void compileSpecialChar(Iterable<String> selectedForbidWordSet) {
        specialCharPatternSet.clear();
        for (String specialChar : selectedForbidWordSet) {
            Pattern pattern = Pattern.compile(specialChar);
            specialCharPatternSet.add(pattern);
        }
    }

    /**
     * Escapes the value, and refuses it when the removal of special characters joins a forbidden word.
     */
    private String escapeWithoutForbidWord(String param) {
        // Escaping runs first so that text joined by the removal is also seen. With forbidden word
        // drop and special character ', the value dr'op becomes drop and is refused.
        String out = escapeSpecialChar(param);
        if (useForbidWord && hasForbidWord(out)) {
            throw new RuntimeException(InterProviderFactory.getProvider().getLocText("Fine-Core_Error_PSqlInj_Forbid_Word_Error"));
        }
        return out;
    }

    /**
     * Deletes every match of each pattern in insertion order, each pass working on the previous
     * result; the enable flag is left to callers. With patterns ' then --, the value a'-'-b
     * becomes a--b and then ab.
     */
    private String escapeSpecialChar(String param) {
        String out = param;
        for (Pattern pattern : specialCharPatternSet) {
            out = pattern.matcher(out).replaceAll("");
        }
        return out;
    }

    /**
     * @param sqlProviders 业务类 -- 用于匹配参数（Parameter）
     */
    private void processEscape(ParameterProvider[] sqlProviders) {
        //  1. 禁止词过滤处理
        //  2. 隐藏特殊字符过滤
        for (ParameterProvider parameterProvider : sqlProviders) {
            // Values of other types, such as numbers or null, pass through unchanged.
            Object value = parameterProvider.getValue();
            if (value instanceof String) {
                String sql = (String) value;
                // The raw value is checked before escaping, so a forbidden word that itself
                // contains special characters is still caught.
                if (useForbidWord && hasForbidWord(sql)) {
                    throw new RuntimeException(InterProviderFactory.getProvider().getLocText("Fine-Core_Error_PSqlInj_Forbid_Word_Error"));
                }

                if (useEscapeSpecialChar) {
                    // The escaped text replaces the parameter value, so later SQL building sees
                    // only the cleaned string.
                    String dealedSql = escapeWithoutForbidWord(sql);
                    parameterProvider.setValue(dealedSql);
                }
            } else if (value instanceof FArray) {
                FArray array = (FArray) value;
                // 先进行禁止词的判断
                for (Object obj : array) {
                    // Every string element is checked before any escaping, so one forbidden
                    // element rejects the whole array while the parameter is still untouched.
                    if (obj instanceof String && useForbidWord && hasForbidWord((String)obj)) {
                        throw new RuntimeException(InterProviderFactory.getProvider().getLocText("Fine-Core_Error_PSqlInj_Forbid_Word_Error"));
                    }
                }

                if (useEscapeSpecialChar) {
                    // 对于FArray，如果使用了特殊字符的过滤，那么进一步做过滤。
                    FArray result = new FArray();
                    for (Object obj : array) {
                        if (obj instanceof String) {
                            result.add(escapeWithoutForbidWord((String) obj));
                        } else {
                            result.add(obj);
                        }
                    }
                    parameterProvider.setValue(result);
                }
            } else if (value instanceof Collection) {
                // 对于集合中的每个数据进行特殊字符过滤判断。
                Collection collection = (Collection) value;
                for (Object obj : collection) {
                    if (obj instanceof String) {
                        if (useForbidWord && hasForbidWord((String)obj)) {
                            throw new RuntimeException(InterProviderFactory.getProvider().getLocText("Fine-Core_Error_PSqlInj_Forbid_Word_Error"));
                        }
                    }
                }
                // Special characters are removed as from an FArray, not refused as forbidden words.
                if (useEscapeSpecialChar) {
                    // The replacement is always an ArrayList, so a Set value becomes a List, and
                    // elements that become equal after escaping are both kept.
                    List<Object> result = new ArrayList<Object>();
                    for (Object obj : collection) {
                        result.add(obj instanceof String ? escapeWithoutForbidWord((String) obj) : obj);
                    }
                    parameterProvider.setValue(result);
                }
            }
        }
    }

    /**
     * 提供给外部接口
     * @param sqlProviders 参数
     * @return  含特殊字符的参数名字
     */
    public Set<String> getSpecialCharParam(ParameterProvider[] sqlProviders) {
        // Only reports names and never changes values. A parameter is listed when escaping would
        // alter its String value or any String element of its FArray. The result is empty when
        // escaping is disabled, and the HashSet holds each name once, in no set order.
        Set<String> set = new HashSet<String>();
        for (ParameterProvider parameterProvider : sqlProviders) {
            Object value = parameterProvider.getValue();
            if (value instanceof String) {
                String sql = (String) value;
                if (useEscapeSpecialChar) {
                    // 该参数是否经过过滤操作了，如果经过了，记录参数名。
                    String dealedSql = escapeSpecialChar(sql);
                    if (!StringUtils.equals(sql, dealedSql)) {
                        set.add(parameterProvider.getName());
                    }
                }
            } else if (value instanceof FArray) {
                FArray array = (FArray) value;
                if (useEscapeSpecialChar) {
                    for (Object obj : array) {
                        if (obj instanceof String) {
                            String sql = (String) obj;
                            // 该参数是否经过过滤操作了，如果经过了，记录参数名。
                            String dealedSql = escapeSpecialChar(sql);
                            if (!StringUtils.equals(sql, dealedSql)) {
                                set.add(parameterProvider.getName());
                            }
                        }
                    }
                }
            }
        }
        return set;
    }

    private List<ClusterNode> getClusterNodes() {
        // Only nodes in the Member state receive broadcasts.
        return ClusterBridge.getView().listNodes(value -> value.getState() == ClusterNodeState.Member);
    }

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * Checks and escapes the parameters in place before the SQL is analysed; a forbidden word
     * aborts with the exception from processEscape.
     */
    @Override
    public void processParametersBeforeAnalyzeSQL(ParameterProvider[] sqlProviders, CalculatorProvider calculator) {
        processEscape(sqlProviders);
    }

    @Override
    public String processTableDataSQL(ParameterProvider[] sqlProviders, String sql, CalculatorProvider calculator) {
        // 不在此进行过滤判断
        return sql;
    }

    /**
     * Connects the singleton to the cluster. approach builds an RPC proxy for INSTANCE whose
     * invoke strategy is the shared switcher, so each call goes to the node last set as target.
     * onLeft clears the proxy, so the setters fall back to local updates.
     */
    private static class ClusterProxy extends ClusterTicketAdaptor {
        /**
         * Volatile so a thread running a setter sees the proxy set or cleared by the cluster
         * callbacks.
         */
        private volatile EscapeSqlHelperProvider proxy = null;
        private final RPCTargetSwitcher switcher = new RPCTargetSwitcher();

        @Override
        public void approach(ClusterToolKit toolKit) {
            proxy = (EscapeSqlHelperProvider) toolKit.getRPCProxyFactory().newBuilder(INSTANCE)
                    .setCustomInvokeStrategy(switcher)
                    .build();
        }

        @Override
        public void onLeft() {
            proxy = null;
        }
    }
}
