package com.fr.stable.db.extra.interceptor.impl;

/**
 * Added for Oracle 9i dialects. It changes nothing in this build: the 9i driver's limit on
 * binding long strings to CLOB columns is a driver setting, not something an interceptor can
 * rewrite.
 */
public class ClobLengthFixForOracle9iInterceptor extends EmptyDBInterceptor {

    public static final ClobLengthFixForOracle9iInterceptor INSTANCE = new ClobLengthFixForOracle9iInterceptor();

    private ClobLengthFixForOracle9iInterceptor() {
    }
}
