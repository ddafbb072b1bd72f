package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.ASINFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

/**
 * 返回反正弦
 */
@CBBFunc
public class ASIN extends AbstractFunction {

	/**
	 * Shared by all calls; run adds no argument checks, so out-of-range input is handled by the
	 * delegate.
	 */
	private static final ASINFunc ASINFUNC = new ASINFunc();

	/**
	 * 函数运行逻辑
	 *
	 * @param args 参数
	 * @return 结果
	 */
	public Object run(Object[] args) {
		return ASINFUNC.call(args);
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
