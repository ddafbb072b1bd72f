package com.fr.stable.db.option;

import com.fr.stable.db.cache.RegionFactoryProvider;
import com.fr.stable.db.extra.interceptor.DBInterceptor;
import com.fr.stable.db.extra.interceptor.DBInterceptorUtil;

/**
 * What the creation hooks decide for a session factory: its interceptor and its cache.
 */
public class DBCreationOption {

    private DBInterceptor interceptor;
    private RegionFactoryProvider regionFactoryProvider;

    public DBInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(DBInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Runs the given interceptor after those added before it.
     */
    public void addInterceptor(DBInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        this.interceptor = this.interceptor == null ? interceptor : DBInterceptorUtil.combine(this.interceptor, interceptor);
    }

    public RegionFactoryProvider getRegionFactoryProvider() {
        return regionFactoryProvider;
    }

    public void setRegionFactoryProvider(RegionFactoryProvider regionFactoryProvider) {
        this.regionFactoryProvider = regionFactoryProvider;
    }
}
