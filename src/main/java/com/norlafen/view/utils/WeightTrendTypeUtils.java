/*
 * Turns lists of WeightEntity readings into chart data for one body metric, picked by a type
 * string such as "weight", "fat" or "bone". getWeightFormType filters the raw readings.
 * getTrendEnityByWeightEntity builds Unit entries from each reading's value, its weight time and a
 * label string. getTrendDetalisEnityByWeightEntity builds PointUtil entries instead, with the list
 * index as x and the time cut down to HH:mm. getHaveDates parses each Unit's getExtX string into a
 * Date. Weight and bone labels go through StandardUtil.getWeightExchangeValue with the scale
 * weight and property, while the other metrics use the raw value or DecimalFormatUtils.getOne.
 */
package com.norlafen.view.utils;

import android.content.Context;

import com.norlafen.code.util.DecimalFormatUtils;
import com.norlafen.code.util.PointUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.WeightEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeightTrendTypeUtils 
{
	/**
	 * Keeps, in their original order, only the readings whose WeightEntity.getTypeValue for the
	 * type is nonzero. For example, with type "fat" a reading whose fat value is 0 is dropped. A
	 * null list gives an empty list, not null.
	 */
	public static List<WeightEntity> getWeightFormType(String type,List<WeightEntity> list)
	{
		List<WeightEntity> weightList=new ArrayList<>();
		if (list!=null)
		{
			for (WeightEntity weightEntity : list)
			{
				if (WeightEntity.getTypeValue(type, weightEntity)!=0)
				{
					weightList.add(weightEntity);
				}
				
			}
		}
		

		return weightList;
	}
	/**
	 * Matches the type exactly and is case-sensitive. An unknown or null type returns null, so
	 * callers must handle that. The list must be non-null, because every builder iterates it
	 * without a check.
	 */
	public static List<Unit> getTrendEnityByWeightEntity(Context context,String type,List<WeightEntity> list)
	{
		if ("weight".equals(type))
		{
			return getWeightTypeEntity(context,list);
		}
		if ("fat".equals(type))
		{
			return getFatTypeEntity(list);
		}
		if ("muscle".equals(type))
		{
			return getMuscleTypeEntity(list);
		}
		if ("metabolism".equals(type))
		{
			return getMetabolismTypeEntity(list);
		}
		if ("bmi".equals(type))
		{
			return getBmiTypeEntity(list);
		}
		if ("viscera".equals(type))
		{
			return getVisceralTypeEntity(list);
		}
		if ("water".equals(type))
		{
			return getWaterTypeEntity(list);
		}
		if ("bone".equals(type))
		{
			return getBoneTypeEntity(context,list);
		}
		return null;
	}
	/**
	 * The bone label comes from getWeightExchangeValue, given the bone value, the scale weight and
	 * the scale property, and is then turned into a String by concatenation.
	 */
	private static List<Unit> getBoneTypeEntity(Context context, List<WeightEntity> list)
	{
		List<Unit> lineEntities=new ArrayList<>();
		for (WeightEntity weightEntity : list)
		{
			lineEntities.add(new Unit(weightEntity.getBone(), weightEntity.getWeight_time(),StandardUtil.getWeightExchangeValue(context, weightEntity.getBone(), weightEntity.getScaleweight(), weightEntity.getScaleproperty())+""));
		}
		return lineEntities;
		
	}
	private static List<Unit> getVisceralTypeEntity(List<WeightEntity> list)
	{
		List<Unit> lineEntities=new ArrayList<>();
		for (WeightEntity weightEntity : list)
		{
			lineEntities.add(new Unit(weightEntity.getViscera(), weightEntity.getWeight_time(), weightEntity.getViscera()+""));
		}
		return lineEntities;
	}
	public static List<Unit> getWaterTypeEntity(List<WeightEntity> list)
	{
		List<Unit> lineEntities=new ArrayList<>();
		for (WeightEntity weightEntity : list)
		{
			lineEntities.add(new Unit(weightEntity.getWater(), weightEntity.getWeight_time(), weightEntity.getWater()+""));
		}
		return lineEntities;
	}
	public static List<Unit> getMetabolismTypeEntity(List<WeightEntity> list)
	{
		List<Unit> lineEntities=new ArrayList<>();
		for (WeightEntity weightEntity : list)
		{
			lineEntities.add(new Unit(weightEntity.getMetabolism(), weightEntity.getWeight_time(), weightEntity.getMetabolism()+""));
		}
		return lineEntities;
	}
	/**
	 * Every reading gives exactly one Unit. The plotted value stays the raw weight, and only the
	 * label is converted through StandardUtil.
	 */
	public static List<Unit> getWeightTypeEntity(Context context,List<WeightEntity> list)
	{
		List<Unit> lineEntities=new ArrayList<>();
		for (WeightEntity weightEntity : list)
		{
			lineEntities.add(new Unit(weightEntity.getWeight(), weightEntity.getWeight_time(),StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(), weightEntity.getScaleweight(), weightEntity.getScaleproperty())+""));
		}
		return lineEntities;
	}
	public static List<Unit> getBmiTypeEntity(List<WeightEntity> list)
	{
		List<Unit> lineEntities=new ArrayList<>();
		for (WeightEntity weightEntity : list)
		{
			lineEntities.add(
					new Unit(weightEntity.getBmi(), weightEntity.getWeight_time(), weightEntity.getBmi()+""));
		}
		return lineEntities;
	}
	/**
	 * This is the only Unit builder that filters. Readings with a fat value of zero or below are
	 * skipped, so its result can be shorter than the input and than the other metrics' lists.
	 */
	public static List<Unit> getFatTypeEntity(List<WeightEntity> list)
	{

		List<Unit> lineEntities=new ArrayList<>();
		for (WeightEntity weightEntity : list)
		{
			if (weightEntity.getAxunge()>0)
			{
				lineEntities.add(new Unit(weightEntity.getAxunge(), weightEntity.getWeight_time(), weightEntity.getAxunge()+""));
			}
		}

		return lineEntities;
	}
	public static List<Unit> getMuscleTypeEntity(List<WeightEntity> list)
	{

		List<Unit> lineEntities=new ArrayList<>();
		for (WeightEntity weightEntity : list)
		{
			lineEntities.add(new Unit(weightEntity.getMuscle(), weightEntity.getWeight_time(), weightEntity.getMuscle()+""));
		}

		return lineEntities;
	}

	/**
	 * Returns one Date per Unit in the same order. Each getExtX string is read with the pattern
	 * yyyy-MM-dd through TimeUtil.getTimestamp, and the result is wrapped in a Date.
	 */
	public static ArrayList<Date> getHaveDates(List<Unit> lineEntities)
	{
		ArrayList<Date> mHasDatesArray=new ArrayList<>();
		for (Unit lineEntity : lineEntities)
		{
			mHasDatesArray.add(new Date(TimeUtil.getTimestamp(lineEntity.getExtX(), "yyyy-MM-dd")));
		}
		return mHasDatesArray;
	}
	/**
	 * Uses the same type-to-builder mapping as getTrendEnityByWeightEntity and also returns null
	 * for an unknown type.
	 */
	public static List<PointUtil> getTrendDetalisEnityByWeightEntity(Context context,String type,List<WeightEntity> list)
	{
		if ("weight".equals(type))
		{
			return getWeightTypeDeatlisEntity(context,list);
		}
		if ("fat".equals(type))
		{
			return getFatTypeDeatlisEntity(list);
		}
		if ("muscle".equals(type))
		{
			return getMuscleTypeDeatlisEntity(list);
		}
		if ("metabolism".equals(type))
		{
			return getMetabolismTypeDeatlisEntity(list);
		}
		if ("bmi".equals(type))
		{
			return getBmiTypeDeatlisEntity(list);
		}
		if ("viscera".equals(type))
		{
			return getVisceralTypeDeatlisEntity(list);
		}
		if ("water".equals(type))
		{
			return getWaterTypeDeatlisEntity(list);
		}
		if ("bone".equals(type))
		{
			return getBoneTypeDeatlisEntity(context,list);
		}
		return null;
	}
	private static List<PointUtil> getBoneTypeDeatlisEntity(Context context, List<WeightEntity> list)
	{
		List<PointUtil> lineEntities=new ArrayList<>();
		// x is the reading's index in the list, so points are spaced evenly no matter how far
		// apart the readings are in time.
		for (int i=0;i<list.size();i++)
		{
			WeightEntity weightEntity=list.get(i);
			// The time label is reformatted from "yyyy-MM-dd HH:mm:ss" to "HH:mm", so a reading
			// taken at 08:30:15 is labelled "08:30".
			lineEntities.add(new PointUtil(weightEntity.getBone(),i, TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm"), StandardUtil.getWeightExchangeValue(context, weightEntity.getBone(), weightEntity.getBone()+"", weightEntity.getScaleproperty())+""));
		}
		return lineEntities;
	}
	public static List<PointUtil> getWeightTypeDeatlisEntity(Context context,List<WeightEntity> list)
	{
		List<PointUtil> lineEntities=new ArrayList<>();
		for (int i=0;i<list.size();i++)
		{
			WeightEntity weightEntity=list.get(i);
			// The label is the value StandardUtil.getWeightExchangeValue returns for the weight,
			// the scale weight and the scale property, passed without string concatenation.
			lineEntities.add(new PointUtil(weightEntity.getWeight(),i, TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm"), StandardUtil.getWeightExchangeValue(context, weightEntity.getWeight(), weightEntity.getScaleweight(), weightEntity.getScaleproperty())));
		}
		return lineEntities;
	}
	/**
	 * Unlike getFatTypeEntity, this keeps every reading, including those with a fat value of zero,
	 * so its point count always equals the list size.
	 */
	public static List<PointUtil> getFatTypeDeatlisEntity(List<WeightEntity> list)
	{
		List<PointUtil> lineEntities=new ArrayList<>();
		for (int i=0;i<list.size();i++)
		{
			WeightEntity weightEntity=list.get(i);
			// The label is the fat value formatted by DecimalFormatUtils.getOne, while the y value
			// stays unformatted.
			lineEntities.add(new PointUtil(weightEntity.getAxunge(),i, TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm"),DecimalFormatUtils.getOne(weightEntity.getAxunge())));
		}
		return lineEntities;
	}
	public static List<PointUtil> getMuscleTypeDeatlisEntity(List<WeightEntity> list)
	{
		List<PointUtil> lineEntities=new ArrayList<>();
		for (int i=0;i<list.size();i++)
		{
			WeightEntity weightEntity=list.get(i);
			lineEntities.add(new PointUtil(weightEntity.getMuscle(),i, TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm"),DecimalFormatUtils.getOne(weightEntity.getMuscle())));
		}
		return lineEntities;
	}
	/**
	 * Built the same way as the other detail builders, with the index as x, an HH:mm time and the
	 * label from getOne.
	 */
	public static List<PointUtil> getMetabolismTypeDeatlisEntity(List<WeightEntity> list)
	{
		List<PointUtil> lineEntities=new ArrayList<>();
		for (int i=0;i<list.size();i++)
		{
			WeightEntity weightEntity=list.get(i);
			lineEntities.add(new PointUtil(weightEntity.getMetabolism(),i, TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm"),DecimalFormatUtils.getOne(weightEntity.getMetabolism())));
		}
		return lineEntities;
	}
	public static List<PointUtil> getWaterTypeDeatlisEntity(List<WeightEntity> list)
	{
		List<PointUtil> lineEntities=new ArrayList<>();
		for (int i=0;i<list.size();i++)
		{
			WeightEntity weightEntity=list.get(i);
			lineEntities.add(new PointUtil(weightEntity.getWater(),i, TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm"),DecimalFormatUtils.getOne(weightEntity.getWater())));
		}
		return lineEntities;
	}
	public static List<PointUtil> getBmiTypeDeatlisEntity(List<WeightEntity> list)
	{
		List<PointUtil> lineEntities=new ArrayList<>();
		for (int i=0;i<list.size();i++)
		{
			WeightEntity weightEntity=list.get(i);
			lineEntities.add(new PointUtil(weightEntity.getBmi(),i, TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm"),DecimalFormatUtils.getOne(weightEntity.getBmi())));
		}
		return lineEntities;
	}
	/**
	 * The viscera label here is formatted by getOne, whereas getVisceralTypeEntity uses plain
	 * string concatenation, so the same reading can be labelled differently in the two views.
	 */
	public static List<PointUtil> getVisceralTypeDeatlisEntity(List<WeightEntity> list)
	{
		List<PointUtil> lineEntities=new ArrayList<>();
		for (int i=0;i<list.size();i++)
		{
			WeightEntity weightEntity=list.get(i);
			lineEntities.add(new PointUtil(weightEntity.getViscera(),i, TimeUtil.dateFormatChange(weightEntity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "HH:mm"),DecimalFormatUtils.getOne(weightEntity.getViscera())));
		}
		return lineEntities;
	}
}
