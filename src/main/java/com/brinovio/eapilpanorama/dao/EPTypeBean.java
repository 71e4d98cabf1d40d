/*
 * Holds an id and a name fixed at construction. nowChecked starts false and is the only field that
 * changes, and id has no getter.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * One picker entry; nowChecked marks the current choice.
 */
public class EPTypeBean {
    private int id;
    private String name;
    private boolean nowChecked;

    public EPTypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isNowChecked() {
        return nowChecked;
    }

    public void setNowChecked(boolean nowChecked) {
        this.nowChecked = nowChecked;
    }
}
