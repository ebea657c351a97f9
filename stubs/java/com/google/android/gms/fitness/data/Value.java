/*
 * Stand-in for Google Fit (not served): the value of one field of a data point (steps are whole
 * numbers).
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private final int value;

    public Value(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
