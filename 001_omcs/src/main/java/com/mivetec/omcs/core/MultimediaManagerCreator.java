package com.mivetec.omcs.core;

import com.mivetec.omcs.IMultimediaManager;

/**
 * Public entry point that returns the shared MultimediaManagerImpl instance.
 */
public class MultimediaManagerCreator {
    public static IMultimediaManager getInstance() {
        return MultimediaManagerImpl.getInstance();
    }
}
