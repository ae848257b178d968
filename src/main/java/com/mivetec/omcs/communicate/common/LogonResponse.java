/*
 * Result of a logon: the outcome plus an optional failure reason.
 */
package com.mivetec.omcs.communicate.common;

/**
 * 登陆操作的返回值
 * 
 */
public class LogonResponse {
    public LogonResponse() {
    }

    public LogonResponse(final LogonResult logonResult, final String failureCause) {
        this.logonResult = logonResult;
        this.failureCause = failureCause;
    }

    public LogonResult getLogonResult() {
        return logonResult;
    }

    public String getFailureCause() {
        return failureCause;
    }

    /**
     * Defaults to Failed with no cause, so a response built with the no-arg constructor reads as a
     * failed logon.
     */
    private LogonResult logonResult = LogonResult.Failed;

    private String failureCause = null;
}
