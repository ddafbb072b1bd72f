package com.fr.io.base.listener;

/**
 * Told before and after the repository manager changes the repositories in service. Each method
 * does nothing unless overridden.
 */
public interface RepositoryEventListener {

    default void beforeSwitched() {
    }

    default void onSwitched() {
    }

    default void beforeMasked() {
    }

    default void onMasked() {
    }

    default void beforeAttached() {
    }

    default void onAttached() {
    }

    default void beforeOffered() {
    }

    default void onOffered() {
    }

    default void beforeDiscarded() {
    }

    default void onDiscarded() {
    }
}
