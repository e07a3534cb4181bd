/*
 * Keeps pending temperature readings moving from the local table to the server in the background.
 * Each start command replaces any running Timer and begins a self-rescheduling chain: every tick
 * queues the next tick 5 seconds later, then uploads one batch if the table has data. A batch is
 * the leading run of rows that share one tempId, packed into a single form field. Rows are deleted
 * locally only after the server answers "UpdateSuccess", so a failed batch is sent again on a
 * later tick.
 */
package com.dalvonor.healthy.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalvonor.healthy.db.ValidityTemperatureDao;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.ServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTemperatureService extends Service {
    Timer timer;
    String needFinishTempId = "";
    private ArrayList<String> detectionTimeList;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only run through start requests.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceUtil.createNotificationChannel(UploadTemperatureService.this);
        // Cancelling the old Timer before creating a new one stops a repeated start from running
        // two upload chains side by side.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        startUploadDataTimer();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // Together with the timer cancel above, this removes any foreground notification so
        // nothing keeps running after destruction.
        stopForeground(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //定时检查是否有温度数据要上传
    public void startUploadDataTimer() {

        // The one-shot 5000 ms task calls this method again, which forms the repeat loop. It is
        // queued before the upload check, so the next tick is scheduled whether or not anything is
        // uploaded now. The first call runs on the caller's thread and later calls run on the
        // Timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startUploadDataTimer();
            }
        }, 5000);
        if (ValidityTemperatureDao.getTableIsHasData(UploadTemperatureService.this)) {
            doUploadTemp();
        }
    }

    //上传温度到服务器
    public void doUploadTemp() {
        // A fresh list is made on each call, so the callback of an earlier upload keeps its own
        // list of times.
        detectionTimeList = new ArrayList<>();
        String tempId = "";
        String tempTimeToDegree = "";
        String batchTempId = "";
        List<Map<String, Object>> list = ValidityTemperatureDao.findNeedUploadDataByTempId(UploadTemperatureService.this);
        if (list.size() == 0) {
            return;
        }
        // Trace: rows (t1, 36.5, id7), (t2, 36.7, id7), (t3, 37.0, id9) give "t1A36.5Bt2A36.7B",
        // times [t1, t2] and tempId id7. The loop stops at the first row with a different tempId,
        // which leaves id9 for a later tick.
        for (Map<String, Object> map : list) {
            if (batchTempId.isEmpty()) {
                tempTimeToDegree += map.get("detectionTime").toString() + "A" + map.get("temperatureValue").toString() + "B";
                detectionTimeList.add(map.get("detectionTime").toString());
                tempId = map.get("tempId").toString();
                batchTempId = map.get("tempId").toString();
            } else if (!batchTempId.equals(map.get("tempId").toString())) {
                break;
            } else {
                tempTimeToDegree += map.get("detectionTime").toString() + "A" + map.get("temperatureValue").toString() + "B";
                detectionTimeList.add(map.get("detectionTime").toString());
                tempId = map.get("tempId").toString();
                batchTempId = map.get("tempId").toString();
            }
        }
        if (tempId == null || tempId.isEmpty()) {
            return;
        }
        updTempTimeDegreeApp(UploadTemperatureService.this, tempId, tempTimeToDegree, detectionTimeList);
    }

    public void updTempTimeDegreeApp(Context context, String tempId, String tempTimeToDegree, ArrayList<String> detectionTimeList) {
        // The packed readings go in the field "tempTimeTodegree", next to the batch's tempId.
        RequestBody formBody = new FormBody.Builder().add("tempId", tempId).add("tempTimeTodegree", tempTimeToDegree).build();
        GeneralHttpConnector.sendGeneralRequestBody(context, "tempCtrl/updTempTimeDegreeApp.do", formBody, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int errCode) {
                // Failures are only logged; the rows stay in the table and are retried on later
                // ticks.
                Log.e("main", "上传温度onFaile: " + errCode);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    if ("UpdateSuccess".equals(result)) {
                        // Only the detection times sent in this batch are deleted, so rows added
                        // meanwhile under the same tempId stay queued.
                        ValidityTemperatureDao.deleteValidityTempByTimeTempId(UploadTemperatureService.this, detectionTimeList, tempId);
                    }
                } catch (JSONException e) {
                    Log.e("main", "onSuccess:上传温度出错 " + e.getMessage());
                }
            }

            @Override
            public void onError(String err) {
                Log.e("main", "上传温度onError: " + err);
            }

            @Override
            public void onComplete() {
            }
        });
    }

}
