/*
 * Single-method callback that receives a long value on each update.
 */
package com.mivetec.omcs.core;

interface TimeUpdateListener {
    void onUpdate(long num);
}
