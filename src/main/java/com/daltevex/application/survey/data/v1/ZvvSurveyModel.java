/*
 * Holds every table and display setting of one survey and exposes the tables through SurveyModel
 * as DataFrame wrappers built anew on each call. The setters store DataModel and ColumnModel
 * objects; the DataFrame getters wrap them, while the plain getters return the stored objects
 * themselves. Persistence runs through writeExternal and readExternal, which write a version
 * number followed by the fields in one fixed order. readExternal chooses the layout from that
 * number and gives defaults to fields that older layouts do not carry.
 */
package com.daltevex.application.survey.data.v1;

import com.daltevex.data.ColumnModelDataFrame;
import com.daltevex.data.DataModel;
import com.daltevex.data.DataModelDataFrame;
import com.daltevex.data.column.ColumnModel;
import com.daltevex.resources.properties.PropertiesModel;

import java.awt.Color;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;

import org.dralavio.dataframe.DataFrame;
import org.dralavio.json.DataFrameJson;

/**
 * Externalizable deserialization calls the implicit public no-argument constructor before
 * readExternal, so declaring any other constructor also requires declaring a public no-argument
 * one.
 */
public class ZvvSurveyModel implements SurveyModel, Externalizable {

   /**
    * Stored in the stream's class descriptor, so changing it makes previously saved streams
    * unreadable even though the field layout itself is governed by the version number in
    * writeExternal.
    */
   static final long serialVersionUID = 7556702268605843099L;
   private DataModel rawDataModel;
   /**
    * Stays null unless it is set or read from a stream of version 10200 or later;
    * getScaledDataFrame then returns null instead of a frame.
    */
   private DataModel scaledDataModel = null;
   /**
    * When null, getStdDevDataFrame returns null rather than wrapping it.
    */
   private DataModel stdDevDataModel;
   private DataModel observationsHierarchyDataModel;
   private DataModel variablesHierarchyDataModel;
   private DataModel timeHierarchyDataModel;
   private PropertiesModel propertiesModel;
   private ColumnModel levelsColumnModel;
   private Locale locale;
   private ImageIcon bannerImageIcon;
   private Color bannerBackground;
   /**
    * Streams of version 10000 hold no value, and readExternal then sets the latest representable
    * date, Long.MAX_VALUE milliseconds.
    */
   private Date expirationDate;
   /**
    * Read from streams of version 10100 and later; older streams get Color.white.
    */
   private Color cornerBackground;

   /**
    * While null, getPaintingColorsDataFrame returns the inline palette instead of a stored model.
    */
   private DataModel paintingColorsDataModel = null;

   /**
    * Each call wraps whatever rawDataModel holds at that moment in a new DataModelDataFrame;
    * unlike the scaled and standard deviation getters there is no null check here.
    */
   public DataFrame<Integer, String, Object> getRawDataFrame() {
      return new DataModelDataFrame(rawDataModel);
   }

    @Override
    public DataFrame<Integer, String, Object> getScaledDataFrame() {
        return scaledDataModel != null ? new DataModelDataFrame(scaledDataModel) : null;
    }

    @Override
    public DataFrame<Integer, String, Object> getStdDevDataFrame() {
        return stdDevDataModel != null ? new DataModelDataFrame(stdDevDataModel) : null;
    }

    /**
     * Like the other two hierarchy getters, this wraps the field without checking for null.
     */
    public DataFrame<Integer, String,Object> getObservationsHierarchyDataFrame() {
      return new DataModelDataFrame(observationsHierarchyDataModel);
   }

   public DataFrame<Integer, String,Object> getVariablesHierarchyDataFrame() {
      return new DataModelDataFrame(variablesHierarchyDataModel);
   }

   public DataFrame<Integer, String,Object> getTimeHierarchyDataFrame() {
      return new DataModelDataFrame(timeHierarchyDataModel);
   }

