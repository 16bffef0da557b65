/*
 * Collects search results into three parallel lists by appending to them. The nth name, id and
 * description belong together only if setName, setId and setDes are called once per result, in the
 * same order. getSize counts ids alone. reverseAllList flips all three lists, so the alignment
 * holds.
 */
package com.nordedex.tw.radio.info;

import java.util.ArrayList;
import java.util.Collections;

public class RadioSearchInfo {

    private ArrayList<String> radioListName = new ArrayList<>();
    private ArrayList<String> radioListId = new ArrayList<>();
    private ArrayList<String> radioListDes = new ArrayList<>();


    /**
     * Returns the live list, not a copy, so caller edits change this object.
     */
    public ArrayList<String> getListName() {
        return radioListName;
    }

    public void setName(String name) {
        this.radioListName.add(name);
    }

    public  ArrayList<String> getListId() { return radioListId; }

    public void setId(String id) { this.radioListId.add(id); }

    public void setDes(String des) {this.radioListDes.add(des); }

    public  ArrayList<String> getListDes(){ return radioListDes; }

    public int getSize() {
        return radioListId.size();
    }

    public void reverseAllList() {
        Collections.reverse(radioListId);
        Collections.reverse(radioListName);
        Collections.reverse(radioListDes);
    }
}
