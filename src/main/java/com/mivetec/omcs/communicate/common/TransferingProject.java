/*
 * Describes one file going from a sender to a target and reads it out in chunks. The first
 * constructor opens a local file to learn its size, and each getNextData call then reads the next
 * chunk from disk, advancing transferSize and a wrapping package index until everything is sent.
 * The second constructor takes the name and total size directly and touches no file.
 */
package com.mivetec.omcs.communicate.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 待传给传递信息，TP
 * 
 */
public class TransferingProject {
    public TransferingProject(String projectId,
                              String filePath,
                              String sender,
                              String target,
                              String comment,
                              SendingFileParas sendingFileParas) throws IOException {
        this.projectId = projectId;
        this.filePath = filePath;
        this.sender = sender;
        this.target = target;
        this.comment = comment;
        this.sendingFileParas = sendingFileParas;
        this.fileName = new File(filePath).getName();

        // A null settings object falls back to the defaults: 2048-byte packages with no span.
        if (this.sendingFileParas == null)
            this.sendingFileParas = new SendingFileParas();

        this.initFileSize();
    }

    public TransferingProject(String projectId,
                              String fileName,
                              String sender,
                              String target,
                              long totalSize,
                              String comment)
            throws FileNotFoundException, IOException {
        this.projectId = projectId;
        this.filePath = fileName;
        this.sender = sender;
        this.target = target;
        this.comment = comment;

        // A forward slash wins if present; otherwise the name is the text after the last
        // backslash, so C:\dir\a.txt gives a.txt. A bare name with neither separator is kept
        // whole, because lastIndexOf returns -1.
        if (filePath.contains("/"))
            this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        else
            this.fileName = filePath.substring(filePath.lastIndexOf("\\") + 1);

        // sendingFileParas is never assigned in this constructor, so it always gets the defaults
        // here.
        if (this.sendingFileParas == null)
            this.sendingFileParas = new SendingFileParas();

        this.fileSize = totalSize;
    }

    public String getComment() {
        return comment;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getSender() {
        return sender;
    }


    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalSavePath() {
        return localSavePath;
    }

    public void setLocalSavePath(String localSavePath) {
        this.localSavePath = localSavePath;
    }

    public long getTransferSize() {
        return transferSize;
    }

    public void setTransferSize(long transferSize) {
        this.transferSize = transferSize;
    }

    public boolean isFinish() {
        return finish;
    }

    private void initFileSize() throws FileNotFoundException, IOException {
        RandomAccessFile f = new RandomAccessFile(this.filePath, "r");

        long longSize = f.length();
        f.close();

        // Sizes over Integer.MAX_VALUE are rejected, so the narrowing cast below and the int chunk
        // lengths in getNextData cannot overflow.
        if (longSize > Integer.MAX_VALUE) {
            throw new RuntimeException("The file is too large");
        }

        this.fileSize = (int) longSize;
    }


    public short getIndex() {
        return index;
    }
    public byte[] getNextData() throws IOException {
        // Once every byte is sent, this marks finish and returns an empty array, so a zero-length
        // result means the end.
        if (fileSize == transferSize) {
            finish = true;
            return new byte[0];
        }

        // Takes the remaining bytes, capped at the package size: a 5000-byte file with 2048-byte
        // packages yields 2048, 2048 and then 904.
        int len = (int) (fileSize - transferSize);

        if (len > this.sendingFileParas.getFilePackageSize())
            len = this.sendingFileParas.getFilePackageSize();

        byte[] bs = new byte[len];

        // Opens and closes the file on every call, seeking to transferSize so each read continues
        // where the last chunk ended; readFully throws if the file has shrunk.
        RandomAccessFile raf = new RandomAccessFile(this.filePath, "r");
        raf.seek(this.transferSize);
        raf.readFully(bs);
        this.transferSize += bs.length;
        raf.close();
        // the package index wraps around after 255
        if (index >= 255) {
            index = 0;
        } else {
            index++;
        }

        return bs;
    }

    private String projectId;
    private String filePath;
    private String fileName;
    private String localSavePath;
    private String sender;
    private String target;
    private long fileSize;
    /**
     * Starts at 0, so the first chunk is numbered 1; after 255 the next one wraps to 0.
     */
    private short index;
    private long transferSize;
    private String comment;
    private boolean finish = false;
    private SendingFileParas sendingFileParas;
}
