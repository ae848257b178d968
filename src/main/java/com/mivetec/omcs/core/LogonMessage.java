/*
 * Builds the logon request. The constructor fixes an Android client type, the default start token,
 * destination "_0" and the REQ_OR_RESP_LOGON type, and keeps the authorized user, password and
 * system token. serialize() then writes the header followed by a body of three length-prefixed
 * UTF-8 strings.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;
import com.mivetec.omcs.utils.StringUtils;

import io.netty.buffer.ByteBuf;

class LogonMessage implements OutgoingMessage {
    private MessageHeader header;
    private String password;
    private String systemToken;
    private String authorizedUser;

    public LogonMessage(byte uidLen, int messageID, String userID,String authorizedUser, String systemToken, String password) {
        header = new MessageHeader(uidLen);
        header.setClientType(ClientType.ANDROID.getType());
        header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
        header.setUserID(userID);
        header.setDestUserID("_0");
        header.setMessageID(messageID);
        header.setMessageType(MessageType.REQ_OR_RESP_LOGON.getType());
        this.password = password;
        this.authorizedUser = authorizedUser;
        this.systemToken = systemToken;
    }


    @Override
    public ByteBuf serialize() throws Exception {
        // Blank values are replaced with "" on the object itself before encoding, so getPassword
        // and getSystemToken return "" afterwards.
        if (StringUtils.isBlank(password)) {
            password = "";
        }
        if (StringUtils.isBlank(systemToken)) {
            systemToken = "";
        }

        if (StringUtils.isBlank(authorizedUser)) {
            authorizedUser = "";
        }

        byte[] pwdData = password.getBytes("utf-8");
        byte[] stData = systemToken.getBytes("utf-8");
        byte[] authUserData = authorizedUser.getBytes("utf-8");

        ByteBuf body = BufferUtils.newBuffer();
        // The body is bodyLen, then authorized user, password and system token, each preceded by a
        // four-byte length; bodyLen counts those blocks but not itself. With authorized user "ab",
        // an empty password and token "xyz", it is 4 + 2 + 4 + 0 + 4 + 3 = 17.
        int bodyLen = 4 + authUserData.length + 4 + pwdData.length + 4 + stData.length;
        body.writeInt(bodyLen);
        SerializeUtils.writeDataWithIntLen(body, authUserData);
        SerializeUtils.writeDataWithIntLen(body, pwdData);
        SerializeUtils.writeDataWithIntLen(body, stData);
        // The header body length adds bodyLen's own four bytes, giving 21 in that example.
        header.setMessageBodyLen(4 + bodyLen);

        ByteBuf full = header.serialize();
        full.writeBytes(body);

        return full;
    }



    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSystemToken() {
        return systemToken;
    }

    public void setSystemToken(String systemToken) {
        this.systemToken = systemToken;
    }
}