    @Override
    public DataFrame<Integer, String, Object> getLevelsDataFrame() {
        // Turns the single levels column into a frame whose column is named "Name"; returns null
        // when no levels column has been set.
        return levelsColumnModel != null ? new ColumnModelDataFrame("Name", levelsColumnModel) : null;
    }

    /**
     * A stored model always takes precedence; otherwise the fallback is parsed from inline JSON on
     * every call, giving six rows, each with a Name and ten "Color N" columns holding three
     * comma-separated integers.
     */
    @Override
    public DataFrame<Integer, String, Object> getPaintingColorsDataFrame() {
        // Falls back to a built-in default palette when no painting colors were stored
        return paintingColorsDataModel != null ? new DataModelDataFrame(paintingColorsDataModel)
                : DataFrameJson.readJson(DataFrame.Companion,
                "{\n\t\"data\": [\n\t\t{\"Name\": \"Selection\", \"Color 1\": \"0,0,0\", \"Color 2\": \"110,110,110\", \"Color 3\": \"150,150,150\", \"Color 4\": \"190,190,190\", \"Color 5\": \"190,190,190\", \"Color 6\": \"190,190,190\", \"Color 7\": \"190,190,190\", \"Color 8\": \"190,190,190\", \"Color 9\": \"190,190,190\", \"Color 10\": \"190,190,190\"},\n\t\t{\"Name\": \"Blue\", \"Color 1\": \"0,30,255\", \"Color 2\": \"101,140,255\", \"Color 3\": \"177,197,255\", \"Color 4\": \"212,223,255\", \"Color 5\": \"213,224,255\", \"Color 6\": \"214,225,255\", \"Color 7\": \"215,226,255\", \"Color 8\": \"216,227,255\", \"Color 9\": \"217,228,255\", \"Color 10\": \"218,229,255\"},\n\t\t{\"Name\": \"Red\", \"Color 1\": \"238,0,0\", \"Color 2\": \"255,127,127\", \"Color 3\": \"255,191,191\", \"Color 4\": \"255,215,215\", \"Color 5\": \"255,216,216\", \"Color 6\": \"255,217,217\", \"Color 7\": \"255,218,218\", \"Color 8\": \"255,219,219\", \"Color 9\": \"255,220,220\", \"Color 10\": \"255,221,221\"},\n\t\t{\"Name\": \"Green\", \"Color 1\": \"0,188,26\", \"Color 2\": \"48,232,74\", \"Color 3\": \"118,247,136\", \"Color 4\": \"169,243,179\", \"Color 5\": \"170,244,180\", \"Color 6\": \"171,245,181\", \"Color 7\": \"172,246,182\", \"Color 8\": \"173,247,183\", \"Color 9\": \"174,248,184\", \"Color 10\": \"175,249,185\"},\n\t\t{\"Name\": \"Yellow\", \"Color 1\": \"242,185,0\", \"Color 2\": \"255,220,64\", \"Color 3\": \"255,234,140\", \"Color 4\": \"255,246,205\", \"Color 5\": \"255,247,206\", \"Color 6\": \"255,248,207\", \"Color 7\": \"255,249,208\", \"Color 8\": \"255,250,209\", \"Color 9\": \"255,251,210\", \"Color 10\": \"255,252,211\"},\n\t\t{\"Name\": \"Purple\", \"Color 1\": \"205,0,232\", \"Color 2\": \"240,123,255\", \"Color 3\": \"250,200,255\", \"Color 4\": \"252,222,255\", \"Color 5\": \"253,223,255\", \"Color 6\": \"254,224,255\", \"Color 7\": \"255,225,255\", \"Color 8\": \"255,226,255\", \"Color 9\": \"255,227,255\", \"Color 10\": \"255,228,255\"}\n\t]\n}");
    }

    public DataModel getRawDataModel() {
      return rawDataModel;
   }

   public void setRawDataModel(DataModel rawDataModel) {
      this.rawDataModel = rawDataModel;
   }

