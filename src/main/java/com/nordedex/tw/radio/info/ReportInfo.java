/*
 * Mutable record; the no-argument constructor leaves null, null and zero.
 */
package com.nordedex.tw.radio.info;

public class ReportInfo {
    public String radioId;
    public String radioName;
    public int count;

    public ReportInfo(){}

    public ReportInfo(String radioId, String radioName, int count) {
        this.radioId = radioId;
        this.radioName = radioName;
        this.count = count;
    }
}
