package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.math.ATANFunc;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

    /**
    * 返回反正切的弧度。
    */
@CBBFunc
public class ATAN extends AbstractFunction {

	/**
	 * One instance for every call; the argument array is forwarded as given and the delegate
	 * returns the result.
	 */
	private static final ATANFunc ATANFUNC = new ATANFunc();

	/**
	 * 函数运行逻辑
	 *
	 * @param args 参数
	 * @return 结果
	 */
	public Object run(Object[] args) {
		return ATANFUNC.call(args);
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
