/*
 * Binds a body-composition report into a RecyclerView: adapter position 0 is a header built from
 * the current WeightEntity and RoleInfo, and each later position shows one map from dataMap,
 * shifted by one for the header. The header shows the weight ring, the progress toward the goal
 * weight, the change since the previous stored record, a score and a random BMI tip. It also hides
 * the comparison and goal parts in visitor mode. Data rows share the adapter's expand/collapse
 * fields: a click on a row updates them, rebinds every row through notifyDataSetChanged and passes
 * that row's adapter position to the OnItemClickListener. update swaps the list, while the entity,
 * role and the two counts are fixed at construction.
 */
package com.norlafen.btcontrol.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.family.STWeightInitActivity;
import com.norlafen.btcontrol.activity.family.WeightGoalActivity;
import com.norlafen.btcontrol.logic.IndicatorLoader;
import com.norlafen.btcontrol.widget.MyRound;
import com.norlafen.code.algorithm.CsAlgoBuilderNew;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.OnChangedListener;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.BaseHolder;
import com.norlafen.view.CustomReportView;
import com.norlafen.view.text.CustomTextView;
import com.norlafen.view.utils.Utili;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ReportDataAdapter extends RecyclerView.Adapter<BaseHolder> {
	private static final String TAG = "ReportDataAdapter";
	private static final int TYPE_TOP = 1;
	private static final int TYPE_STICKER = 2;
	private List<Map<String, Object>> dataMap;
	private Activity mContext;
	private WeightEntity weightEntity;
	private WeightEntity lastWeightEntity;
	private RoleInfo roleInfo;
	/**
	 * Counts passed in by the caller and written as plain text into the header; only the
	 * constructor sets them.
	 */
	private int daBiao;
	private int buDabiao;
	private OnItemClickListener mItemClickListener;
	private OnChangedListener mOnChangedListener;
	private StandardUtil mStandardUtil;
	private String mCurUnit;
	private DataEngine mDataEngine;
	/**
	 * Data index (not adapter position) of the row clicked most recently; -1 until the first
	 * click.
	 */
	private int saveOpenPosition = -1;
	/**
	 * Data index that was opened most recently; changePostion compares the clicked index with it
	 * to decide between opening and closing.
	 */
	private int lastOpenPosition = -1;
	/**
	 * True while some row is expanded; refreshData shows the detail panel only when this is set
	 * and the row's index equals saveOpenPosition.
	 */
	private boolean isOpenFalge = false;
	/**
	 * Color resource ids handed to MyRound together with the standard-weight ranges from
	 * StandardUtil, in this order.
	 */
	private int[] colors = {R.color.main_top_color1,
			R.color.main_top_color2,
			R.color.main_top_color3,
			R.color.main_top_color4
	};

	public ReportDataAdapter(Activity context, List<Map<String, Object>> dataMap,
							 WeightEntity weightEntity, RoleInfo roleInfo, OnChangedListener mOnChangedListener
							, OnItemClickListener mItemClickListener, int buDabiao, int daBiao) {
		this.dataMap = dataMap;
		mContext = context;
		this.weightEntity = weightEntity;
		this.roleInfo = roleInfo;
		mStandardUtil = StandardUtil.getInstance(context);
		mDataEngine = DataEngine.getInstance(context);
		this.mOnChangedListener = mOnChangedListener;
		 this.mItemClickListener = mItemClickListener;
		 this.daBiao = daBiao;
		 this.buDabiao = buDabiao;
	}

	/**
	 * Replaces only the list reference and rebinds everything; the open-row fields are kept, so an
	 * open index now refers to whatever row sits at that index in the new list.
	 */
	public void update(List<Map<String, Object>> dataMap) {
		this.dataMap = dataMap;
		notifyDataSetChanged();
	}

	@Override
	public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// getItemViewType only ever returns TYPE_TOP or TYPE_STICKER, so one of these two branches
		// is always taken.
		if (viewType == TYPE_TOP) {
			View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.vister_top_layout, parent, false);
			return new HomeTopHolder(view1);
		} else if (viewType == TYPE_STICKER) {
			View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_data_fragment_list_item, parent, false);
			return new ViewHolder(view2);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(BaseHolder holder, int position) {
		// Data holders read dataMap at position - 1 because position 0 is the header; with a null
		// list the single data row is left unbound.
		if (holder instanceof ViewHolder) {
			if (dataMap != null) {
				((BaseHolder<Map<String, Object>>) holder).refreshData(dataMap.get(position - 1), position - 1);
			}
		} else if (holder instanceof HomeTopHolder) {
			((BaseHolder<WeightEntity>) holder).refreshData(weightEntity, position);
		}
	}

	@Override
	public int getItemCount() {
		// One header plus one row per map, e.g. 5 maps give 6 items; a null list still yields 2 so
		// the header and an empty row appear.
		return dataMap == null ? 2 : dataMap.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_TOP;
		} else {
			return TYPE_STICKER;
		}
	}

	public class ViewHolder extends BaseHolder<Map<String, Object>> {
		TextView name;
		CustomTextView value;
		CustomTextView unit;
		CustomTextView standard;
		ImageView icon;
		LinearLayout indexBottomLl;
		LinearLayout bgLayout;
		CustomTextView indexMessageCtv;
		CustomReportView customReportView;
		LinearLayout itemLl;

		public ViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.nameText);
			standard = (CustomTextView) view.findViewById(R.id.stateText);
			// Exactly one value/unit pair stays visible: the _ar views when LanguageUIUtil reports
			// isArOrIw, otherwise the plain ones.
			if (LanguageUIUtil.getInstance(mContext).isArOrIw()) {
				value = (CustomTextView) view.findViewById(R.id.valueStrText_ar);
				unit = (CustomTextView) view.findViewById(R.id.unitStrText_ar);
				view.findViewById(R.id.valueStrText).setVisibility(View.GONE);
				view.findViewById(R.id.unitStrText).setVisibility(View.GONE);
			} else {
				value = (CustomTextView) view.findViewById(R.id.valueStrText);
				unit = (CustomTextView) view.findViewById(R.id.unitStrText);
				view.findViewById(R.id.valueStrText_ar).setVisibility(View.GONE);
				view.findViewById(R.id.unitStrText_ar).setVisibility(View.GONE);
			}
			icon = (ImageView) view.findViewById(R.id.iconImg);
			indexBottomLl = (LinearLayout) view.findViewById(R.id.index_bottom_ll);
			bgLayout = (LinearLayout) view.findViewById(R.id.bgLayout);
			indexMessageCtv = (CustomTextView) view.findViewById(R.id.index_message_ctv);
			customReportView = (CustomReportView) view.findViewById(R.id.index_crv);
			itemLl = (LinearLayout) view.findViewById(R.id.item_ll);
			// Row content is hidden when there is no entity or its weight is not positive; this
			// runs only at creation, and refreshData never changes itemLl.
			if (weightEntity == null) {
				itemLl.setVisibility(View.GONE);
			} else {
				if (weightEntity.getWeight() > 0) {
					itemLl.setVisibility(View.VISIBLE);
				} else {
					itemLl.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Each map must carry name, icon and index_interpretation (resource ids as text), unit,
		 * value, and optionally standardName with a color resource id under standardImage.
		 */
		@Override
		public void refreshData(Map<String, Object> tmp, int index) {
			super.refreshData(tmp, index);
			// When the role's isSkip is 1 only the first data row shows its body, so the rest of
			// the list is collapsed to that row.
			if (roleInfo.getIsSkip() == 1) {
				if (index == 0) {
					bgLayout.setVisibility(View.VISIBLE);
				} else {
					bgLayout.setVisibility(View.GONE);
				}
			} else {
				bgLayout.setVisibility(View.VISIBLE);
			}
			name.setText(dataMap.get(index).get("name").toString());
			icon.setImageResource(Integer.parseInt(dataMap.get(index).get("icon").toString()));
			if (dataMap.get(index).get("standardName") != null) {
				// The badge is styled only when the resolved color is non-zero; the rounded
				// background uses a 10 px radius filled with that color.
				if (mContext.getResources().getColor((Integer) dataMap.get(index).get("standardImage")) != 0) {
					standard.setText(dataMap.get(index).get("standardName").toString().toString());
					GradientDrawable shape = new GradientDrawable();
					shape.setCornerRadius(10);
					//填充色
					shape.setColor(mContext.getResources().getColor((Integer) dataMap.get(index).get("standardImage")));
					//把shape塞进去
					standard.setBackgroundDrawable(shape);
				}
			}
			try {
				// A value equal to the reportNoData string shrinks the text to 26 and hides badge,
				// gauge and unit; any other value restores them at size 32.
				if (mContext.getString(R.string.reportNoData).equals(dataMap.get(index).get("value").toString())) {
					value.setTextSize(26);
					standard.setVisibility(View.INVISIBLE);
					customReportView.setVisibility(View.GONE);
					unit.setVisibility(View.INVISIBLE);
				} else {
					value.setTextSize(32);
					standard.setVisibility(View.VISIBLE);
					customReportView.setVisibility(View.VISIBLE);
					unit.setVisibility(View.VISIBLE);
				}
				value.setText(dataMap.get(index).get("value").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These reads sit outside the try block, so the map must hold unit and a numeric
			// index_interpretation.
			unit.setText(dataMap.get(index).get("unit").toString());
			indexMessageCtv.setText(mContext.getString(Integer.parseInt(
					dataMap.get(index).get("index_interpretation").toString())));
			IndicatorLoader.setIndexView(mContext, customReportView, dataMap.get(index).get("name").toString(), weightEntity, roleInfo);
			// Runs after setIndexView and the no-data check on purpose: rows with these four names
			// always lose badge and gauge, whatever was set above.
			if (dataMap.get(index).get("name").toString().equals(mContext.getString(R.string.reportBodyAge)) ||
					dataMap.get(index).get("name").toString().equals(mContext.getString(R.string.detailThinWeight)) ||
					dataMap.get(index).get("name").toString().equals(mContext.getString(R.string.reportStandardWeight))
					|| dataMap.get(index).get("name").toString().equals(mContext.getString(R.string.bodyType))) {
				standard.setVisibility(View.INVISIBLE);
				customReportView.setVisibility(View.GONE);
			}
			// These three names keep their badge but never show the gauge.
			if (dataMap.get(index).get("name").toString().equals(mContext.getString(R.string.new_tips19)) ||
					dataMap.get(index).get("name").toString().equals(mContext.getString(R.string.new_tips20)) ||
					dataMap.get(index).get("name").toString().equals(mContext.getString(R.string.new_tips21))) {
				customReportView.setVisibility(View.GONE);
			}

			if (dataMap.get(index).get("name").toString().equals(mContext.getString(R.string.bodyType))) {
				value.setTextSize(26);
			}
			// Toggle rule (applied in changePostion): the first click on a row opens it. A click
			// on a different row opens that row. A second click on the open row closes it and
			// clears isOpenFalge. Every other row is collapsed.
			if (saveOpenPosition == index && isOpenFalge) {
				indexBottomLl.setVisibility(View.VISIBLE);
			} else {
				indexBottomLl.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind so it captures the index the holder
			// currently shows.
			bgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePostion(index);
				}
			});
		}

		/**
		 * Applies the toggle for the clicked data index, stores it and rebinds all rows, so
		 * refreshData above shows the result.
		 */
		private void changePostion(int position) {
			// Example: rows 2 then 2 clicked: first click sets open and lastOpenPosition 2, second
			// finds both true and closes; clicking 3 afterwards reopens with 3.
			if (isOpenFalge && lastOpenPosition == position) {
				isOpenFalge = false;
			} else {
				isOpenFalge = true;
				lastOpenPosition = position;
			}
			saveOpenPosition = position;
			notifyDataSetChanged();
			if (mItemClickListener != null) {
				// getItemCount() - 1 - position equals 1 only for the last data row; e.g. 5 maps,
				// index 4: 6-1-4 is 1 and getItemCount()-1 gives 5, the same as index+1, so the
				// listener receives the adapter position of the clicked row.
				if (getItemCount() - 1 - position == 1) {
					mItemClickListener.onItemClick(getItemCount() - 1);
				} else {
					mItemClickListener.onItemClick(position + 1);
				}
			}
		}
	}

	public class HomeTopHolder extends BaseHolder<WeightEntity> {
		CustomTextView weightValue;
		TextView weightUnit;
		LinearLayout compareLl;
		TextView budabiaoTV;
		TextView dabiaoTv;
		TextView isLastCountTv;
		TextView bodyScorsTv;
		TextView bmiTipsMsgTv;
		LinearLayout targetLayout;
		TextView goalText;
		TextView goalWeightText;
		CustomTextView lastDate;
		LinearLayout failerLl;
		FrameLayout historyFl;
		ProgressBar targetProgress;
		View targetAnimView;
		View bottom_view;
		MyRound myRound;
		CustomReportView customReportView;

		public HomeTopHolder(View view) {
			super(view);
			weightValue = (CustomTextView) itemView.findViewById(R.id.weightValue);
			weightUnit = (TextView) itemView.findViewById(R.id.weightUnit);
			compareLl = (LinearLayout) itemView.findViewById(R.id.compare_ll);
			budabiaoTV = (TextView) itemView.findViewById(R.id.budabiao_tv);
			dabiaoTv = (TextView) itemView.findViewById(R.id.dabiao_tv);
			isLastCountTv = (TextView) itemView.findViewById(R.id.last_count);
			bodyScorsTv = (TextView) itemView.findViewById(R.id.body_scores);
			bmiTipsMsgTv = (TextView) itemView.findViewById(R.id.bmi_tips_tv);
			targetLayout = (LinearLayout) itemView.findViewById(R.id.targetLayout);
			goalText = (TextView) itemView.findViewById(R.id.goalText);
			goalWeightText =  (TextView) itemView.findViewById(R.id.goalWeightText);
			lastDate = (CustomTextView)itemView.findViewById(R.id.last_date_ctv);
			failerLl = (LinearLayout) itemView.findViewById(R.id.failer_ll);
			historyFl = (FrameLayout) itemView.findViewById(R.id.history_fl);
			targetProgress = (ProgressBar) itemView.findViewById(R.id.targetProgress);
			targetAnimView = itemView.findViewById(R.id.targetAnimView);
			bottom_view = itemView.findViewById(R.id.bottom_view);
			myRound = (MyRound) itemView.findViewById(R.id.myround);
			customReportView = (CustomReportView) itemView.findViewById(R.id.index_crv);
			myRound.setRoundwidth(Utili.dip2px(12));
			// The ring's unit label comes from StandardUtil's current weight unit when the holder
			// is created.
			myRound.setUnit(mContext.getString(StandardUtil.getInstance(mContext).getWeightExchangeUnit()));
		}

		@Override
		public void refreshData(WeightEntity tmp, int index) {
			super.refreshData(tmp, index);
			// Re-read on every bind so the goal text below uses the unit that is current now.
			mCurUnit = mContext.getString(mStandardUtil.getWeightExchangeUnit());
			if (weightEntity == null) {
				// With no entity the comparison and goal areas stay visible except in visitor
				// mode, filled with zeros and dashes.
				compareLl.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor") ? View.GONE : View.VISIBLE);
				targetLayout.setVisibility(mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor") ? View.GONE : View.VISIBLE);
				bottom_view.setVisibility(View.GONE);
				budabiaoTV.setText("0");
				dabiaoTv.setText("0");
				isLastCountTv.setText("- -");
				bodyScorsTv.setText("- -");
				bmiTipsMsgTv.setText("");
				customReportView.setVisibility(View.GONE);
				goalWeightText.setText("");
				targetProgress.setProgress(0);
				// Posted so the bar has been measured; width * 0 / 100 is 0, so the marker
				// animates back to its start.
				targetProgress.post(new Runnable() {
					@Override
					public void run() {
						int width = targetProgress.getMeasuredWidth();
						int tranVal = width * 0 / 100;
						ObjectAnimator animator = ObjectAnimator.ofFloat(targetAnimView,
								"translationX", 0, tranVal);
						animator.setDuration(500);
						animator.start();
					}
				});
				historyFl.setVisibility(View.INVISIBLE);
				weightValue.setText(R.string.reportNoData);
				weightValue.setTextSize(46);
				refrshWeightNullView();
			} else {
				// A stored entity without a positive weight is treated like no data, but the goal
				// and comparison areas are hidden even for non-visitors.
				if (weightEntity.getWeight() <= 0) {
					compareLl.setVisibility(View.GONE);
					targetLayout.setVisibility(View.GONE);
					bottom_view.setVisibility(View.GONE);
					historyFl.setVisibility(View.INVISIBLE);
					weightValue.setText(R.string.reportNoData);
					weightValue.setTextSize(46);
					refrshWeightNullView();
				} else {
					compareLl.setVisibility(View.VISIBLE);
					targetLayout.setVisibility(View.VISIBLE);
					bottom_view.setVisibility(View.VISIBLE);
					historyFl.setVisibility(View.VISIBLE);
					weightValue.setTextSize(92);
					// Sets the weight text and the ring first; the visitor check below then
					// overrides the visibility just set.
					refrshNormalWeightView();
					if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
						compareLl.setVisibility(View.GONE);
						targetLayout.setVisibility(View.GONE);
						bottom_view.setVisibility(View.GONE);
					} else {
						compareLl.setVisibility(View.VISIBLE);
						targetLayout.setVisibility(View.VISIBLE);
						bottom_view.setVisibility(View.VISIBLE);
						// Fetched only for non-visitors; it is an adapter field, so in visitor
						// mode the difference below uses whatever an earlier bind left, or 0 if it
						// is still null.
						lastWeightEntity = RoleDataDBUtil.getInstance(mContext).findReciprocalSecondRoleDataByRoleId(roleInfo);
						goalWeightText.setText(StandardUtil.getWeightExchangeValue(mContext,roleInfo.getWeight_goal(), "", (byte) 1)+mCurUnit);
						lastDate.setText(TimeUtil.formatTime(weightEntity.getWeight_time(),
								LanguageUIUtil.getInstance(mContext).isChinese()?"yyyy-MM-dd HH:mm": "MM/dd/yyyy HH:mm"));
						float goalW = roleInfo.getWeight_goal();
						float cswB = weightEntity.getWeight();
						// Closeness to goal as a percent: goal 60, weight 66 gives 100 - 10 = 90;
						// weight 130 gives about -16, clamped to 0. A goal of 0 makes the float
						// division infinite, and the cast and clamp end at 0.
						int progressResult = (int) (100 - (Math.abs(goalW - cswB) / goalW) * 100);
						progressResult = progressResult > 0 ? progressResult : 0;
						targetProgress.setProgress(progressResult);
						int finalProgressResult = progressResult;
						targetProgress.post(new Runnable() {
							@Override
							public void run() {
								int width = targetProgress.getMeasuredWidth();
								// Moves the marker in proportion to the bar width, e.g. 600 px at
								// 90 percent gives 540 px over 500 ms.
								int tranVal = width * finalProgressResult / 100;
								ObjectAnimator animator = ObjectAnimator.ofFloat(targetAnimView,
										"translationX", 0, tranVal);
								animator.setDuration(500);
								animator.start();
							}
						});
					}
					// An axunge of -1 shows the failure hint, except when the entity's YUNKANGV15
					// flag is 1 and the app is in visitor mode.
					if (weightEntity.getAxunge() == -1) {
						if (weightEntity.getIsYUNKANGV15() == 1 && mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
							failerLl.setVisibility(View.GONE);
						} else {
							failerLl.setVisibility(View.VISIBLE);
						}
					} else {
						failerLl.setVisibility(View.GONE);
					}
					// Tapping the hint shows both device-name tip strings, joined by a newline, in
					// one long toast.
					failerLl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String tipMessage = v.getContext().getString(R.string.device_name_tips1) +
									"\n" + v.getContext().getString(R.string.device_name_tips2);
							Toast.makeText(v.getContext()
									, tipMessage, Toast.LENGTH_LONG).show();
						}
					});

					// The target editor receives the RoleInfo and an UPDATE marker and is started
					// for result with request code 1 on the host Activity.
					targetLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent;
							// 1403 is the stone weight unit
							if (PrefsUtil.getInstance(mContext).getIntWeightUnit() == PrefsUtil.ST) {
								intent = new Intent(mContext, STWeightInitActivity.class);
							} else {
								intent = new Intent(mContext, WeightGoalActivity.class);
							}
							intent.putExtra("REQUST_UPDATE", "UPDATE");
							intent.putExtra("REQUST_MSG", roleInfo);
							mContext.startActivityForResult(intent, 1);
						}
					});
					budabiaoTV.setText( buDabiao+ "");
					dabiaoTv.setText(daBiao + "");
					// With no earlier record the previous weight is 0, so the difference equals
					// the whole current weight.
					float lastWeight = 0;
					if (lastWeightEntity == null)
						lastWeight = 0;
					else
						lastWeight = lastWeightEntity.getWeight();
					float diff = StandardUtil.getWeightExchangeValue(mContext, weightEntity.getWeight() - lastWeight);
					// Non-negative changes get an explicit plus; negative ones are written as a
					// minus followed by the absolute value.
					if (diff >= 0) {
						isLastCountTv.setText("+" + diff);
					} else {
						isLastCountTv.setText("-" + Math.abs(diff));
					}
					// Sex is passed as 1 when the role's sex equals the literal shown and 0
					// otherwise; age is derived from the birthday and R1 comes from the entity.
					float score = CsAlgoBuilderNew.getScore(weightEntity.getWeight(),
							roleInfo.getHeight(), TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday()),
							roleInfo.getSex().equals("男") ? 1 : 0, weightEntity.getR1());
					bodyScorsTv.setText(score + "");
					int bmiLevel = StandardUtil.getBmiLevel(weightEntity);
					List<String> tips = new ArrayList<>();
					tips.add(mContext.getString(R.string.new_tips5));
					tips.add(mContext.getString(R.string.new_tips6));
					tips.add(mContext.getString(R.string.new_tips7));
					List<String> tips2 = new ArrayList<>();
					tips2.add(mContext.getString(R.string.new_tips8));
					tips2.add(mContext.getString(R.string.new_tips9));
					tips2.add(mContext.getString(R.string.new_tips10));
					List<String> tips3 = new ArrayList<>();
					tips3.add(mContext.getString(R.string.new_tips11));
					tips3.add(mContext.getString(R.string.new_tips12));
					tips3.add(mContext.getString(R.string.new_tips13));
					List<String> tips4 = new ArrayList<>();
					tips4.add(mContext.getString(R.string.new_tips14));
					tips4.add(mContext.getString(R.string.new_tips15));
					tips4.add(mContext.getString(R.string.new_tips16));
					// Tips are grouped by BMI level 1 to 4, three per level; getBmiLevel must
					// return one of those keys, since any other gives a null list.
					HashMap<Integer, List<String>> map = new HashMap<>();
					map.put(1, tips);
					map.put(2, tips2);
					map.put(3, tips3);
					map.put(4, tips4);
					Random r = new Random();
					// nextInt(3) yields 0, 1 or 2, so each bind picks one of the three tips for
					// the level at random.
					int size = r.nextInt(3);
					String bmiMessage = map.get(bmiLevel).get(size);
					bmiTipsMsgTv.setText(bmiMessage);
					customReportView.setVisibility(View.VISIBLE);
					IndicatorLoader.setIndexView(mContext, customReportView, mContext.getString(R.string.detailBmi), weightEntity, roleInfo);
				}
			}
		}

		/**
		 * Re-reads the entity by role id and time so the stored row is the one changed; if none is
		 * found nothing happens.
		 */
		private void onDelete(int position) {
			if (weightEntity != null) {
				weightEntity = RoleDataDBUtil.getInstance(mContext).findRoleDataByRoleIdAndTime(weightEntity.getRole_id(),
						weightEntity.getWeight_time());
			}
			if (weightEntity == null) {
				return;
			}
			// A record with id 0 is removed from the database; any other is kept with isdelete set
			// to 1. The engine and the change listener are told in both cases.
			if(weightEntity.getId() == 0){
				RoleDataDBUtil.getInstance(mContext).removeRoleData(weightEntity.getRole_id(), weightEntity.getWeight_time());
			}else{
				weightEntity.setIsdelete(1);
				RoleDataDBUtil.getInstance(mContext).modifyRoleDataByTime(weightEntity);
			}
			mDataEngine.parseDeleteRoleData(weightEntity);
			if (mOnChangedListener != null) {
				mOnChangedListener.OnChanged(null, position);
			}
		}

		/**
		 * The shown value is converted with the entity's scale weight and scale property; the ring
		 * ranges use the height from getCalHeight.
		 */
		private void refrshNormalWeightView() {
			weightValue.setText(StandardUtil.getWeightExchangeValue(mContext, weightEntity.getWeight(), weightEntity.getScaleweight(), weightEntity.getScaleproperty()));
			weightUnit.setText(mContext.getString(mStandardUtil.getWeightExchangeUnit()));
			calAnim(mStandardUtil.getWeightStandardRange1(StandardUtil.getCalHeight(roleInfo, weightEntity)));
		}

		private void refrshWeightNullView() {
			// Without a usable measurement the ring ranges come straight from the role's height.
			calAnim(mStandardUtil.getWeightStandardRange1(roleInfo.getHeight()));
		}

		/**
		 * The ring gets its colors, the standard ranges and the current weight, which is 0 when
		 * there is no entity.
		 */
		private void calAnim(float[] standardWeights) {
			myRound.setStandColors(colors);
			myRound.setStandWeights(standardWeights);
			myRound.curWeight(weightEntity == null ? 0 : weightEntity.getWeight());
		}
	}

	/**
	 * Receives the adapter position of a clicked data row, i.e. its data index plus one.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

}
