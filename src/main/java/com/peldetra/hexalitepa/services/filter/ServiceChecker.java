package com.peldetra.hexalitepa.services.filter;

/**
 * Returns true when a service of the given class is running.
 */
public interface ServiceChecker {

    boolean isRunning(Class<?> clazz);
}
