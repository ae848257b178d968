/*
 * Public entry point that hands out the shared MultimediaManagerImpl instance as an
 * IMultimediaManager.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.IMultimediaManager;

public class MultimediaManagerCreator {
    public  static IMultimediaManager getInstance()
    {
        return MultimediaManagerImpl.getInstance();
    }
}
