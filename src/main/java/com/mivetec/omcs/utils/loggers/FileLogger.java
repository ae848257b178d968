/*
 * Writes timestamped text lines to a file and implements ILogger. The constructor opens a
 * FileWriter on the given path. Every log call ends in writeLine, which holds the logger's lock
 * while it first calls rollOverFile and then writes and flushes. rollOverFile moves to a numbered
 * sibling file once the current file reaches maxLength bytes. It replaces the writer, logFile and
 * filePath fields, so writes must hold the lock while it runs.
 */
package com.mivetec.omcs.utils.loggers;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger implements ILogger {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String filePath = "";
    private FileWriter writer;
    File logFile;
    private Boolean enabled = true;
    /**
     * Byte limit that is compared with File.length() before each write; at this default value
     * rollover never happens.
     */
    private long maxLength = Long.MAX_VALUE;

    public FileLogger(String filePath) {
        try {
            this.filePath = filePath;
            logFile = new File(this.filePath);
            Boolean created = false;
            // Missing parent directories are made first, because createNewFile fails when the
            // parent directory does not exist.
            if (!logFile.exists()) {
                File path = new File(logFile.getParent());
                if (!path.exists())
                    path.mkdirs();
                created = logFile.createNewFile();
            }
            // Only a file that this constructor had to create is opened in overwrite mode; a file
            // that already existed is appended to, so its earlier entries are kept.
            writer = new FileWriter(logFile, !created);
        } catch (IOException e) {
            // On failure writer stays null, and every later write is then skipped without any
            // error.
            e.printStackTrace();
        }
    }

    @Override
    public void logWithTime(String msg) {
        // Each entry is the local time in the pattern above, then " : ", the message and a
        // newline.
        writeLine(dateFormat.format(new Date()) + " : " + msg + "\n");
    }

    @Override
    public void logError(Exception ee) {
        // The whole stack trace becomes one timestamped entry, even though it spans several lines.
        logWithTime(Log.getStackTraceString(ee));
    }

    @Override
    public void setEnabled(Boolean _enabled) {
        this.enabled = _enabled;
    }

    @Override
    public Boolean getEnabled() {
        return this.enabled;
    }

    /**
     * 设置日志文件的最大长度。
     */
    public void setMaxLength(long _maxLength) {
        // Zero and negative limits are rejected; the limit is compared with the file size in
        // bytes.
        if (_maxLength <= 0) {
            throw new IllegalArgumentException("MaxLength must greater than 0.");
        }
        this.maxLength = _maxLength;
    }

    private void writeLine(String msg) {
        // No writer when the log file could not be opened.
        if (!enabled || writer == null)
            return;
        // The logger's own lock, as a rollover replaces the writer.
        synchronized (this) {
            try {
                // The size check runs before the write, so it sees the file as of the previous
                // line and a file can pass maxLength by up to one line. Flushing after each write
                // keeps File.length() up to date for the next check.
                rollOverFile();
                writer.write(msg);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves to a new file once the current one has reached maxLength. Candidate names add _1 to
     * _999 before the extension: log.txt tries log_1.txt, log_2.txt and so on. It takes the first
     * candidate that is absent or still under the limit and opens it in append mode. filePath then
     * names the chosen file, so the next rollover builds on that name, as in log_1_1.txt. Any
     * exception is swallowed.
     */
    private void rollOverFile() {
        try {
            long length = logFile.length();
            if (length >= this.maxLength) {
                this.writer.close();
                this.writer = null;

                String fileName = getFileName(this.filePath);
                String dir = getFileDirectory(this.filePath);
                int pos = fileName.lastIndexOf('.');
                String extendName = null;
                String pureName = fileName;
                if (pos >= 0) {
                    extendName = fileName.substring(pos + 1);
                    pureName = fileName.substring(0, pos);
                }

                String newPath = null;
                for (int i = 1; i < 1000; i++) {
                    String newName = pureName + "_" + String.valueOf(i);
                    if (extendName != null)
                        newName += "." + extendName;
                    newPath = dir + "/" + newName;
                    File f = new File(newPath);
                    if (!f.exists()) {
                        f.createNewFile();
                        this.logFile = f;
                        break;
                    } else if (f.length() < this.maxLength) {
                        f.createNewFile();
                        this.logFile = f;
                        break;
                    }
                }
                this.filePath = newPath;
                this.writer = new FileWriter(this.logFile, true);
            }
        } catch (Exception e) {
        }
    }

    private void closeWriter() {
        if (this.writer != null) {
            try {
                this.writer.close();
                this.writer = null;
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        closeWriter();
        super.finalize();
    }

    public static String getFileName(String filePath) {
        return getFileName(filePath, true);
    }

    /**
     * 获取文件名
     *
     * @param containSuffix 是否包含后缀
     */
    public static String getFileName(String filePath, boolean containSuffix) {
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        if (containSuffix) {
            return fileName;
        } else {
            return fileName.substring(0, fileName.lastIndexOf("."));
        }
    }

    public static String getFileDirectory(String filePath) {
        // The trailing separator is kept: /a/b/log.txt gives /a/b/. A path with no separator comes
        // back unchanged.
        if (filePath.contains(String.valueOf(File.separatorChar))) {
            return filePath.substring(0, filePath.lastIndexOf(File.separatorChar) + 1);
        } else {
            return filePath;
        }
    }
}
