/*
 * Shows four health index entries in a ListView. Each entry pairs a localized name with the index
 * type returned by DataEngine.getIndex for keys "0" to "3". initViews must run before iniValue,
 * because iniValue uses the dataEngine and indexLv fields that initViews sets.
 */
package com.norlafen.btcontrol.activity.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.adapter.HealthIndicesAdapter;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.mode.HealthIndicesInfo;

import java.util.ArrayList;
import java.util.List;

public class HealthIndicesActivity extends CommonWhiteActivity {

    private String names[];

    private List<HealthIndicesInfo> healthIndicesInfos;

    private HealthIndicesAdapter healthIndicesAdapter;

    private ListView indexLv;

    private DataEngine dataEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_health_indices_layout, getString(R.string.health_indices));
        initViews();
        iniValue();
    }

    private void iniValue() {
        // The order of this array fixes the lookup keys: protein uses "0", corpulence "1", body
        // age "2" and lean weight "3".
        names = new String[4];
        names[0] = getString(R.string.detailProtein);
        names[1] = getString(R.string.detailCorpulent);
        names[2] = getString(R.string.reportBodyAge);
        names[3] = getString(R.string.detailThinWeight);

        healthIndicesInfos = new ArrayList<>();
        // The loop bound of 4 must match the size of names. A larger bound would index past the
        // array.
        for(int i=0;i<4;i++){
            HealthIndicesInfo healthIndicesInfo = new HealthIndicesInfo(Parcel.obtain());
            healthIndicesInfo.setIndexName(names[i]);
            // i + "" turns the position into its string key, for example 2 becomes "2" for the
            // body age entry.
            healthIndicesInfo.setIndexType(dataEngine.getIndex(i + ""));
            healthIndicesInfos.add(healthIndicesInfo);
        }

        // The adapter receives the list after all four entries are filled, so it is never shown
        // partly built.
        healthIndicesAdapter = new HealthIndicesAdapter(healthIndicesInfos, this);
        indexLv.setAdapter(healthIndicesAdapter);
    }

    private void initViews() {
        indexLv = (ListView) findViewById(R.id.lv_index);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        // Assigned here so that iniValue, which runs next, can read index types from it.
        dataEngine = DataEngine.getInstance(this);
    }
}
