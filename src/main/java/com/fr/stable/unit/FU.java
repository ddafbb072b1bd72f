/*
 * Lengths held directly in FU, the unit every UNIT stores internally. getInstance and valueOfPix
 * both resolve through getCache. getCache returns shared constants for the two defaults and for
 * zero, and otherwise keeps one instance per length in a concurrent map.
 */
package com.fr.stable.unit;

import com.fr.stable.collections.concurrent.map.LongConcurrentHashMap;
import com.fr.stable.collections.concurrent.map.LongMap;

import java.math.BigDecimal;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FU, Finereport Unit,通用长度单位
 */
public class FU extends UNIT {

    public static final long DEFAULT_WIDTH = 2743200L;
    public static final long DEFAULT_HEIGHT = 723900L;

    public static final FU DEFAULT_WIDTH_FU = new FU(DEFAULT_WIDTH);
    public static final FU DEFAULT_HEIGHT_FU = new FU(DEFAULT_HEIGHT);

    public long getLen(){
        return toFU();
    }

    public static FU getInstance(long fu){
        return getCache(fu);
    }

    public static FU valueOfPix(int pix, int dpi) {
        // This is the inverse of UNIT.toPixI. For example, valueOfPix(72, 96) gives 72*3657600/96
        // = 2743200, which is DEFAULT_WIDTH, so the static instance is returned. A dpi of 0 throws
        // ArithmeticException.
        return getCache(pix * 3657600L / dpi);
    }

    // 按长度缓存已创建的FU对象
    private static LongMap<FU> cache = new LongConcurrentHashMap<FU>(16);
    private static ReentrantLock lock = new ReentrantLock();

    private static FU getCache(long fu){
        // 常用的直接返回静态对象
        if(fu == DEFAULT_WIDTH){
            return DEFAULT_WIDTH_FU;
        }
        if(fu == DEFAULT_HEIGHT){
            return DEFAULT_HEIGHT_FU;
        }
        if(fu == 0){
            return ZERO;
        }
        FU u = cache.get(fu);
        if(u == null){
            lock.lock();
            // Checked again under the lock so that racing threads don't each store an instance.
            u = cache.get(fu);
            if(u == null){
                u = new FU(fu);
                cache.put(fu, u);
            }
            lock.unlock();
        }
        return u;
    }


    protected FU(long fu) {
        super(fu);
    }

    public boolean equals(Object obj) {
        // A PT of equal length is not equal to an FU.
        return obj instanceof FU && super.equals(obj);
    }

    protected long getMoreFUScale() {
        throw new UnsupportedOperationException();
    }

    protected BigDecimal getScaleNumber() {
        throw new UnsupportedOperationException();
    }
}
