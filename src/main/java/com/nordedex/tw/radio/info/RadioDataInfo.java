/*
 * Container for a group array and four lists of String arrays, plus two grouping-key constants.
 * The setters store the given references as they are, and the getters return those same objects.
 * Changes a caller makes are therefore seen by every other holder. Every field is null until set,
 * and nothing checks that the lists agree in size with the group array.
 */
package com.nordedex.tw.radio.info;

import java.util.List;

public class RadioDataInfo {
    public static String GROUP_BY_NAME = "group_by_name";
    public static String GROUP_BY_TYPE = "group_by_type";
    private String[] groupArray;
    private List<String[]> childList;
    private List<String[]> playUrlList;
    private List<String[]> radioIdList;
    private  List<String[]> radioDes;


    public void setGroupArray(String[] groupArray) {
        this.groupArray = groupArray;
    }

    public String[] getGroupArray() {
        return groupArray;
    }

    public void setChildList(List<String[]> childList) {
        this.childList = childList;
    }

    public List<String[]> getChildList() {
        return childList;
    }

    public void setPlayUrlList(List<String[]> playUrlList){
        this.playUrlList = playUrlList;
    }

    public  List<String[]> getPlayUrlList() {
        return playUrlList;
    }

    public void setRadioIdList(List<String[]> radioIdList){
        this.radioIdList = radioIdList;
    }

    public  List<String[]> getRadioIdList() {
        return radioIdList;
    }

    public void setRadioDes(List<String[]> radioDes){
        this.radioDes = radioDes;
    }

    public  List<String[]> getRadioDes() {
        return radioDes;
    }
}
