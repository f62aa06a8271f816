/*
 * Declares an empty repository interface with no methods.
 */
package com.peldetra.hexalitepa.repository;

public interface Repository {

}
