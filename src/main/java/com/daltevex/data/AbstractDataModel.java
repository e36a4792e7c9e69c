/*
 * Gives data models a column view that reads through to the model on every call, so its row count,
 * class and values follow later changes. Each request makes a new view that keeps only the model
 * and the column number.
 */
package com.daltevex.data;

import com.daltevex.data.column.ColumnModel;

import java.io.Serializable;

public abstract class AbstractDataModel implements DataModel {

    /**
     * A live view of one column of this model.
     */
    @Override
    public ColumnModel getColumnModel(final int column) {
        return new DataModelColumnModel(this, column);
    }

    private static final class DataModelColumnModel implements ColumnModel<Object>, Serializable {
        private final DataModel dataModel;
        private final int column;

        DataModelColumnModel(final DataModel dataModel, final int column) {
            this.dataModel = dataModel;
            this.column = column;
        }

        @Override
        public int getRowCount() {
            return dataModel.getRowCount();
        }

        @Override
        public Class getMembership() {
            return dataModel.getColumnClass(column);
        }

        @Override
        public Object getObject(final int row) {
            return dataModel.getValueAt(row, column);
        }
    }
}
