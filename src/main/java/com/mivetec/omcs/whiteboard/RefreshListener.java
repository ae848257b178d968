/*
 * Single-method callback; implementers supply RefreshPage, taking and returning nothing.
 */
package com.mivetec.omcs.whiteboard;

interface RefreshListener {
    void RefreshPage();
}
