package com.fr.stable.fun;

import com.fr.stable.ParameterProvider;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.CalculatorProvider;

/**
 * Takes part in building the SQL of a data set: it sees the parameter values before they are put
 * into the SQL template, and the SQL made of them.
 */
public interface TableDataProvider extends Mutable {

    String MARK_STRING = "TableDataProvider";

    /**
     * May check or change the parameters' values; throws to refuse them.
     */
    void processParametersBeforeAnalyzeSQL(ParameterProvider[] parameters, CalculatorProvider calculator);

    /**
     * @return the SQL to run instead, or null or "" to keep it
     */
    String processTableDataSQL(ParameterProvider[] parameters, String sql, CalculatorProvider calculator);
}
