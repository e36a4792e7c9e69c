package com.daltevex.data.column;

/**
 * The values of one column, all of the membership class.
 */
public interface ColumnModel<T> {

    int getRowCount();

    Class getMembership();

    T getObject(int row);
}
