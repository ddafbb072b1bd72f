package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * Base of the length units built from a float value (such as PT). The value is first multiplied by
 * 100, so two decimals survive, then by the unit's own FU scale.
 */
public abstract class LEN_UNIT extends UNIT {

    private static final long serialVersionUID = 1L;

    private static final BigDecimal SCALE = BigDecimal.valueOf(100);

    protected LEN_UNIT(float value) {
        super(value);
    }

    protected LEN_UNIT(long fu) {
        super(fu);
    }

    /**
     * Called from the UNIT constructor before this object is initialised, so it reads only a
     * static constant.
     */
    protected BigDecimal getScaleNumber() {
        return SCALE;
    }
}
