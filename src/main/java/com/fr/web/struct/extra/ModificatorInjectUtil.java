package com.fr.web.struct.extra;

import com.fr.stable.AssistUtils;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Filter;

/**
 * Marks the atoms that plugins add with the plugin they come from.
 */
public class ModificatorInjectUtil {

    private ModificatorInjectUtil() {
    }

    /**
     * The atom as added by the plugin: it shows when the atom does, and wrappers of equal atoms
     * from the same plugin are equal, so that the one built on removal finds the one registered.
     */
    public static Atom wrapAtom(Atom atom, String pluginId) {
        return new PluginAtom(atom, pluginId);
    }

    private static final class PluginAtom implements Atom {

        private final Atom atom;
        private final String pluginId;

        PluginAtom(Atom atom, String pluginId) {
            this.atom = atom;
            this.pluginId = pluginId;
        }

        @Override
        public Filter filter() {
            return atom.filter();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof PluginAtom
                    && AssistUtils.equals(atom, ((PluginAtom) obj).atom)
                    && AssistUtils.equals(pluginId, ((PluginAtom) obj).pluginId);
        }

        @Override
        public int hashCode() {
            return AssistUtils.hashCode(atom, pluginId);
        }
    }
}
