package com.ralvidor.magic;

/**
 * A core that Magic initializes and passes pause and resume to.
 */
public interface IInitializable {
    void Initialize();

    boolean IsInitialized();

    void onPause();

    void onResume();
}
