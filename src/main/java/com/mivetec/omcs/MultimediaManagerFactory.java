/*
 * Hands out the IMultimediaManager instance that MultimediaManagerCreator.getInstance returns.
 */
package com.mivetec.omcs;

import com.mivetec.omcs.core.MultimediaManagerCreator;

public class MultimediaManagerFactory {

  public static IMultimediaManager GetSingleton(){
    return MultimediaManagerCreator.getInstance();
  }
}
