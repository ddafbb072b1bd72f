package com.fr.stable.fun.impl;

import com.fr.stable.fun.TableDataProvider;

/**
 * Base of the providers that take part in building data set SQL.
 */
public abstract class AbstractTableDataProvider extends AbstractProvider implements TableDataProvider {

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
