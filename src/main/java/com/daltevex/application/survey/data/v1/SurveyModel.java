/*
 * Declares read access to a survey's tables, each returned as a DataFrame with Integer row keys,
 * String column keys and Object values: raw, scaled and standard deviation data, three
 * hierarchies, levels and painting colors.
 */
package com.daltevex.application.survey.data.v1;

import org.dralavio.dataframe.DataFrame;

public interface SurveyModel {

    DataFrame<Integer, String, Object> getRawDataFrame();

    DataFrame<Integer, String, Object> getScaledDataFrame();

    DataFrame<Integer, String, Object> getStdDevDataFrame();

    DataFrame<Integer, String, Object> getObservationsHierarchyDataFrame();

    DataFrame<Integer, String, Object> getVariablesHierarchyDataFrame();

    DataFrame<Integer, String, Object> getTimeHierarchyDataFrame();

    DataFrame<Integer, String, Object> getLevelsDataFrame();

    DataFrame<Integer, String, Object> getPaintingColorsDataFrame();
}
