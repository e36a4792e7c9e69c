package com.daltevex.data.row;

/**
 * The values of one row, a column at a time.
 */
public abstract class AbstractRowModel {

    public abstract boolean isAvailable(int column);

    public abstract Object getObject(int column);

    public abstract Class getMembership(int column);

    public abstract Object getName(int column);

    public abstract int getColumnCount();
}
