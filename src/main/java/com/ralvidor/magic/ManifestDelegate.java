package com.ralvidor.magic;

/**
 * Told by Magic's manifest when a manifest check starts and when new values are in place.
 */
public interface ManifestDelegate {
    void CheckInitiatedEventHandler(manifest gameManifest);

    void CheckCompletedEventHandler(manifest gameManifest, boolean error, String errorReason, boolean changed);
}
