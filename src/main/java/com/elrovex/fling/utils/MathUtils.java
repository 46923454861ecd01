package com.elrovex.fling.utils;

public class MathUtils {

    /**
     * Maps value linearly from [inMin, inMax] to [outMin, outMax]. For example, 0 in [-230, 230]
     * mapped to [0, 1000] gives 500. Values outside the input range map outside the output range.
     */
    public static double mapRange(double value, double inMin, double inMax, double outMin, double outMax) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /**
     * Same mapping as mapRange.
     */
    public static double map(double value, double inMin, double inMax, double outMin, double outMax) {
        return mapRange(value, inMin, inMax, outMin, outMax);
    }
}
