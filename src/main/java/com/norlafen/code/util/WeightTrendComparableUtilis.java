package com.norlafen.code.util;

import com.norlafen.mode.WeightEntity;

import java.util.Comparator;

/**
 * Orders weight records by weight_time, earliest first. The times are
 * "yyyy-MM-dd HH:mm:ss" text, which sorts in time order as plain strings; a missing time sorts
 * first.
 */
public class WeightTrendComparableUtilis implements Comparator<WeightEntity> {

    @Override
    public int compare(WeightEntity lhs, WeightEntity rhs) {
        String l = lhs.getWeight_time() == null ? "" : lhs.getWeight_time();
        String r = rhs.getWeight_time() == null ? "" : rhs.getWeight_time();
        return l.compareTo(r);
    }
}
