/*
 * Keeps one shared registry of dependency parsers, keyed by upper-cased function name. Ordinary
 * function calls and dataset function calls have separate maps. dependenceByExpression looks only
 * at an expression's conditional-expression node and picks the map from that node's kind. It then
 * delegates to the matching parser, and falls back to an empty parser when nothing matches.
 * Registering a second parser with the same name replaces the first. Concurrent maps let
 * registration and lookup run on different threads.
 */
package com.fr.data.impl.dependence;

import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.FunctionCall;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 根据公式判断控件依赖管理器模块
 */
public class FormulaReDependenceManage {

    /**
     * The fallback parser. It is always called with a null node, whenever there is no expression
     * or no registered parser matches.
     */
    private final static FormulaReDependenceParser EMPTY_PARSER = new EmptyReDependenceParser();

    private final Map<String, FormulaReDependenceParser> functionMap = new ConcurrentHashMap<String, FormulaReDependenceParser>();
    private final Map<String, FormulaReDependenceParser> datasetFunctionMap = new ConcurrentHashMap<String, FormulaReDependenceParser>();

    private static final FormulaReDependenceManage INSTANCE = new FormulaReDependenceManage();

    public static FormulaReDependenceManage getInstance() {
        return INSTANCE;
    }

    private FormulaReDependenceManage() {

    }

    /**
     * 函数表达式解析依赖对象
     *
     * @param parser 解析依赖对象
     */
    public void registerFunctionParser(FormulaReDependenceParser parser) {
        if (parser != null) {
            // Names are stored upper-cased, so a parser named value answers calls to Value or
            // VALUE. A null parser is ignored.
            functionMap.put(parser.name().toUpperCase(), parser);
        }
    }

    /**
     * 数据集函数表达式解析依赖对象
     */
    public void registerDatasetFunctionParser(FormulaReDependenceParser parser) {
        if (parser != null) {
            datasetFunctionMap.put(parser.name().toUpperCase(), parser);
        }
    }

    /**
     * 根据表达式中的函数找到对应的解析器并返回其依赖
     *
     * @param expression 表达式
     * @return 依赖
     */
    public String[] dependenceByExpression(Expression expression, CalculatorProvider provider) {

        if (expression == null) {
            return EMPTY_PARSER.dependence(provider, null);
        }
        // Only this top-level node is inspected. Function calls nested inside it are not searched
        // for their own parsers.
        Node formula = expression.getConditionalExpression();
        if (formula instanceof FunctionCall) {
            String funcCallName = ((FunctionCall) formula).getName();
            if (funcCallName != null) {
                FormulaReDependenceParser funcCallParser = functionMap.get(funcCallName.toUpperCase());
                if (funcCallParser != null) {
                    return funcCallParser.dependence(provider, formula);
                }
            }
        } else if (formula instanceof DatasetFunctionCall) {
            String datasetFnName = ((DatasetFunctionCall) formula).getFnName();
            if (datasetFnName != null) {
                // Dataset calls are looked up only in their own map. A name registered as an
                // ordinary function parser does not match here.
                FormulaReDependenceParser datasetParser = datasetFunctionMap.get(datasetFnName.toUpperCase());
                if (datasetParser != null) {
                    return datasetParser.dependence(provider, formula);
                }
            }
        }
        return EMPTY_PARSER.dependence(provider, null);
    }


}
