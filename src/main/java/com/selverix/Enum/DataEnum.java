/*
 * Three modes, BEGIN, LOAD and REFRESH, carrying int keys 0, 1 and 2.
 */
package com.selverix.Enum;

public enum DataEnum {

    BEGIN(0),
    LOAD(1),
    REFRESH(2);

    private int key;

    DataEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
