/*
 * Drives a DataFrameWriter through a frame in the fixed order that the writer interface describes,
 * with rows and columns in the frame's own order.
 */
package org.dralavio.exporter

import org.dralavio.dataframe.DataFrame

object DataFrameExporter {

    /**
     * Writes the frame through the writer and closes it; the column names are counted as the
     * first row.
     */
    fun <R, C, V> export(dataFrame: DataFrame<R, C, V>, writer: DataFrameWriter) {
        // The columns are read once, so every row writes the same columns in the same order.
        // hasMore is false only for the last column.
        val columns = dataFrame.columns().toList()
        writer.start()
        columns.forEachIndexed { i, column -> writer.writeColumnName(dataFrame.getColumnName(column), i < columns.size - 1) }
        writer.nextRow()
        // The type row is written only when the writer asks for it.
        if (writer.includeType()) {
            columns.forEachIndexed { i, column -> writer.writeType(dataFrame.getColumnClass(column), i < columns.size - 1) }
            writer.nextRow()
        }
        for (row in dataFrame.rows()) {
            columns.forEachIndexed { i, column ->
                writer.writeCell(dataFrame.getValueAt(row, column), dataFrame, row, column)
                writer.nextColumn(i < columns.size - 1)
            }
            writer.nextRow()
        }
        writer.close()
    }
}
