/*
 * Implements the shared parts of TableDataBuildProvider: level 1, the interface's mark string,
 * name matching against getAttrClass, and reflective creation from getBuildClass. Subclasses only
 * need to return the two classes.
 */
package com.fr.stable.fun.impl;

import com.fr.base.TableData;
import com.fr.stable.fun.TableDataBuildProvider;
import com.fr.stable.fun.mark.API;

import org.jetbrains.annotations.Nullable;

@API(
        level = 1
)
public abstract class AbstractTableDataBuildProvider<T extends TableData> implements TableDataBuildProvider<T> {
    public AbstractTableDataBuildProvider() {
    }

    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }

    public String mark4Provider() {
        return MARK_STRING;
    }

    /**
     * Compares the fully qualified name, so an attribute class com.x.Foo matches "com.x.Foo" but
     * not "Foo"; a null attribute class matches nothing.
     */
    public boolean matchPattern(String attrEntryClass) {
        Class attr = this.getAttrClass();
        if (attr != null) {
            return attr.getName().equals(attrEntryClass);
        } else {
            return false;
        }
    }

    @Nullable
    public T newInstance() throws Exception {
        Class build = this.getBuildClass();
        return build != null ? (T) build.newInstance() : null;
    }
}
