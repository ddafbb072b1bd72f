/*
 * Evaluates its arguments left to right and returns true at the first true one, without evaluating
 * the rest. An array argument counts as true when any element equals Boolean.TRUE, non-Boolean
 * scalars are ignored, and with no calculator the result is false.
 */
package com.fr.function;

import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.ArrayProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

public class OR extends CalculatorEmbeddedFunction{

	@Override
	public Object evalExpression(Node[] node) throws UtilEvalError {
		boolean ret = false;
		CalculatorProvider calculator = this.getCalculatorProvider();
		if (calculator == null) {
			return ret;
		} else {
			//遇到第一个结果为TRUE的值即返回
			for(Node n : node){
				Object flag = calculator.evalValue(n);
				if(flag instanceof ArrayProvider){
					for(int i = 0; !ret && i < ((ArrayProvider) flag).length(); i++){
						ret = Boolean.TRUE.equals(((ArrayProvider) flag).elementAt(i));
					}
				} else if(flag instanceof Boolean){
					ret = (boolean)flag;
				}
				if(ret){
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public Function.Type getType() {
		return LOGIC;
	}
}
