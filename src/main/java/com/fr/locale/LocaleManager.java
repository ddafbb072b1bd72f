package com.fr.locale;

import java.util.List;
import java.util.Locale;

/**
 * The ordered set of bundle base names texts are looked up in.
 */
public interface LocaleManager {

    /**
     * A bundle answering each key from the resources of this manager, for one locale.
     */
    LocaleBundle getLocalBundle(Locale locale);

    void addResource(String name);

    void removeResource(String name);

    /**
     * Resources in the order they were added.
     */
    List<LocaleFiles> getList();

    /**
     * Resources latest first, the order in which keys are looked up.
     */
    List<LocaleFiles> getReverseList();

    /**
     * Removes all resources.
     */
    void clear();
}
