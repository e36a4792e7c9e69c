/*
 * Presents one row of a DataModel as a row model by forwarding each per-column query to the data
 * model with the stored row index. Values and availability depend on that row, while class and
 * name come from the column alone. Equality and hashing use the row index together with the
 * wrapped model.
 */
package com.daltevex.data.row;

import com.daltevex.data.DataModel;

/**
 * Wraps a data model and row in a row model interface.
 *
 */
public class DataModelRowModel extends AbstractRowModel {
    private final int row;
    private final DataModel dataModel;

    public DataModelRowModel(DataModel dataModel, int row) {
        this.dataModel = dataModel;
        this.row = row;
    }

    @Override
    public boolean isAvailable(int column) {
        return dataModel.isAvailable(row, column);
    }

    @Override
    public Object getObject(int column) {
        return dataModel.getValueAt(row, column);
    }

    /**
     * The membership is the column's class, so it is the same for every row of the model.
     */
    @Override
    public Class getMembership(int column) {
        return dataModel.getColumnClass(column);
    }

    @Override
    public Object getName(int column) {
        return dataModel.getColumnName(column);
    }

    @Override
    public int getColumnCount() {
        return dataModel.getColumnCount();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DataModelRowModel)) return false;

        final DataModelRowModel dataModelRowModel = (DataModelRowModel) o;

        if (row != dataModelRowModel.row) return false;
        // Two wrappers are equal when they view the same row of equal models; a null model matches
        // only another null model.
        return dataModel != null ? dataModel.equals(dataModelRowModel.dataModel) : dataModelRowModel.dataModel == null;

    }

    @Override
    public int hashCode() {
        int result;
        result = row;
        // For example, row 3 with a null model gives 29 * 3 + 0 = 87.
        result = 29 * result + (dataModel != null ? dataModel.hashCode() : 0);
        return result;
    }
}
