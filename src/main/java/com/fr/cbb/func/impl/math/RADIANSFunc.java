package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * RADIANS(angle): converts degrees to radians.
 */
public class RADIANSFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::toRadians);
    }
}
