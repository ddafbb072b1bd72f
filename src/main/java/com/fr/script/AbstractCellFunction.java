/*
 * Base for formula functions that receive already computed arguments. evalExpression evaluates
 * each argument node with the calculator provider, turns each result into a plain value through
 * the context's value converter, and passes the array, in node order, to the subclass's run. The
 * deprecated name getters return empty strings.
 */
package com.fr.script;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.Node;

/**
 * 先计算各参数节点并转换为值，再交给子类处理的函数基类
 */
public abstract class AbstractCellFunction extends CalculatorEmbeddedFunction {

    @Override
    public Object evalExpression(final Node[] node) throws UtilEvalError {

        // An empty node array gives run an empty array.
        Object[] innerParameterObjects = new Object[node.length];
        for (int i = 0; i < node.length; i++) {
            Node n = node[i];
            Object p = getCalculatorProvider().eval(n);
            // Converting after eval hands run values rather than raw evaluation results.
            innerParameterObjects[i] = CalculatorProviderContext.getValueConverter().result2Value(p);
        }

        return run(innerParameterObjects);
    }

    /**
     * @deprecated use {@link #getCalculatorProvider()} instead
     */
    @Deprecated
    @Override
    public Calculator getCalculator() {
        // The cast throws ClassCastException if the provider is not a Calculator.
        return (Calculator) getCalculatorProvider();
    }

    /**
     * 剩下的子类自己实现具体的获得单元格数据的过程
     *
     * @param args 参数
     * @return 计算结果
     */
    public abstract Object run(Object[] args);

    /**
     * 获取函数的中文名称
     *
     * @return 函数中文名称
     * @deprecated 不用管的接口
     */
    @Override
    @Deprecated
    public String getCN() {
        return "";
    }

    /**
     * 获取函数的英文名称
     *
     * @return 函数英文名称
     * @deprecated 不用管的接口
     */
    @Override
    @Deprecated
    public String getEN() {
        return "";
    }
}
