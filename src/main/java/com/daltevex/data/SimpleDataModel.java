package com.daltevex.data;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Date;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Simple data is a data model for a small amount of data. Data is arranged in rows
 * and columns with each column containing data of the same type. At the input
 * side this data source provides a constructor for tab delimited text read from a
 * reader. At the output stage it implements the <code>Externalizable</code>
 * interface.
 *
 */
public final class SimpleDataModel extends AbstractDataModel implements Externalizable {

    /**
     * public id.
     */
    static final long serialVersionUID = -3175316423606085277L;

    /**
     * Data objects.
     */
    private Object[][] objects;
    /**
     * Column names.
     */
    private Object[] columnNames;
    /**
     * Classes.
     */
    private Class[] classes;

    /**
     * The value classes that the class line of a tab delimited text may name.
     */
    private static final Set<Class<?>> VALUE_CLASSES = Set.of(String.class, Double.class, Float.class, Long.class,
            Integer.class, Short.class, Byte.class, Boolean.class, BigDecimal.class, BigInteger.class, URL.class, Date.class);

    /**
     * Public constructor required for <code>Externalizable</code> interface.
     */
    public SimpleDataModel() {

    }

    /**
     * Constructor which uses an existing data set.
     *
     * @param dataModel the data model to copy
     */
    public SimpleDataModel(final DataModel dataModel) {
        // Counts are read from the source model once per array, so a source that changes size
        // during the copy can raise ArrayIndexOutOfBoundsException.
        columnNames = new Object[dataModel.getColumnCount()];
        classes = new Class[dataModel.getColumnCount()];
        objects = new Object[dataModel.getRowCount()][dataModel.getColumnCount()];

        for (int column = 0; column < dataModel.getColumnCount(); column++) {
            columnNames[column] = dataModel.getColumnName(column);
            classes[column] = dataModel.getColumnClass(column);
            for (int row = 0; row < dataModel.getRowCount(); row++) {
                // Unavailable cells are stored as null, which is what isAvailable tests, so
                // availability survives the copy.
                if (dataModel.isAvailable(row, column)) {
                    objects[row][column] = dataModel.getValueAt(row, column);
                } else {
                    objects[row][column] = null;
                }
            }
        }
    }

