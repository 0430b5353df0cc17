package com.norlafen.btcontrol.logic;

import java.util.Comparator;

/**
 * Orders history rows newest first by their weight time. The times are "yyyy-MM-dd HH:mm[:ss]"
 * texts, whose text order is their time order. Rows with the same time keep their order, so a
 * month header stays on the row it was built on.
 */
public class WeightHistoryComparable implements Comparator<WeightHistoryHelp> {

    @Override
    public int compare(WeightHistoryHelp lhs, WeightHistoryHelp rhs) {
        return rhs.getWeightTime().compareTo(lhs.getWeightTime());
    }
}
