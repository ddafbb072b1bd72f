package com.fr.locale.impl;

import com.fr.locale.LocaleBundle;
import com.fr.locale.LocaleFiles;
import com.fr.locale.LocaleManager;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps resources by base name in the order they were added; a name added twice is kept once, at
 * its first place. Lookups see a snapshot, so resources may change while texts are read.
 */
public class FineLocaleManager implements LocaleManager {

    private final Map<String, LocaleFiles> files = new LinkedHashMap<>();

    private final ConcurrentMap<Locale, LocaleBundle> bundles = new ConcurrentHashMap<>();

    private volatile List<LocaleFiles> list = Collections.emptyList();

    private volatile List<LocaleFiles> reverseList = Collections.emptyList();

    private FineLocaleManager() {
    }

    public static FineLocaleManager create() {
        return new FineLocaleManager();
    }

    @Override
    public LocaleBundle getLocalBundle(Locale locale) {
        return bundles.computeIfAbsent(locale, FineLocaleBundle::new);
    }

    /**
     * A blank name is ignored.
     */
    @Override
    public synchronized void addResource(String name) {
        if (StringUtils.isBlank(name) || files.containsKey(name)) {
            return;
        }
        files.put(name, new FineLocaleFiles(name));
        publish();
    }

    @Override
    public synchronized void removeResource(String name) {
        if (name != null && files.remove(name) != null) {
            publish();
        }
    }

    @Override
    public List<LocaleFiles> getList() {
        return list;
    }

    @Override
    public List<LocaleFiles> getReverseList() {
        return reverseList;
    }

    @Override
    public synchronized void clear() {
        files.clear();
        publish();
    }

    private void publish() {
        List<LocaleFiles> ordered = new ArrayList<>(files.values());
        List<LocaleFiles> reversed = new ArrayList<>(ordered);
        Collections.reverse(reversed);
        list = Collections.unmodifiableList(ordered);
        reverseList = Collections.unmodifiableList(reversed);
    }
}
