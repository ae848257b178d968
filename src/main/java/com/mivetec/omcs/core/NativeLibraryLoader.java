package com.mivetec.omcs.core;

/**
 * Set through SdkInfo.setLoadLibrary and returned by SdkInfo.loadLibrary.
 */
interface NativeLibraryLoader
{
    /// <summary>
    ///     加载编解码库
    /// </summary>
    void loadLibrary();
}
