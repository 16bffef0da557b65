/*
 * Mutable holder of backend settings; fields default to zero and null.
 */
package com.nordedex.tw.radio.info;

public class BackendInfo {
    public int radioCountry;
    public String radioListUrl;
    public String radioVersionUrl;
    public String fireBaseStorageChild;
    public String localFileName;
    public  int  radioVersionFromDB;
}
