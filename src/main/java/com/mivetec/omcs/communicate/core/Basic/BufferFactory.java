package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.utils.BufferUtils;

/**
 * The name this package uses for BufferUtils.
 */
class BufferFactory extends BufferUtils
{
}
