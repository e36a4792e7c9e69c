package com.daltevex.data;

import com.daltevex.data.column.ColumnModel;

/**
 * Values in rows and columns, each column of one class; a cell without a value is not available.
 */
public interface DataModel {

    Object getValueAt(int row, int column);

    boolean isAvailable(int row, int column);

    Object getColumnName(int column);

    Class getColumnClass(int column);

    int getRowCount();

    int getColumnCount();

    /**
     * AbstractDataModel answers this with a live view of the column.
     */
    ColumnModel getColumnModel(int column);
}
