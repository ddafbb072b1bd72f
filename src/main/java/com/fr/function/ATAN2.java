package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.ATAN2Func;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 返回反正切的弧度
 */
@CBBFunc
public class ATAN2 extends AbstractFunction {

	/**
	 * Argument order and zero handling are decided by the delegate; run only forwards the argument
	 * array.
	 */
	private static final ATAN2Func ATAN2FUNC = new ATAN2Func();

	/**
	 * 函数运行逻辑
	 *
	 * @param args 参数
	 * @return 结果
	 */
	public Object run(Object[] args) {
		return ATAN2FUNC.call(args);
	}

	/**
	 * 获取函数类型
	 *
	 * @return 类型
	 */
	public Type getType() {
		return Function.MATH;
	}
}
