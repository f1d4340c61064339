/*
 * Groups a member's merit counts, each kept as a String, with one constructor for a set of four
 * counts and one for a set of six.
 */
package com.norribex.ptx.entiy;

public class MeritValue {
    public String templeIntegral;//寺院功德
    public String writeBookQty;//命命果
    public String beadsBookQty;//无边花
    public String meditationQty;//慧心语
    public String listenBookQty;//香满天
    public String readBookQty;//妙香偈
    public String praiseQty;//赞颂次数
    public String totalIntegral;//总功德
    public String monasticDays;//出家天数
    public String fanQty;

    public MeritValue() {
    }

    /**
     * Fills four counts; templeIntegral, listenBookQty, praiseQty, totalIntegral, monasticDays and
     * fanQty stay null.
     */
    public MeritValue(String writeBookQty, String beadsBookQty, String meditationQty, String readBookQty) {
        this.writeBookQty = writeBookQty;
        this.beadsBookQty = beadsBookQty;
        this.meditationQty = meditationQty;
        this.readBookQty = readBookQty;
    }

    /**
     * Adds templeIntegral and listenBookQty to the four-count set; praiseQty, totalIntegral,
     * monasticDays and fanQty still stay null.
     */
    public MeritValue(String templeIntegral, String writeBookQty, String beadsBookQty, String meditationQty, String listenBookQty, String readBookQty) {
        this.templeIntegral = templeIntegral;
        this.writeBookQty = writeBookQty;
        this.beadsBookQty = beadsBookQty;
        this.meditationQty = meditationQty;
        this.listenBookQty = listenBookQty;
        this.readBookQty = readBookQty;
    }
}
