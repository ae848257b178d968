/*
 * Declares one loadLibrary hook with no arguments and no result.
 */
package com.mivetec.omcs.core;

interface LibraryLoader {
	void loadLibrary();
}
