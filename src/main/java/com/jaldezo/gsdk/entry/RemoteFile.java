/*
 * Describes one remote recording by file name, record type and start and end times in
 * milliseconds. Ordering compares start times only, so sorting a list puts recordings in order of
 * when they start.
 */
package com.jaldezo.gsdk.entry;

/**
 * 远程文件（录像）
 */
public class RemoteFile implements Comparable<RemoteFile> {
    public RemoteFile(String fileName, int recordType, long startMills, long endMills) {
        this.fileName = fileName;
        this.recordType = recordType;
        this.startMills = startMills;
        this.endMills = endMills;
    }

    private String fileName;
    private int recordType;
    private long startMills;
    private long endMills;

    public String getFileName() {
        return fileName;
    }
    public int getRecordType() {
        return recordType;
    }
    public long getStartMills() {
        return startMills;
    }

    public long getEndMills() {
        return endMills;
    }

    @Override
    public int compareTo(RemoteFile another) {
        // Long.compare avoids the overflow that subtracting longs could cause. Two files with the
        // same start compare as 0, so a sorted set keeps only one of them.
        return Long.compare(this.startMills, another.startMills);
    }
}
