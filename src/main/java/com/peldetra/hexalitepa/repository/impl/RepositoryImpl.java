/*
 * Implements the empty Repository interface with no members of its own.
 */
package com.peldetra.hexalitepa.repository.impl;

public class RepositoryImpl implements com.peldetra.hexalitepa.repository.Repository {

}
