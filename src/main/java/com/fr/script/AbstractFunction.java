/*
 * Base for formula functions whose evalExpression either passes the unevaluated argument nodes to
 * run, when getType() equals HA, or first evaluates each node to a value. Both paths go through
 * tryRun, which wraps a FormulaException in UtilEvalError. A result that is the error-value or
 * error-name primitive is logged with a localized message and the function's text, then returned
 * unchanged.
 */
package com.fr.script;

import com.fr.common.annotations.Open;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.exception.FormulaException;
import com.fr.stable.script.Node;

/**
 * 辅助抽象函数类，包含方法run，实现类实现方法run
 */
@Open
public abstract class AbstractFunction extends CalculatorEmbeddedFunction {

    @Override
    public Object evalExpression(Node[] node) throws UtilEvalError {
        Object result = null;
        // Here run receives the Node array itself, so the subclass must evaluate nodes itself.
        if (this.getType() == HA) {
            result = this.tryRun(node);
        } else {
            Object[] innerParameterObjects = new Object[node.length];
            for (int i = 0; i < node.length; i++) {
                Node n = node[i];
                innerParameterObjects[i] = getCalculatorProvider().evalValue(n);
            }

            result = this.tryRun(innerParameterObjects);
        }
        // The check compares by identity, so only these exact primitive instances are logged.
        if(result == Primitive.ERROR_VALUE|| result == Primitive.ERROR_NAME) {
            log(InterProviderFactory.getProvider().getLocText("Fine-Core_Base_NS_Cell_Formula")+this.toString());
        }
        return result;
    }

    /**
     * @deprecated use {@link #getCalculatorProvider()} instead
     */
    @Deprecated
    @Override
    public Calculator getCalculator() {
        return (Calculator) getCalculatorProvider();
    }

    /**
     * 执行的方法
     *
     * @param args 参数
     * @return 结果
     * @throws FormulaException 计算错误
     */
    public abstract Object run(Object[] args) throws FormulaException;

    private Object tryRun(Object[] args) throws UtilEvalError {
        try {
            return this.run(args);
        } catch (FormulaException e) {
            // Wrapping lets callers handle only the UtilEvalError declared by evalExpression.
            throw new UtilEvalError(e);
        }
    }
}
