/*
 * Serializable description of one recording, holding its id, type, start and end offsets, file
 * size and uuid as plain values with no checks between them.
 */
package com.valbevan.vssmobile.model;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    /**
     * Fixed version id keeps serialized instances readable as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = -7179403667164770711L;
    int recordId = 0;
    int recordType = 0;
    /**
     * Nothing checks that startOffset is at most endOffset; swapped values are stored exactly as
     * given.
     */
    int startOffset = 0;
    int endOffset = 0;
    /**
     * fileSize is an int, so it holds at most 2147483647; every numeric field defaults to 0 and
     * uuid to the empty string.
     */
    int fileSize = 0;
    String uuid = "";

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