    public DataModel getScaledDataModel() {
        return scaledDataModel;
    }

    public void setScaledDataModel(DataModel scaledDataModel) {
        this.scaledDataModel = scaledDataModel;
    }

    public DataModel getStdDevDataModel() {
      return stdDevDataModel;
   }

   public void setStdDevDataModel(DataModel stdDevDataModel) {
      this.stdDevDataModel = stdDevDataModel;
   }

   /**
    * Returns the column at index 1 of the raw data model, so rawDataModel must be set first; if it
    * is null, this throws NullPointerException.
    */
   public ColumnModel getObservationsCountColumnModel() {
      return rawDataModel.getColumnModel(1);
   }

   public DataModel getObservationsHierarchyDataModel() {
      return observationsHierarchyDataModel;
   }

   public void setObservationsHierarchyDataModel(DataModel observationsHierarchyDataModel) {
      this.observationsHierarchyDataModel = observationsHierarchyDataModel;
   }

   public DataModel getVariablesHierarchyDataModel() {
      return variablesHierarchyDataModel;
   }

   public void setVariablesHierarchyDataModel(DataModel variablesHierarchyDataModel) {
      this.variablesHierarchyDataModel = variablesHierarchyDataModel;
   }

   public DataModel getTimeHierarchyDataModel() {
      return timeHierarchyDataModel;
   }

   public void setTimeHierarchyDataModel(DataModel timeHierarchyDataModel) {
      this.timeHierarchyDataModel = timeHierarchyDataModel;
   }

   public PropertiesModel getPropertiesModel() {
      return propertiesModel;
   }

   public void setPropertiesModel(PropertiesModel propertiesModel) {
      this.propertiesModel = propertiesModel;
   }

   public ColumnModel getLevelsColumnModel() {
      return levelsColumnModel;
   }

   public void setLevelsColumnModel(ColumnModel levelsColumnModel) {
      this.levelsColumnModel = levelsColumnModel;
   }

   public Locale getLocale() {
      return locale;
   }

   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   public ImageIcon getBannerImageIcon() {
      return bannerImageIcon;
   }

   public void setBannerImageIcon(ImageIcon bannerImageIcon) {
      this.bannerImageIcon = bannerImageIcon;
   }

   public Color getBannerBackground() {
      return bannerBackground;
   }

   public void setBannerBackground(Color bannerBackground) {
      this.bannerBackground = bannerBackground;
   }

   public Color getCornerBackground() {
      return cornerBackground;
   }

   public void setCornerBackground(Color cornerBackground) {
      this.cornerBackground = cornerBackground;
   }

   public Date getExpirationDate() {
      return expirationDate;
   }

   public void setExpirationDate(Date expirationDate) {
      this.expirationDate = expirationDate;
   }

    public DataModel getPaintingColorsDataModel() {
        return paintingColorsDataModel;
    }

