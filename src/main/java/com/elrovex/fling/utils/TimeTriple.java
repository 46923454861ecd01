package com.elrovex.fling.utils;

/**
 * Hours, minutes and seconds of a time span, as TimeUtils.diffToTriple splits it.
 */
public class TimeTriple {

    public final int h;
    public final int m;
    public final int s;

    public TimeTriple(int h, int m, int s) {
        this.h = h;
        this.m = m;
        this.s = s;
    }
}
