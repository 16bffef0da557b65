/*
 * Collects recording file data into five parallel lists by appending to them. Each getter reverses
 * its own list in place before returning it. After adding a, b and c, getFileName returns [c, b,
 * a], and a second call returns [a, b, c] again. If one getter is called and another is not, the
 * lists fall out of index alignment. getSize counts names and is not affected by order.
 */
package com.nordedex.tw.radio.info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingMgmtInfo {

    private List<String> listFileName = new ArrayList<> ();
    private List<String> listFilePath = new ArrayList<> ();
    private List<String> listFileSize = new ArrayList<> ();
    private List<String> listFileCreateTime = new ArrayList<> ();
    private List<String> listFileDuration = new ArrayList<> ();

    public void setFileName(String name) {
        this.listFileName.add (name);
    }

    public List<String>  getFileName() {
        // The reversal mutates the stored list, so the order depends on how many times this getter
        // has been called.
        Collections.reverse (listFileName);
        return listFileName;
    }

    public void setFilePath(String path) {
        this.listFilePath.add (path);
    }

    public List<String>  getFilePath() {
        Collections.reverse (listFilePath);
        return listFilePath;
    }


    public void setFileSize(String size) {
        this.listFileSize.add (size);
    }

    public List<String>  getFileSize() {
        Collections.reverse (listFileSize);
        return listFileSize;
    }

    public  void setFileCreateTime(String createTime) {
       this.listFileCreateTime.add (createTime);
    }

    public List<String>  getFileCreateTime() {
        Collections.reverse (listFileCreateTime);
        return listFileCreateTime;
    }

    public  void setFileDuration(String duration) {
        this.listFileDuration.add (duration);
    }

    public List<String>  getFileDuration() {
        Collections.reverse (listFileDuration);
        return listFileDuration;
    }

    public int getSize() { return listFileName.size (); }

}
