/*
 * Gives job keys value equality: two keys match when their getKey results are equal, so keys work
 * in hash-based collections; both methods are final.
 */
package com.fr.intelli.pretreatment;

import com.fr.stable.AssistUtils;

public abstract class AbstractPretreatmentJobKey implements PretreatmentJobKey {

    @Override
    public final boolean equals(Object o) {
        return o instanceof AbstractPretreatmentJobKey && AssistUtils.equals(getKey(), ((AbstractPretreatmentJobKey) o).getKey());
    }

    @Override
    public final int hashCode() {
        return AssistUtils.hashCode(getKey());
    }
}
