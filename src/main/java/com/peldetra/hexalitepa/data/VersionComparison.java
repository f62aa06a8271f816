/*
 * Result of AppVersion.compareVersion: this version is lower than, equal to or higher than the
 * other.
 */
package com.peldetra.hexalitepa.data;

public enum VersionComparison {
    OLDER_VERSION,CURRENT_VERSION,NEWEST_VERSION
}
