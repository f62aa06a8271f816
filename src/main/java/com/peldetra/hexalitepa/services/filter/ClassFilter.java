package com.peldetra.hexalitepa.services.filter;

/**
 * Returns true when the given class passes this filter.
 */
public interface ClassFilter {

    boolean accepts(Class<?> clazz);
}
