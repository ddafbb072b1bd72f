package com.fr.io.base.layer;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers put over the repository in service: the resource architecture, the resource cache
 * and the cluster file sync. Each has a power of two, so a set of them is one int.
 */
public enum Component {
    ARCH(1),
    CACHE(2),
    FSYNC(4);

    private final int power;

    Component(int power) {
        this.power = power;
    }

    public int power() {
        return power;
    }

    /**
     * The components whose power is in the mask.
     */
    public static Component[] parse(int mod) {
        List<Component> components = new ArrayList<Component>();
        for (Component component : values()) {
            if ((mod & component.power) != 0) {
                components.add(component);
            }
        }
        return components.toArray(new Component[0]);
    }
}
