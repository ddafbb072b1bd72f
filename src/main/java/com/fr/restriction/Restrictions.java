package com.fr.restriction;

import com.fr.restriction.dimension.Dimension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The restriction dealers by scene. A scene with none registered is not restricted.
 */
public class Restrictions {

    private static final RestrictionDealer NONE = new RestrictionDealer() {
        @Override
        public Dimension create(int metric) {
            return new Dimension(metric);
        }

        @Override
        public void check(Dimension dimension) {
        }
    };

    private static final Map<Enum<?>, RestrictionDealer> DEALERS = new ConcurrentHashMap<Enum<?>, RestrictionDealer>();

    private Restrictions() {
    }

    public static RestrictionDealer getRestriction(Enum<?> scene) {
        RestrictionDealer dealer = DEALERS.get(scene);
        return dealer == null ? NONE : dealer;
    }

    public static void register(Enum<?> scene, RestrictionDealer dealer) {
        DEALERS.put(scene, dealer);
    }
}
