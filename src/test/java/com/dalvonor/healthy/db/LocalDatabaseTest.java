/*
 * Exercises the local SQLite layer through the DAOs and `SqliteDataHelper` against a database
 * reset before each test. The tests cover the single "checked" flag for devices and family
 * members, and rename, bind and delete by key. They also cover temperature reads that convert to
 * the unit stored in preferences, the upload queue ordered by oldest session, and the partial
 * versus full wipe. Each test inserts rows through one DAO and reads them back through the same or
 * another DAO.
 */
package com.dalvonor.healthy.db;

import android.app.Application;
import android.content.Context;

import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.entity.Temperature;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local database rules the jobs rest on, through SqliteDataHelper and the DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDatabaseTest {
    private Context ctx;

    @Before
    public void freshDatabase() {
        // The reset must come before `initDatabase`, so each test creates its tables from scratch.
        TestSupport.freshDatabase();
        ctx = RuntimeEnvironment.getApplication();
        SqliteDataHelper.getHelper(ctx).initDatabase();
    }

    /**
     * Builds a family row in which only the id, name and checked flag vary; the other fields are
     * fixed filler.
     */
    private static Family member(String famId, String name, int isCheck) {
        Family f = new Family();
        f.setUserId("1");
        f.setFamId(famId);
        f.setFamName(name);
        f.setFamSex("man");
        f.setFamBirthday("1990-01-01");
        f.setFamIcon("");
        f.setFamHeight("170");
        f.setFamWeight("60");
        f.setFamBloodType("A");
        f.setFamIsCheck(isCheck);
        f.setFamCreateTime("2020-01-01 00:00:00");
        return f;
    }

    @Test
    public void onlyOneDeviceIsCheckedAtATime() {
        BluetoothDevicesDao.insertDevice(ctx, "1", "T1-A", "AA:AA:AA:AA:AA:01", "s", "n", "w", "1", "");
        BluetoothDevicesDao.insertDevice(ctx, "2", "T3-B", "AA:AA:AA:AA:AA:02", "s", "n", "w", "0", "");

        BluetoothDevicesDao.updateDeviceCheckByMac(ctx, "AA:AA:AA:AA:AA:01");
        // Checking the second device must clear the first one's flag, because only one row may be
        // checked.
        BluetoothDevicesDao.updateDeviceCheckByMac(ctx, "AA:AA:AA:AA:AA:02");

        assertFalse(BluetoothDevicesDao.findDeviceByDeviceMac(ctx, "AA:AA:AA:AA:AA:01").isChecked());
        MyBluetoothDevice second = BluetoothDevicesDao.findDeviceByDeviceMac(ctx, "AA:AA:AA:AA:AA:02");
        assertTrue(second.isChecked());
        assertFalse(second.isCanAutoReconnect());
        // The reconnect map is keyed by MAC; the first device, now unchecked, maps to true while
        // the checked one reads false.
        assertTrue(BluetoothDevicesDao.getAllDevicesIsCanReconnect(ctx).get("AA:AA:AA:AA:AA:01"));

        // A MAC that matches no row still clears every flag, leaving no device checked.
        BluetoothDevicesDao.updateDeviceCheckByMac(ctx, "no such mac");
        for (MyBluetoothDevice d : BluetoothDevicesDao.getAllDevices(ctx)) {
            assertFalse(d.isChecked());
        }
    }

    @Test
    public void deviceRenameBindAndDelete() {
        BluetoothDevicesDao.insertDevice(ctx, "1", "T1-A", "AA:AA:AA:AA:AA:01", "s", "n", "w", "1", "");
        BluetoothDevicesDao.insertDevice(ctx, "2", "T3-B", "AA:AA:AA:AA:AA:02", "s", "n", "w", "1", "");
        BluetoothDevicesDao.updateDeviceNameByMac(ctx, "AA:AA:AA:AA:AA:01", "卧室");
        BluetoothDevicesDao.updateDeviceBindFamId(ctx, "AA:AA:AA:AA:AA:01", "7");

        assertEquals("卧室", BluetoothDevicesDao.findDeviceByDeviceMac(ctx, "AA:AA:AA:AA:AA:01").getDeviceName());
        assertEquals("7", BluetoothDevicesDao.getAllDevicesBindFamId(ctx).get("AA:AA:AA:AA:AA:01"));

        BluetoothDevicesDao.deleteDeviceByMac(ctx, "AA:AA:AA:AA:AA:01");
        assertFalse(BluetoothDevicesDao.isEsixtDeviceByMac(ctx, "AA:AA:AA:AA:AA:01"));
        assertTrue(BluetoothDevicesDao.isEsixtDeviceByMac(ctx, "AA:AA:AA:AA:AA:02"));
        // An empty MAC deletes every remaining row, not just rows with an empty MAC.
        BluetoothDevicesDao.deleteDeviceByMac(ctx, "");
        assertTrue(BluetoothDevicesDao.getAllDevices(ctx).isEmpty());
        // A missing device reads as null, not as an empty object.
        assertNull(BluetoothDevicesDao.findDeviceByDeviceMac(ctx, "AA:AA:AA:AA:AA:02"));
    }

    @Test
    public void familyCheckFlagMovesToTheChosenMember() {
        ArrayList<Family> list = new ArrayList<>();
        list.add(member("11", "张三", 1));
        list.add(member("12", "李四", 0));
        FamilyDao.insertAllFamily(ctx, list);
        // The flag passed at insert time decides the first checked member.
        assertEquals("11", FamilyDao.findIsCheckFamily(ctx).getFamId());

        FamilyDao.updateFamilyCheckByFamId(ctx, "12");

        assertEquals("12", FamilyDao.findIsCheckFamily(ctx).getFamId());
        assertEquals("0", FamilyDao.getIsCheckByFamId(ctx, "11"));
        assertEquals("1", FamilyDao.getIsCheckByFamId(ctx, "12"));
        // An unknown famId reads as an empty string rather than null.
        assertEquals("", FamilyDao.getIsCheckByFamId(ctx, "99"));

        FamilyDao.deleteFamily(ctx, "11");
        // An empty famId makes `queryFamily` return every member.
        assertEquals(1, FamilyDao.queryFamily(ctx, "").size());
        FamilyDao.deleteFamily(ctx, "");
        assertTrue(FamilyDao.queryFamily(ctx, "").isEmpty());
        // After the wipe no member is checked, so the lookup returns null.
        assertNull(FamilyDao.findIsCheckFamily(ctx));
    }

    @Test
    public void readingsComeBackInTheChosenUnit() {
        // The first two rows are inserted out of time order; the third belongs to device 2 and
        // must not leak into device 1's queries.
        TemperatureDao.insertTemperature(ctx, "11", "1", "2020-03-01 10:00:05", "37.5");
        TemperatureDao.insertTemperature(ctx, "11", "1", "2020-03-01 10:00:00", "36.5");
        TemperatureDao.insertTemperature(ctx, "11", "2", "2020-03-01 10:00:00", "40.0");
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(ctx);

        prefs.setTemperatureUnit("℃");
        ArrayList<Temperature> readings = TemperatureDao.getAllTemperatureDatas(ctx, "11", "1");
        assertEquals(2, readings.size());
        // Rows come back ordered by time, so 10:00:00 comes first although it was inserted second.
        assertEquals("2020-03-01 10:00:00", readings.get(0).getTime());
        assertEquals(37.5, Double.parseDouble(TemperatureDao.getMaxTemperature(ctx, "11", "1")), 1e-6);
        assertEquals(36.5, Double.parseDouble(TemperatureDao.getMinTemperature(ctx, "11", "1")), 1e-6);
        // With no rows the maximum reads as "0".
        assertEquals("0", TemperatureDao.getMaxTemperature(ctx, "11", "3"));

        prefs.setTemperatureUnit("℉");
        // 36.5 ℃ × 9/5 + 32 = 97.7 ℉; the stored values stay in ℃ and are converted when read.
        assertEquals(97.7, Double.parseDouble(TemperatureDao.getAllTemperatureDatas(ctx, "11", "1").get(0).getTemp()), 0.05);
        // 37.5 × 9/5 + 32 = 99.5.
        assertEquals(99.5, Double.parseDouble(TemperatureDao.getMaxTemperature(ctx, "11", "1")), 0.05);

        // Deletes by device id across families, so device 2's row survives.
        TemperatureDao.deleteTemepDatasByDevId(ctx, "1");
        assertTrue(TemperatureDao.getAllTemperatureDatas(ctx, "11", "1").isEmpty());
        assertEquals(1, TemperatureDao.getAllTemperatureDatas(ctx, "11", "2").size());
    }

    @Test
    public void queryKeepsEachRowAndAnEmptyMaximumReadsEmpty() throws Exception {
        TemperatureDao.insertTemperature(ctx, "11", "1", "2020-03-01 10:00:00", "36.5");
        TemperatureDao.insertTemperature(ctx, "11", "1", "2020-03-01 10:00:05", "37.5");
        SqliteDataHelper helper = SqliteDataHelper.getHelper(ctx);
        // The arguments follow `SQLiteDatabase.query`: distinct, table, columns, selection, args,
        // groupBy, having, orderBy, limit; each row becomes a map keyed by column name.
        List<Map<String, String>> rows = helper.query(false, "temperature", new String[]{"detectionTime"},
                "famId = ?", new String[]{"11"}, null, null, "detectionTime", null);
        assertEquals("2020-03-01 10:00:00", rows.get(0).get("detectionTime"));
        assertEquals("2020-03-01 10:00:05", rows.get(1).get("detectionTime"));
        // SQL `max` over no rows yields NULL, which the helper returns as "".
        assertEquals("", helper.execSQLString("select max(temperatureValue) from temperature where famId = ?", new String[]{"99"}));
    }

    @Test
    public void validReadingsWaitForUploadOldestSessionFirst() {
        // Rows carry tempId, famId, detection time, value and session start; both rows of tempId 5
        // share the 10:00:00 start.
        ValidityTemperatureDao.insertValidityTemperature(ctx, "5", "11", "2020-03-01 10:00:10", "36.6", "2020-03-01 10:00:00", "");
        ValidityTemperatureDao.insertValidityTemperature(ctx, "5", "11", "2020-03-01 10:00:05", "36.5", "2020-03-01 10:00:00", "");
        ValidityTemperatureDao.insertValidityTemperature(ctx, "6", "11", "2020-03-01 11:00:00", "37.0", "2020-03-01 11:00:00", "");

        // Session 5 holds the oldest times, so it is uploaded before session 6.
        assertEquals("5", ValidityTemperatureDao.getTempIdByMinTime(ctx));
        assertEquals(2, ValidityTemperatureDao.findNeedUploadDataByTempId(ctx).size());
        // Within the session, rows are ordered by detection time.
        assertEquals("2020-03-01 10:00:05", ValidityTemperatureDao.findNeedUploadDataByTempId(ctx).get(0).get("detectionTime"));

        ArrayList<String> sent = new ArrayList<>();
        sent.add("2020-03-01 10:00:05");
        sent.add("2020-03-01 10:00:10");
        // Removing both of session 5's times leaves session 6 as the oldest queued session.
        ValidityTemperatureDao.deleteValidityTempByTimeTempId(ctx, sent, "5");
        assertEquals("6", ValidityTemperatureDao.getTempIdByMinTime(ctx));
        assertTrue(ValidityTemperatureDao.getTableIsHasData(ctx));
    }

    @Test
    public void cleaningKeepsDevicesAndFamilyUnlessAll() {
        BluetoothDevicesDao.insertDevice(ctx, "1", "T1-A", "AA:AA:AA:AA:AA:01", "s", "n", "w", "1", "");
        ArrayList<Family> list = new ArrayList<>();
        list.add(member("11", "张三", 1));
        FamilyDao.insertAllFamily(ctx, list);
        TemperatureDao.insertTemperature(ctx, "11", "1", "2020-03-01 10:00:00", "36.5");

        // With false, only the readings are wiped; devices and family survive; the call returns
        // true.
        assertTrue(SqliteDataHelper.getHelper(ctx).cleanDataBase(false));
        assertTrue(TemperatureDao.getAllTemperatureDatas(ctx, "11", "1").isEmpty());
        assertEquals(1, BluetoothDevicesDao.getAllDevices(ctx).size());
        assertEquals(1, FamilyDao.queryFamily(ctx, "").size());

        // With true, the device and family tables are wiped as well.
        assertTrue(SqliteDataHelper.getHelper(ctx).cleanDataBase(true));
        assertTrue(BluetoothDevicesDao.getAllDevices(ctx).isEmpty());
        assertTrue(FamilyDao.queryFamily(ctx, "").isEmpty());
    }
}
