/*
 * Checks the survey data layer: a text model read from tab-separated lines, a survey model that
 * shows its data models as frames, a one-row view, and frames built over a model or a single
 * column, with copies and serialization round trips compared by cell content.
 */
package com.daltevex.data

import com.daltevex.application.survey.data.v1.ZvvSurveyModel
import com.daltevex.data.row.DataModelRowModel
import com.daltevex.resources.properties.PropertiesModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.PipedReader
import java.io.PipedWriter
import java.io.StringReader
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.concurrent.thread
import org.dralavio.index.MultiKey

class SurveyDataTest {

    /**
     * Tab-separated lines: column names, then class names, then one line per row. Row "b" has an
     * empty Value field, and row "c" has text in both numeric columns, which the test expects to
     * read as null cells.
     */
    private val model = SimpleDataModel(StringReader(
        "Name\tValue\tCount\njava.lang.String\tDouble\tInteger\na\t1.5\t3\nb\t\t4\nc\tn.a.\tx\n"))

    private fun cells(m: DataModel) = (0 until m.rowCount).map { r -> (0 until m.columnCount).map { c -> m.getValueAt(r, c) } }

    /**
     * Writes the value through Java serialization into memory and reads it back, so the value and
     * everything it holds must be serializable.
     */
    private fun <T> roundTrip(value: T): T {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        @Suppress("UNCHECKED_CAST")
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() } as T
    }

    @Test
    fun simpleDataModelReadsCopiesAndRoundTrips() {
        assertEquals(listOf("Name", "Value", "Count"), (0..2).map { model.getColumnName(it) })
        // The short class names Double and Integer come back as the java.lang wrapper classes.
        assertEquals(listOf(String::class.java, java.lang.Double::class.java, java.lang.Integer::class.java), (0..2).map { model.getColumnClass(it) })
        // the empty middle field of "b" stays in its column, and the markers give unavailable cells
        assertEquals(listOf(listOf("a", 1.5, 3), listOf("b", null, 4), listOf("c", null, null)), cells(model))
        // Row 1, column 1 is the empty Value of "b". Its Count, 4, is available.
        assertFalse(model.isAvailable(1, 1))
        assertTrue(model.isAvailable(1, 2))

        assertEquals(cells(model), cells(SimpleDataModel(model)))
        val read = roundTrip(model)
        assertEquals(cells(model), cells(read))
        assertEquals(model.getColumnClass(2), read.getColumnClass(2))

        // lines that arrive a moment apart are all read
        val pipe = PipedWriter()
        val slow = PipedReader(pipe)
        // The writer thread sends one line every 100 ms and closes the pipe when done, so the
        // model must keep reading until the stream ends rather than stop at a line that has not
        // yet arrived.
        thread { pipe.use { w -> listOf("Name", "String", "a", "b").forEach { w.write(it + "\n"); w.flush(); Thread.sleep(100) } } }
        assertEquals(listOf(listOf("a"), listOf("b")), cells(SimpleDataModel(slow)))

        // the class line names value classes only, and a header that cannot be read is an error
        assertFailsWith<IllegalArgumentException> { SimpleDataModel(StringReader("Name\njava.lang.StringBuilder\na\n")) }
        assertFailsWith<IllegalArgumentException> { SimpleDataModel(StringReader("")) }
    }

    @Test
    fun surveyModelGivesItsModelsAsFramesAndRoundTrips() {
        // Every data model of the survey is set to the same text model, so each frame below shows
        // the same three rows.
        val survey = ZvvSurveyModel()
        survey.rawDataModel = model
        survey.stdDevDataModel = model
        survey.observationsHierarchyDataModel = model
        survey.variablesHierarchyDataModel = model
        survey.timeHierarchyDataModel = model
        survey.levelsColumnModel = model.getColumnModel(0)
        survey.propertiesModel = PropertiesModel().apply { setProperty("title", "Survey") }

        for (frame in listOf(survey.rawDataFrame, survey.stdDevDataFrame, survey.observationsHierarchyDataFrame,
            survey.variablesHierarchyDataFrame, survey.timeHierarchyDataFrame)) {
            assertEquals(listOf("Name", "Value", "Count"), frame.columns().toList())
            // Row key 1 is the second row, "b", whose Count is 4.
            assertEquals(4, frame.getValueAt(1, "Count"))
        }
        assertNull(survey.scaledDataFrame)
        val levels = survey.levelsDataFrame
        assertEquals(listOf("Name"), levels.columns().toList())
        assertEquals(listOf("a", "b", "c"), levels.rows().map { levels.getValueAt(it, "Name") })
        assertEquals(1.5, survey.observationsCountColumnModel.getObject(0))

        // Before a painting-colors model is set, the survey gives a palette of 6 rows, with a Name
        // column and ten Color columns whose cells are comma-separated strings.
        val palette = survey.paintingColorsDataFrame
        assertEquals(6, palette.getRowCount())
        assertEquals(listOf("Name") + (1..10).map { "Color $it" }, palette.columns().toList())
        assertEquals("Blue", palette.getValueAt(1, "Name"))
        assertEquals("0,30,255", palette.getValueAt(1, "Color 1"))

        survey.paintingColorsDataModel = model
        assertEquals("a", survey.paintingColorsDataFrame.getValueAt(0, "Name"))

        // The round trip brings back the models, the levels column and the properties, and leaves
        // the unset scaled model null.
        val read = roundTrip(survey)
        assertEquals(cells(model), cells(read.rawDataModel))
        assertEquals(cells(model), cells(read.paintingColorsDataModel))
        assertEquals("b", read.levelsColumnModel.getObject(1))
        assertEquals("Survey", read.propertiesModel.getProperty("title"))
        assertNull(read.scaledDataModel)
    }

    @Test
    fun rowModelReadsOneRowAndComparesByRowAndModel() {
        val row = DataModelRowModel(model, 1)
        assertEquals(listOf("b", null, 4), (0 until row.columnCount).map { row.getObject(it) })
        assertEquals(java.lang.Double::class.java, row.getMembership(1))
        assertEquals("Count", row.getName(2))
        assertFalse(row.isAvailable(1))
        assertEquals(DataModelRowModel(model, 1), row)
        assertEquals(DataModelRowModel(model, 1).hashCode(), row.hashCode())
        assertNotEquals(DataModelRowModel(model, 2), row)
        // Equality needs the same model instance and row: a copy with equal cells gives an unequal
        // row model.
        assertNotEquals(DataModelRowModel(SimpleDataModel(model), 1), row)
    }

    @Test
    fun modelFramesAnswerAndReindex() {
        // Columns are keyed by name and rows by their integer address. An unknown column name
        // gives address -1, and the column class comes back as a Kotlin class.
        val frame = DataModelDataFrame(model)
        assertEquals(Double::class, frame.getColumnClass("Value"))
        assertEquals(2, frame.getColumnAddress("Count"))
        assertEquals(-1, frame.getColumnAddress("None"))
        assertEquals(2, frame.getRowAddress(2))
        assertEquals("Count", frame.getColumnKey(2))
        assertEquals(3, frame.getValueAt(0, "Count"))

        // Reindexing makes the Name values the row keys. With two columns, the key is a MultiKey
        // of both values in column order, and a combination absent from the data, ("a", 4), gives
        // -1.
        val byName = frame.reindexRowsUsingColumn("Name")!!
        assertEquals(listOf("a", "b", "c"), byName.rows().toList())
        assertEquals(4, byName.getValueAt("b", "Count"))
        assertEquals(Int::class, byName.getColumnClass("Count"))
        val byNameAndCount = frame.reindexRowsUsingColumns("Name", "Count")!!
        assertEquals(1.5, byNameAndCount.getValueAt(MultiKey(arrayOf("a", 3)), "Value"))
        assertEquals(-1, byNameAndCount.getRowAddress(MultiKey(arrayOf("a", 4))))

        // One column model is shown as a frame with the single column key "Count" and integer row
        // keys 0 to 2. The cell of "c" is null.
        val column = ColumnModelDataFrame("Count", model.getColumnModel(2))
        assertEquals(listOf(0, 1, 2), column.rows().toList())
        assertEquals(listOf(3, 4, null), column.rows().map { column.getValueAt(it, "Count") })
        assertEquals(Int::class, column.getColumnClass("Count"))
        assertEquals(1, column.getColumnCount())
        // Reindexed by Count, the key 4 sits at address 1, the row of "b".
        assertEquals(1, column.reindexRowsUsingColumn("Count")!!.getRowAddress(4))
        assertEquals(3, column.reindexRowsUsingColumns("Count")!!.getValueAt(MultiKey(arrayOf(3)), "Count"))
    }
}
