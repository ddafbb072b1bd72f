/*
 * Collects the names a formula, comparison or parameter list depends on, as string arrays. Formula
 * text is parsed to find cell references, which are turned into strings, and parameter names are
 * appended after them. Parse errors are logged, and the method returns whatever was collected up
 * to that point.
 */
package com.fr.base;

import com.fr.data.core.Compare;
import com.fr.data.impl.dependence.FormulaReDependenceManage;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.Expression;
import antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 创建依赖公式
 */
public class BaseScriptUtils {

	/**
	 * 比较条件的值所依赖的项：公式的依赖或参数名
	 */
	public static String[] getDependenceByCompare(Compare compare) {
		Object v = compare.getValue();
		if (v instanceof FormulaProvider) {
			// A formula value gives its cell and parameter references, a parameter value gives its
			// own name, and any other value gives an empty array.
			return getDependenceByFormula(((FormulaProvider) v).getContent());
		} else if (v instanceof ParameterProvider) {
			return new String[]{((ParameterProvider) v).getName()};
		}
		return new String[0];
	}

	/**
	 * 依赖的数据列.
	 */
	public static String[] getDependenceByFormula(String formulaContent) {
		List<String> list = new ArrayList<String>();
		try {
			// Cell references come first in the result, followed by parameter names, for example
			// cells then "p1".
			ColumnRow[] crlist = CalculatorUtils.relatedColumnRowArray(formulaContent);

			for (int i = 0; i < crlist.length; i++) {
				list.add(crlist[i].toString());
			}
			// 参数的引用也加进去
			list.addAll(Arrays.asList(Calculator.relatedParameters(formulaContent)));
		} catch (ANTLRException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 公式表达式的相关依赖.
	 */
	public static String[] getReDependenceByFormula(String formulaContent, CalculatorProvider cal) {
		List<String> list = new ArrayList<String>();
		try {
			// A null expression adds nothing, so the result is empty; otherwise the dependency
			// manager works out the names from the parsed expression.
			Expression exp = cal.parse(formulaContent);
			if (exp != null) {
				String[] rows = FormulaReDependenceManage.getInstance().dependenceByExpression(exp, cal);
				list.addAll(Arrays.asList(rows));
			}
		} catch (ANTLRException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 获取依赖项的值
	 * @param parameters 参数
	 * @return 依赖参数名字符串
	 */
	public static String[] getDependenceByParameter(Parameter[] parameters) {
		List<String> list = new ArrayList<String>();
		// Names are returned in array order, and duplicates are kept.
		for (int i = 0; i < parameters.length; i++) {
			list.add(parameters[i].getName());
		}
		return list.toArray(new String[list.size()]);
	}
}
