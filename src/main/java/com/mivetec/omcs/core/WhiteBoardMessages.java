/*
 * Classifies info types 300 through 400, both ends inclusive, as whiteboard messages.
 */
package com.mivetec.omcs.core;

 class WhiteBoardMessages {
    public static boolean isWhiteBoardMessage(int infoType) {
        return infoType >= 300 && infoType <= 400;
    }
}