    /**
     * Constructs the DataModel using a reader which points to a tab delimited text
     * file. Tab delimiter has to be used. Any other delimiter won't work. If a text field
     * is surrounded by quotes like this "This is a quoted string." the quotes won't be
     * removed upon reading in. The first two rows are considered as features and thus follow a predefined
     * format: Row 1 {name1 name2 name3}, row 2 {String double URL}. The third and every following row
     * is considered as observation with any human readable value.
     * <code><pre>
     * Example:  "Heat energy"	"Date"
     * 			 java.lang.String java.util.Date
     * 			 Some text        11/22/1933
     * </pre></code>
     * The reader doesn't need to be closed and also needs not to be buffered.
     *
     * @param reader the tab delimited text file
     * @throws IllegalArgumentException if the two header lines cannot be read or name a class that
     *                                  is not a value class
     */
    public SimpleDataModel(final Reader reader) {
        int dimCount = 0;
        String token = "";

        // LineNumberReader supplies the line number used in error messages.
        LineNumberReader lnr = new LineNumberReader(reader);

        Vector array = new Vector();

        try {
            // Line one holds names and line two holds class names; an empty reader makes readLine
            // return null, and the StringTokenizer constructor then throws NullPointerException,
            // which the catch below turns into an IllegalArgumentException.
            StringTokenizer header1 = new StringTokenizer(lnr.readLine(), "\t");
            StringTokenizer header2 = new StringTokenizer(lnr.readLine(), "\t");
            // The column count comes from the class line; if the name line has fewer tokens,
            // nextToken throws and construction stops.
            dimCount = header2.countTokens();

            columnNames = new Object[dimCount];
            classes = new Class[dimCount];

            Constructor[] constructors = new Constructor[dimCount];

            Class[] cl = new Class[]{String.class};

            for (int i = 0; i < dimCount; i++) {
                columnNames[i] = header1.nextToken();
                String c = header2.nextToken();
                try {
                    // Short names such as "Double" are retried under java.lang, so "Double"
                    // resolves to java.lang.Double; a failed retry throws ClassNotFoundException.
                    // Classes are looked up without being initialised.
                    classes[i] = Class.forName(c, false, SimpleDataModel.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    classes[i] = Class.forName("java.lang." + c, false, SimpleDataModel.class.getClassLoader());
                }

                // Only value classes are instantiated from the cell text.
                if (classes[i] == null || !VALUE_CLASSES.contains(classes[i])) {
                    throw new ClassNotFoundException(c);
                }

                // Each value class has a public constructor taking one String, for example
                // Double(String) or URL(String); getConstructor throws NoSuchMethodException if
                // there is none, so the null check never fires.
                constructors[i] = classes[i].getConstructor(cl);

                if (constructors[i] == null) {
                    throw new ClassNotFoundException(cl.toString());
                }
            }

            // Reading goes on until readLine reports the end, so a reader that is slow to deliver
            // keeps every row.
            while (true) {
                String s = lnr.readLine();
                if (s == null) {
                    break;
                }

                Vector vector = new Vector(dimCount);
                // Every tab separates a field, so an empty field in the middle stays in its column.
                final String[] st = s.split("\t", -1);

                // Missing trailing fields become null, so a short line still yields exactly
                // dimCount values; extra fields are ignored.
                for (int i = 0; i < dimCount; i++) {
                    if (i < st.length) {
                        token = st[i].trim();
                    } else {
                        token = null;
                    }

                    // These markers are treated as missing values. Because of this, "NaN" and
                    // "Infinity" never reach the Double constructor.
                    if (token == null
                            || token.equals("")
                            || token.equals("n.a.")
                            || token.equals("N/A")
                            || token.equals("x")
                            || token.equals("NaN")
                            || token.equals("---")
                            || token.equals("Infinity")
                            || token.equals("-Infinity")) {
                        vector.addElement(null);
                        continue;
                    }

                    final Object[] initargs = new Object[]{token};

                    try {
                        Object feature = constructors[i].newInstance(initargs);
                        if (feature == null) {
                            System.err.println("Instantiation failed for " + token + " as " + constructors[i] + " at line " + lnr.getLineNumber());
                            throw new NoSuchFieldException("Instantiation failed for " + token + ",constructor=" + constructors[i]);
                        }
                        vector.addElement(feature);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println("Instantiation failed for " + token + " as " + constructors[i] + " at line " + lnr.getLineNumber());
                        // keep the remaining values in their columns
                        vector.addElement(null);
                    }
                }
                array.addElement(vector);
            }

            // Rows are copied from the temporary vectors into a fixed array; each inner vector
            // holds exactly dimCount entries.
            objects = new Object[array.size()][dimCount];
            for (int j = 0; j < dimCount; j++) {
                for (int i = 0; i < array.size(); i++) {
                    final Object value = ((Vector) array.elementAt(i)).elementAt(j);

                    objects[i][j] = value;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error in reading line number " + lnr.getLineNumber() + ". Token is " + token, e);
        } finally {
            try {
                // The reader is always closed here, even after an error, so callers must not reuse it.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // Null means not available; callers should check isAvailable first.
        return objects[row][column];
    }

    @Override
    public boolean isAvailable(final int row, final int column) {
        return objects[row][column] != null;
    }

    @Override
    public Object getColumnName(final int column) {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(final int column) {
        return classes[column];
    }

    @Override
    public int getRowCount() {
        // Throws NullPointerException on an empty model that readExternal has not filled.
        return objects.length;
    }

    @Override
    public int getColumnCount() {
        // The column count comes from the names array, which every constructor sizes the same as
        // classes.
        return columnNames.length;
    }

    /**
     * @serialData This externalizable implementation stores a version number, the row count,
     * the column count, the column names, classes and availability, followed by the
     * available values column by column.
     */
    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        // Format marker written first; readExternal only checks it is positive, so any positive
        // value is accepted and a zero or negative value leaves the model with null arrays, making
        // every accessor fail.
        out.writeInt(10000); // version

        out.writeInt(getRowCount());
        out.writeInt(getColumnCount());
        for (int column = 0; column < getColumnCount(); column++) {
            out.writeObject(columnNames[column]);
        }
        for (int column = 0; column < getColumnCount(); column++) {
            out.writeObject(classes[column]);
        }
        // Availability is written for every cell before any value, row by row, so the reader knows
        // which cells have a value in the stream; values for unavailable cells are never written.
        for (int row = 0; row < getRowCount(); row++) {
            for (int column = 0; column < getColumnCount(); column++) {
                out.writeBoolean(isAvailable(row, column));
            }
        }

        // Values are written column by column, in the same column and row order readExternal uses;
        // changing either loop order on one side only misaligns every later value.
        for (int column = 0; column < getColumnCount(); column++) {
            final Class cl = getColumnClass(column);
            if (cl == Double.class) {
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        // A non-Number in a Double column is only logged and writes nothing, yet
                        // the cell was already flagged available, so the reader will consume the
                        // next column's data for it and the stream goes out of step.
                        if (objects[row][column] instanceof Number) {
                            out.writeDouble(((Number) objects[row][column]).doubleValue());
                        } else {
                            System.err.println("Row " + row + ", column " + column + ": " +
                                    objects[row][column].getClass().getSimpleName() +
                                    " (" + objects[row][column] + ") cannot be cast to Number");
                        }
                    }
                }
            } else if (cl == Float.class) {
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        if (objects[row][column] instanceof Float) {
                            out.writeFloat(((Float) objects[row][column]).floatValue());
                        } else {
                            System.err.println("Row " + row + ", column " + column + ": " +
                                    objects[row][column].getClass().getSimpleName() +
                                    " (" + objects[row][column] + ") cannot be cast to Float");
                        }
                    }
                }
            } else if (cl == Long.class) {
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        if (objects[row][column] instanceof Long) {
                            out.writeLong(((Long) objects[row][column]).longValue());
                        } else {
                            System.err.println("Row " + row + ", column " + column + ": " +
                                    objects[row][column].getClass().getSimpleName() +
                                    " (" + objects[row][column] + ") cannot be cast to Long");
                        }
                    }
                }
            } else if (cl == Integer.class) {
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        if (objects[row][column] instanceof Integer) {
                            out.writeInt(((Integer) objects[row][column]).intValue());
                        } else {
                            System.err.println("Row " + row + ", column " + column + ": " +
                                    objects[row][column].getClass().getSimpleName() +
                                    " (" + objects[row][column] + ") cannot be cast to Integer");
                        }
                    }
                }
            } else if (cl == Short.class) {
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        if (objects[row][column] instanceof Short) {
                            out.writeShort(((Short) objects[row][column]).shortValue());
                        } else {
                            System.err.println("Row " + row + ", column " + column + ": " +
                                    objects[row][column].getClass().getSimpleName() +
                                    " (" + objects[row][column] + ") cannot be cast to Short");
                        }
                    }
                }
            } else if (cl == Byte.class) {
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        if (objects[row][column] instanceof Byte) {
                            out.writeByte(((Byte) objects[row][column]).byteValue());
                        } else {
                            System.err.println("Row " + row + ", column " + column + ": " +
                                    objects[row][column].getClass().getSimpleName() +
                                    " (" + objects[row][column] + ") cannot be cast to Byte");
                        }
                    }
                }
            } else if (cl == Boolean.class) {
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        if (objects[row][column] instanceof Boolean) {
                            out.writeBoolean(((Boolean) objects[row][column]).booleanValue());
                        } else {
                            System.err.println("Row " + row + ", column " + column + ": " +
                                    objects[row][column].getClass().getSimpleName() +
                                    " (" + objects[row][column] + ") cannot be cast to Boolean");
                        }
                    }
                }
            } else if (cl == BufferedImage.class) {
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        if (objects[row][column] instanceof BufferedImage) {
                            // The global ImageIO cache flag is switched off so the PNG is encoded
                            // in memory and then restored; it is not restored if ImageIO.write
                            // throws.
                            final boolean useCache = ImageIO.getUseCache();
                            ImageIO.setUseCache(false);
                            final ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            // Images travel as PNG bytes inside a byte array object, so any image
                            // class is rebuilt as whatever ImageIO.read returns.
                            ImageIO.write((BufferedImage) objects[row][column], "png", bao);
                            final byte[] ba = bao.toByteArray();
                            out.writeObject(ba);
                            ImageIO.setUseCache(useCache);
                        } else {
                            System.err.println("Row " + row + ", column " + column + ": " +
                                    objects[row][column].getClass().getSimpleName() +
                                    "(" + objects[row][column] + ") cannot be cast to BufferedImage");
                        }
                    }
                }
            } else {
                // Columns of any other class, including String and URL, are written with
                // writeObject and must be Serializable.
                for (int row = 0; row < getRowCount(); row++) {
                    if (isAvailable(row, column)) {
                        out.writeObject(objects[row][column]);
                    }
                }
            }
        }
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        // A non-positive version skips all reading and leaves objects, columnNames and classes
        // null.
        final int version = in.readInt();
        if (version > 0) {
            final int rowCount = in.readInt();
            final int columnCount = in.readInt();

            columnNames = new Object[columnCount];
            classes = new Class[columnCount];
            // Arrays are allocated before reading so getRowCount and getColumnCount below already
            // reflect the stream's counts.
            objects = new Object[rowCount][columnCount];

            for (int column = 0; column < columnCount; column++) {
                columnNames[column] = in.readObject();
            }
            for (int column = 0; column < columnCount; column++) {
                classes[column] = (Class) in.readObject();
            }
            final boolean[][] isAvailable = new boolean[rowCount][columnCount];
            for (int row = 0; row < getRowCount(); row++) {
                for (int column = 0; column < getColumnCount(); column++) {
                    isAvailable[row][column] = in.readBoolean();
                }
            }

            for (int column = 0; column < getColumnCount(); column++) {
                final Class cl = getColumnClass(column);
                if (cl == Double.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readDouble();
                            // Consecutive equal values share one instance to save memory; only the
                            // row directly above is compared, so a repeating sequence such as 1,
                            // 2, 1 keeps three instances.
                            if (row > 0 && o.equals(objects[row - 1][column])) {    // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else if (cl == Float.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readFloat();
                            if (row > 0 && o.equals(objects[row - 1][column])) {    // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else if (cl == Long.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readLong();
                            if (row > 0 && o.equals(objects[row - 1][column])) {   // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else if (cl == Integer.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readInt();
                            if (row > 0 && o.equals(objects[row - 1][column])) {   // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else if (cl == Short.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readShort();
                            if (row > 0 && o.equals(objects[row - 1][column])) {    // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else if (cl == Byte.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readByte();
                            if (row > 0 && o.equals(objects[row - 1][column])) {   // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else if (cl == Boolean.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readBoolean();
                            if (row > 0 && o.equals(objects[row - 1][column])) {    // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else if (cl == BufferedImage.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            final boolean useCache = ImageIO.getUseCache();
                            ImageIO.setUseCache(false);
                            final byte[] array = (byte[]) in.readObject();
                            final ByteArrayInputStream bai = new ByteArrayInputStream(array);
                            Object o = ImageIO.read(bai);
                            ImageIO.setUseCache(useCache);
                            // ImageIO.read returns null for bytes it cannot decode, and calling
                            // equals on that null throws NullPointerException.
                            if (row > 0 && o.equals(objects[row - 1][column])) {    // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else if (getColumnClass(column) != URL.class) {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readObject();
                            if (row > 0 && o.equals(objects[row - 1][column])) {   // use same instance as above row if data is identical
                                o = objects[row - 1][column];
                            }
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                } else {
                    for (int row = 0; row < getRowCount(); row++) {
                        if (isAvailable[row][column]) {
                            Object o = in.readObject();
                            objects[row][column] = o;
                        } else {
                            objects[row][column] = null;
                        }
                    }
                }
            }
        }
    }
}
