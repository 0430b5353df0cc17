package com.norlafen.btcontrol.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteMatchingActivity;
import com.norlafen.btcontrol.activity.family.NewRoleAddActivity;
import com.norlafen.btcontrol.adapter.MatchingGridAdapter;
import com.norlafen.btcontrol.utils.DataChangeUtils;
import com.norlafen.code.business.NewGoogleFit;
import com.norlafen.code.db.WeightTmpDB;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.WeightTmpEntity;
import com.norlafen.view.dialog.SimpleDialog;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Claim screen for the scale readings no member was matched to (WeightTmpDB, filled from a scale's
 * history). Readings are ticked in the list. Tapping a member in the grid stores the ticked ones as
 * that member's records, the trailing grid cell adds a member first, and the delete icon discards
 * them. Once anything was claimed or discarded the result is RESULT_OK; the screen closes when no
 * reading is left.
 */
public class WeightMatchingActivity extends CommonWhiteMatchingActivity implements AdapterView.OnItemClickListener {
    private static final int ADD_ROLE_REQUEST = 12;
    public static final String REQUST = "REQUST";

    ListView readingList;
    GridView roleGrid;
    private ReadingAdapter readingAdapter;
    private MatchingGridAdapter roleAdapter;
    private ArrayList<WeightTmpEntity> readings = new ArrayList<WeightTmpEntity>();
    // Ids of the ticked readings (the id column of cs_tmp_weight_data).
    private HashSet<Integer> selectedIds = new HashSet<Integer>();
    private ArrayList<RoleInfo> roleInfos;
    private DataEngine mDataEngine;
    private NewGoogleFit newGoogleFit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_weight_matching, getString(R.string.matching_title));
        initViews();
        loadReadings();
    }

    private void initViews() {
        readingList = findViewById(R.id.matching_list);
        roleGrid = findViewById(R.id.matching_role_grid);
        mDataEngine = DataEngine.getInstance(this);
        newGoogleFit = new NewGoogleFit(this);
        readingAdapter = new ReadingAdapter();
        readingList.setAdapter(readingAdapter);
        readingList.setOnItemClickListener(this);
        roleInfos = mDataEngine.findRoleALL();
        roleAdapter = new MatchingGridAdapter(this, roleInfos);
        roleGrid.setAdapter(roleAdapter);
        roleGrid.setOnItemClickListener(this);
    }

    /**
     * Reads the account's readings again (newest first) and clears the ticks; with none left the
     * screen closes.
     */
    private void loadReadings() {
        readings.clear();
        readings.addAll(WeightTmpDB.getInstance(this).findAll(mDataEngine.getAccount().getId()));
        selectedIds.clear();
        if (readings.isEmpty()) {
            finish();
            return;
        }
        readingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == readingList) {
            int readingId = readings.get(position).getId();
            if (!selectedIds.remove(readingId)) {
                selectedIds.add(readingId);
            }
            readingAdapter.notifyDataSetChanged();
            return;
        }
        if (selectedIds.isEmpty()) {
            showToast(R.string.matching_select_tip);
            return;
        }
        // The grid's last cell is MatchingGridAdapter's "add" cell; an account has at most 8 roles.
        if (position == roleInfos.size()) {
            if (roleInfos.size() >= 8) {
                showToast(R.string.myselfNoAdd);
            } else {
                Intent intent = new Intent(this, NewRoleAddActivity.class);
                intent.putExtra(REQUST, "ADD");
                // The ticked readings are claimed for the new role when it comes back.
                startActivityForResult(intent, ADD_ROLE_REQUEST);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else {
            claim(roleInfos.get(position));
        }
    }

    /**
     * Stores every ticked reading as a record of roleInfo, the way a new weighing is stored and
     * uploaded, and removes it from the unclaimed readings.
     */
    private void claim(RoleInfo roleInfo) {
        // Oldest first, so the newest claimed reading is the last one addWeight keeps as current.
        for (int i = readings.size() - 1; i >= 0; i--) {
            WeightTmpEntity reading = readings.get(i);
            if (!selectedIds.contains(reading.getId())) {
                continue;
            }
            WeightEntity weightEntity = toWeightEntity(reading);
            StandardUtil.getInstance(this).fillFatWithImpedance(weightEntity, roleInfo);
            DataChangeUtils.addWeight(this, weightEntity, roleInfo, newGoogleFit);
            WeightTmpDB.getInstance(this).delete(reading.getId());
        }
        setResult(RESULT_OK);
        loadReadings();
    }

    /**
     * A record of the account with the reading's time, weight, scale display and impedance (r1);
     * role and body indices are filled by fillFatWithImpedance.
     */
    private WeightEntity toWeightEntity(WeightTmpEntity reading) {
        WeightEntity weightEntity = new WeightEntity();
        weightEntity.setAccount_id(reading.getAccount_id());
        weightEntity.setWeight(reading.getWeight());
        weightEntity.setWeight_time(reading.getWeight_time());
        weightEntity.setScaleWeight(reading.getScaleweight());
        weightEntity.setScaleProperty(reading.getScaleproperty());
        weightEntity.setR1(reading.getImpedance());
        weightEntity.setSync_time("0000-00-00 00:00:00");
        return weightEntity;
    }

    /**
     * The delete icon: discards the ticked readings after a confirmation.
     */
    @Override
    protected void onRightTextClick() {
        if (selectedIds.isEmpty()) {
            showToast(R.string.matching_select_tip);
            return;
        }
        SimpleDialog dialog = new SimpleDialog(this, R.string.matching_delete_tip, R.string.delete, R.string.cancle);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.exitText) {
                    for (Integer readingId : selectedIds) {
                        WeightTmpDB.getInstance(WeightMatchingActivity.this).delete(readingId);
                    }
                    setResult(RESULT_OK);
                    loadReadings();
                }
            }
        });
        dialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_ROLE_REQUEST && resultCode == RESULT_OK && data != null) {
            RoleInfo roleInfo = data.getParcelableExtra(RoleInfo.ROLE_KEY);
            roleInfos = mDataEngine.findRoleALL();
            roleAdapter.update(roleInfos);
            if (roleInfo != null) {
                claim(roleInfo);
            }
        }
    }

    private class ReadingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return readings.size();
        }

        @Override
        public WeightTmpEntity getItem(int position) {
            return readings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return readings.get(position).getId();
        }

        private class ViewHolder {
            private TextView timeText;
            private TextView weightText;
            private CheckBox checkBox;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WeightMatchingActivity.this).inflate(R.layout.item_weight_matching, parent, false);
                holder.timeText = convertView.findViewById(R.id.matching_time);
                holder.weightText = convertView.findViewById(R.id.matching_weight);
                holder.checkBox = convertView.findViewById(R.id.matching_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WeightTmpEntity reading = readings.get(position);
            holder.timeText.setText(reading.getWeight_time());
            holder.weightText.setText(StandardUtil.getWeightExchangeValue(WeightMatchingActivity.this, reading.getWeight(),
                    reading.getScaleweight(), reading.getScaleproperty())
                    + " " + getString(StandardUtil.getInstance(WeightMatchingActivity.this).getWeightExchangeUnit()));
            holder.checkBox.setChecked(selectedIds.contains(reading.getId()));
            return convertView;
        }
    }
}
