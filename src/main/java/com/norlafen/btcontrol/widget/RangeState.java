package com.norlafen.btcontrol.widget;

/**
 *  首个，中间，尾部的枚举类
 */

public enum  RangeState {

    /**
     * Marks where an item sits in a run: in none, first, middle or last.
     */
    NONE,//没有
    FIRST,//首个
    MIDDLE,//中间
    LAST,//尾部

}
