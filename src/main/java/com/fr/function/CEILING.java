/*
 * Formula function that forwards its argument array to one CEILINGFunc instance shared by all
 * calls and returns that result unchanged, reporting Function.MATH as its category.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.CEILINGFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 将数字以绝对值向上入到最接近的特定值的倍数
 */
@CBBFunc
public class CEILING extends AbstractFunction {
	private static final CEILINGFunc CEILINGFUNC = new CEILINGFunc();

	/**
	 * 函数运行逻辑
	 *
	 * @param args 参数
	 * @return 结果
	 */
	@Override
	public Object run(Object[] args) {
		return CEILINGFUNC.call(args);
	}

	/**
	 * 获取函数类型
	 *
	 * @return 类型
	 */
	@Override
	public Type getType() {
		return Function.MATH;
	}
}