    /**
     * Passing null makes getPaintingColorsDataFrame fall back to the inline palette again.
     */
    public void setPaintingColorsDataModel(DataModel paintingColorsDataModel) {
        this.paintingColorsDataModel = paintingColorsDataModel;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // When a field is appended, raise this number and add a matching branch to readExternal,
        // since the stored number alone selects the read layout.
        out.writeInt(10300); // version
        // This order must match the newest branch of readExternal exactly. The scaled and painting
        // colors models come last, so each older layout is a prefix of this one: version 10000
        // stops after bannerBackground, 10100 after expirationDate and 10200 after
        // scaledDataModel.
        out.writeObject(rawDataModel);
        out.writeObject(stdDevDataModel);
        out.writeObject(observationsHierarchyDataModel);
        out.writeObject(variablesHierarchyDataModel);
        out.writeObject(timeHierarchyDataModel);
        out.writeObject(propertiesModel);
        out.writeObject(levelsColumnModel);
        out.writeObject(locale);
        out.writeObject(bannerImageIcon);
        out.writeObject(bannerBackground);
        out.writeObject(cornerBackground);
        out.writeObject(expirationDate);
        out.writeObject(scaledDataModel);
        out.writeObject(paintingColorsDataModel);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The conditions test separate versions, so at most one branch runs; a version other than
        // 10000, 10100, 10200 or at least 10300 reads nothing and leaves every field as it was.
        int version = in.readInt();
        // Oldest layout of ten objects ending at bannerBackground; the four fields it lacks get
        // defaults below.
        if (version == 10000) {
            rawDataModel = (DataModel) in.readObject();
            stdDevDataModel = (DataModel) in.readObject();
            observationsHierarchyDataModel = (DataModel) in.readObject();
            variablesHierarchyDataModel = (DataModel) in.readObject();
            timeHierarchyDataModel = (DataModel) in.readObject();
            propertiesModel = (PropertiesModel) in.readObject();
            levelsColumnModel = (ColumnModel) in.readObject();
            locale = (Locale) in.readObject();
            bannerImageIcon = (ImageIcon) in.readObject();
            bannerBackground = (Color) in.readObject();
            // No corner color was stored in this layout, so white is used.
            cornerBackground = Color.white;
            // No expiration was stored, so the latest date a Date can hold is used.
            expirationDate = new Date(Long.MAX_VALUE);
            scaledDataModel = null;
            paintingColorsDataModel = null;
        } if (version == 10100) {
            rawDataModel = (DataModel) in.readObject();
            stdDevDataModel = (DataModel) in.readObject();
            observationsHierarchyDataModel = (DataModel) in.readObject();
            variablesHierarchyDataModel = (DataModel) in.readObject();
            timeHierarchyDataModel = (DataModel) in.readObject();
            propertiesModel = (PropertiesModel) in.readObject();
            levelsColumnModel = (ColumnModel) in.readObject();
            locale = (Locale) in.readObject();
            bannerImageIcon = (ImageIcon) in.readObject();
            bannerBackground = (Color) in.readObject();
            cornerBackground = (Color) in.readObject();
            expirationDate = (Date) in.readObject();
            scaledDataModel = null;
            paintingColorsDataModel = null;
        } if (version == 10200) {
            rawDataModel = (DataModel) in.readObject();
            stdDevDataModel = (DataModel) in.readObject();
            observationsHierarchyDataModel = (DataModel) in.readObject();
            variablesHierarchyDataModel = (DataModel) in.readObject();
            timeHierarchyDataModel = (DataModel) in.readObject();
            propertiesModel = (PropertiesModel) in.readObject();
            levelsColumnModel = (ColumnModel) in.readObject();
            locale = (Locale) in.readObject();
            bannerImageIcon = (ImageIcon) in.readObject();
            bannerBackground = (Color) in.readObject();
            cornerBackground = (Color) in.readObject();
            expirationDate = (Date) in.readObject();
            scaledDataModel = (DataModel) in.readObject();
            paintingColorsDataModel = null;
        } if (version >= 10300) {
            rawDataModel = (DataModel) in.readObject();
            stdDevDataModel = (DataModel) in.readObject();
            observationsHierarchyDataModel = (DataModel) in.readObject();
            variablesHierarchyDataModel = (DataModel) in.readObject();
            timeHierarchyDataModel = (DataModel) in.readObject();
            propertiesModel = (PropertiesModel) in.readObject();
            levelsColumnModel = (ColumnModel) in.readObject();
            locale = (Locale) in.readObject();
            bannerImageIcon = (ImageIcon) in.readObject();
            bannerBackground = (Color) in.readObject();
            cornerBackground = (Color) in.readObject();
            expirationDate = (Date) in.readObject();
            scaledDataModel = (DataModel) in.readObject();
            // A null read here is kept, and the inline palette is then used for painting colors.
            paintingColorsDataModel = (DataModel) in.readObject();
        }
    }
}
