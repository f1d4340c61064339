package com.miravik.ble_library;

/**
 * One chant-history record read from the beads: start and end time (local seconds as text), the
 * bead count and the book id that was set on the device.
 */
public class ChantHistoryData {
    private String startUtc;
    private String endUtc;
    private int beadssum;
    private byte bookid;

    public void setStartUtc(String startUtc) {
        this.startUtc = startUtc;
    }

    public void setEndUtc(String endUtc) {
        this.endUtc = endUtc;
    }

    public void setBeadssum(int beadssum) {
        this.beadssum = beadssum;
    }

    public void setBookid(byte bookid) {
        this.bookid = bookid;
    }
}
