package com.fr.update.collect;

import java.util.ArrayList;
import java.util.List;

public class UpdateTaskCollectorImpl<T> implements UpdateTaskCollector<T> {

    private List<T> tasks = new ArrayList<>();

    @Override
    public synchronized void collect(T task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    @Override
    public synchronized List<T> complete() {
        List<T> result = tasks;
        tasks = new ArrayList<>();
        return result;
    }
}
