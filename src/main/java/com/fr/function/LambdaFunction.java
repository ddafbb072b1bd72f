/*
 * Base for functions that take exactly two argument nodes, where only the first is evaluated as
 * data and the rest are handed to subclasses unevaluated. evalExpression returns an error value
 * for any other count and Primitive.NULL when the first node is null, then gives run an FArray:
 * the evaluated result itself when it already is one, otherwise a new one-element array holding
 * it.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

public abstract class LambdaFunction extends CalculatorEmbeddedFunction {

    @Override
    public Object evalExpression(Node[] node) throws UtilEvalError {

        // 定义一个nodes.length=2的计算
        if (node.length != 2) {
            return Primitive.ERROR_VALUE;
        }
        Node first;
        if ((first = node[0]) == null) {
            return Primitive.NULL;
        }

        Object values;
        CalculatorProvider provider = getCalculatorProvider();
        values = provider.evalValue(first);

        FArray furr = new FArray();
        if (!(values instanceof FArray)) {
            furr.add(values);
        } else {
            furr = (FArray) values;
        }
        // Given the length check above, this slice always holds just node[1].
        Node[] nodes = ArrayUtils.subarray(node, 1, node.length);

        return run(furr, nodes);
    }

    /**
     * 运行函数逻辑
     *
     * @param datas 数据转后的FArray的lambda处理结果
     * @param nodes node[1]~node[: ] ->Lambda参数
     * @return 结果
     */
    public abstract Object run(FArray datas, Node[] nodes);

    @Deprecated
    public Calculator getCalculator() {
        return (Calculator)getCalculatorProvider();
    }

}
