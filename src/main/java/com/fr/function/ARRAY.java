/*
 * Cell-aware formula function, built on AbstractCellFunction, that hands its arguments to a shared
 * ARRAYFunc, returns that result untouched and reports Function.ARRAY.
 */
package com.fr.function;

import com.fr.cbb.func.CBBFunc;
import com.fr.cbb.func.impl.array.ARRAYFunc;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.script.Function;

/**
 * 将一个单元格或区域转成一个数组.会根据单元格或区域运行时的block大小扩展
 */
@CBBFunc
public class ARRAY extends AbstractCellFunction {
	private static final ARRAYFunc ARRAYFUNC = new ARRAYFunc();

	@Override
	public Object run(Object[] args) {
		return ARRAYFUNC.call(args);
	}

	@Override
	public Type getType() {
		return Function.ARRAY;
	}

}
