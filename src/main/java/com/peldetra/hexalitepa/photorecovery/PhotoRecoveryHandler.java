/*
 * Declares a single operation that restores a photo file from a key.
 */
package com.peldetra.hexalitepa.photorecovery;

public interface PhotoRecoveryHandler {

    void recoverPhoto(String photoPath);
}
