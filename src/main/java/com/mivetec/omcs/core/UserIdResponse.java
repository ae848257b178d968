/*
 * Parses a reply that carries a user ID: a leading int is skipped, then the ID is read as an
 * int-length-prefixed string.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class UserIdResponse {
    private String userID;


    public String getUserID() {
        return userID;
    }

    public void deserialize(ByteBuf buffer) throws IOException {
        // skip the content length
        buffer.readInt();
        userID = SerializeUtils.readStrIntLen(buffer);
    }
}
