/*
 * Holds a detection count and a beacon name, fixed at construction.
 */
package com.soltetor.tzsciencemuseum.bean;

/**
 * 一个信标名和它在一段时间内被测到的次数；排序时次数多的在前。
 */
public class SortBeaconBean implements Comparable<SortBeaconBean> {
    private int count;
    private String name;

    public SortBeaconBean(int count, String name) {
        this.count = count;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The arguments are swapped, so counts 5 and 3 sort as 5 first. Equal counts give 0.
     */
    @Override
    public int compareTo(SortBeaconBean other) {
        return Integer.compare(other.count, count);
    }
}
