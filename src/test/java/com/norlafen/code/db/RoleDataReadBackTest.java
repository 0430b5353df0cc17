package com.norlafen.code.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norlafen.Singletons;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Members and measurements read back from the db utils as they were stored. */
@RunWith(RobolectricTestRunner.class)
public class RoleDataReadBackTest {

    @Before
    public void freshState() throws Exception {
        Singletons.reset();
    }

    @Test
    public void aMemberReadsBackWithEveryField() {
        Application app = RuntimeEnvironment.getApplication();
        RoleInfo role = new RoleInfo();
        role.setId(21);
        role.setAccount_id(3);
        role.setNickname("Ann");
        role.setHeight(165);
        role.setSex("女");
        role.setBirthday("1990-05-01");
        role.setWeight_goal(58.5f);
        RoleDBUtil roles = RoleDBUtil.getInstance(app);
        roles.createRole(role);
        RoleInfo other = new RoleInfo();
        other.setId(22);
        other.setAccount_id(4);
        other.setNickname("Bo");
        other.setSex("男");
        other.setBirthday("1980-01-01");
        roles.createRole(other);

        RoleInfo back = roles.findRoleById(21);
        assertEquals("Ann", back.getNickname());
        assertEquals(165, back.getHeight());
        assertEquals("女", back.getSex());
        assertEquals("1990-05-01", back.getBirthday());
        assertEquals(58.5f, back.getWeight_goal(), 0f);
        assertEquals(1, roles.findRoleAllByAccountId(3).size());
        assertEquals(2, roles.findRoleByIdList(new ArrayList<>(Arrays.asList(21, 22))).size());
    }

    @Test
    public void aMeasurementReadsBackWithTheScalesOwnReading() {
        Application app = RuntimeEnvironment.getApplication();
        WeightEntity entity = new WeightEntity();
        entity.setAccount_id(3);
        entity.setRole_id(21);
        entity.setWeight(70.25f);
        entity.setWeight_time("2026-12-01 07:30:00");
        entity.setAxunge(21.5f);
        entity.setR1(480);
        entity.setScaleWeight("154.8");
        entity.setScaleProperty((byte) 17);
        entity.setSex(0);
        entity.setHeight(165);
        entity.setAge(36);
        RoleDataDBUtil data = RoleDataDBUtil.getInstance(app);
        data.createRoleData(entity);

        WeightEntity back = data.findRoleDataByRoleIdAndTime(21, "2026-12-01 07:30:00");
        assertEquals(70.25f, back.getWeight(), 0f);
        assertEquals(21.5f, back.getAxunge(), 0f);
        assertEquals(480f, back.getR1(), 0f);
        assertEquals("154.8", back.getScaleweight());
        assertEquals(17, back.getScaleProperty());
        assertEquals(165, back.getHeight());
        assertEquals(36, back.getAge());
        // not yet on the server (id 0), so it is listed for upload
        assertEquals(1, data.findUnSyncRoleDatasByRoleId(21).size());
    }
}
