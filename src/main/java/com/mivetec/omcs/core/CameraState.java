package com.mivetec.omcs.core;

/**
 * Held by CameraManager; it carries no state of its own yet.
 */
class CameraState {
}
