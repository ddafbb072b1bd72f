package com.fr.cbb.func.impl.math;

import com.fr.cbb.func.impl.FuncUtils;

/**
 * DEGREES(angle): converts radians to degrees.
 */
public class DEGREESFunc {

    public Object call(Object[] args) {
        return FuncUtils.unary(args, Math::toDegrees);
    }
}
