/*
 * Stand-in for com.google.android.gms.fitness.data.DataSet of Google Play services (Google Fit; no
 * package registry serves it): the data points of one data source.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataSet {

    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        if (dataSource == null) {
            throw new NullPointerException("Must specify a data source");
        }
        return new DataSet(dataSource);
    }

    /** A new, empty point of this set's data source; add it once its values are set. */
    public DataPoint createDataPoint() {
        return new DataPoint(dataSource);
    }

    public void add(DataPoint dataPoint) {
        if (dataPoint.getDataSource() != dataSource) {
            throw new IllegalArgumentException("Conflicting data sources found: " + dataPoint.getDataSource() + " vs " + dataSource);
        }
        if (dataPoint.getEndTime(TimeUnit.NANOSECONDS) == 0) {
            throw new IllegalArgumentException("Data point has no timestamp: " + dataPoint);
        }
        for (Field field : dataSource.getDataType().getFields()) {
            if (!dataPoint.getValue(field).isSet()) {
                throw new IllegalArgumentException("Data point has no value for " + field + ": " + dataPoint);
            }
        }
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    @Override
    public String toString() {
        return "DataSet{" + dataSource + ", " + dataPoints + "}";
    }
}
