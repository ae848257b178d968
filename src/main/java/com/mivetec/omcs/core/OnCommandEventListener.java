/*
 * Receives touch and move actions at integer x, y coordinates.
 */
package com.mivetec.omcs.core;

public interface OnCommandEventListener {
    void onTouchAction(boolean single, boolean down, int x, int y);
    void onMoveAction(int x, int y);
}
