/*
 * Stand-in for Google Fit (not served): one reading, a value for each field of its data type.
 */
package com.google.android.gms.fitness.data;

public class DataPoint {

    private final DataType dataType;
    private final Value[] values;

    /** The values in the order of the data type's fields. */
    public DataPoint(DataType dataType, Value... values) {
        this.dataType = dataType;
        this.values = values;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getValue(Field field) {
        int index = dataType.getFields().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field + " not a field of " + dataType.getName());
        }
        return values[index];
    }
}
