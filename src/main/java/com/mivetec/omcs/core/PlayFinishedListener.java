/*
 * Callback reporting, by line ID, that a play buffer has finished; ShortAudioMessagePlayer
 * implements it.
 */
package com.mivetec.omcs.core;

interface PlayFinishedListener {
    void playFinished(String lineId);
}
