/*
 * Pairs an index name with an int type and can travel in an Android Parcel. The only way to build
 * one is from a Parcel, through the constructor or CREATOR.
 */
package com.norlafen.mode;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthIndicesInfo implements Parcelable {
    private String indexName;
    private int indexType;

    public HealthIndicesInfo(Parcel in) {
        indexName = in.readString();
        indexType = in.readInt();
    }

    public static final Creator<HealthIndicesInfo> CREATOR = new Creator<HealthIndicesInfo>() {
        @Override
        public HealthIndicesInfo createFromParcel(Parcel in) {
            return new HealthIndicesInfo(in);
        }

        @Override
        public HealthIndicesInfo[] newArray(int size) {
            return new HealthIndicesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the name, then the type, in the same order the Parcel constructor reads them.
     * Changing one side without the other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(indexName);
        dest.writeInt(indexType);
    }


    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public int getIndexType() {
        return indexType;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }
}
