package com.ralvidor.magic;

import java.util.ArrayList;
import java.util.List;

/**
 * Magic's manifest: DarkMatter's manifest that registers itself with Magic and tells its delegates
 * when the game hands over new values.
 */
public class manifest extends com.ralvidor.darkmatter.gameservice.manifest implements IInitializable {

    private static manifest _instance = null;

    private final List<ManifestDelegate> _delegates = new ArrayList<ManifestDelegate>();

    private manifest() {
        super();
    }

    public static manifest getInstance() {
        if (_instance == null) {
            _instance = new manifest();
            Magic.setManifest(_instance);
        }
        return _instance;
    }

    @Override
    public void Initialize() {
        preInitialize();
        initialize();
    }

    /**
     * The game hands the manifest over itself, so the bridged form sets up the same way.
     */
    public void Initialize(boolean isBridged) {
        Initialize();
    }

    @Override
    public boolean IsInitialized() {
        return isInitialized();
    }

    /**
     * Nothing to do: the manifest is not fetched here, the game hands it in.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public void addDelegate(ManifestDelegate delegate) {
        _delegates.add(delegate);
    }

    @Override
    public void externallySetManifest(String manifestData) {
        super.externallySetManifest(manifestData);
        for (ManifestDelegate delegate : _delegates) {
            delegate.CheckCompletedEventHandler(this, false, null, true);
        }
    }
}
