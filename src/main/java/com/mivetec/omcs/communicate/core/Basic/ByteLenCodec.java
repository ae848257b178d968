package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.utils.SerializeUtils;

/**
 * The name this package uses for SerializeUtils.
 */
class ByteLenCodec extends SerializeUtils
{
}
