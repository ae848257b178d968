/*
 * Logging contract: timestamped messages, exception entries and an on/off switch.
 */
package com.mivetec.omcs.utils.loggers;

public interface ILogger {
    void logWithTime(String msg);

    void logError(Exception ee);

    void setEnabled(Boolean enabled);

    Boolean getEnabled();
}
