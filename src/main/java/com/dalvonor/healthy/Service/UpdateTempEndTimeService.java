/*
 * Records the end of a temperature measurement. onStartCommand stamps the current time and writes
 * it into the local valid-temperature record when a creation time is supplied. It then posts
 * tempId and that time as a form to the server. Each start calls stopSelf with its own startId
 * once the request fails, errors or returns. Overlapping starts therefore keep the service alive
 * until the latest one finishes.
 */
package com.dalvonor.healthy.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalvonor.healthy.db.ValidityTemperatureDao;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.MyDateUtils;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测温结束时把结束时间发给服务器（extras: tempId, tempCreateTime），发完即停止
 */
public class UpdateTempEndTimeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Without an intent there is no tempId to send, so this start ends at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String tempId = intent.getStringExtra("tempId");
        String tempCreateTime = intent.getStringExtra("tempCreateTime");
        // The server call needs a tempId, so a missing or empty one ends this start before the
        // database is touched.
        if (tempId == null || tempId.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        //结束时间
        String tempUpdateTime = MyDateUtils.getDateTimeNow("");
        //本地有效温度记录也写上结束时间
        if (tempCreateTime != null) {
            // Skipped when no creation time is given; the server update still goes ahead with the
            // same end time.
            ValidityTemperatureDao.updateEndTime(this, tempCreateTime, tempUpdateTime, tempId);
        }
        // The request is asynchronous, so the service stays alive until one of the callbacks below
        // calls stopSelf.
        updTempEndTimeApp(tempId, tempUpdateTime, startId);
        // NOT_STICKY means that if the process dies before the reply, the system does not restart
        // the service and the end time is not resent.
        return START_NOT_STICKY;
    }

    //修改服务器上本次测温的结束时间
    private void updTempEndTimeApp(String tempId, String tempUpdateTime, final int startId) {
        RequestBody formBody = new FormBody.Builder()
                .add("tempId", tempId)
                .add("tempUpdateTime", tempUpdateTime)
                .build();
        GeneralHttpConnector.sendGeneralRequestBody(this, "tempCtrl/updTempEndTimeApp.do", formBody,
                new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int errCode) {
                        Log.e("main", "结束测温onFaile: " + errCode);
                        stopSelf(startId);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A reply whose result is anything other than UpdateSuccess is only
                            // logged, not retried.
                            if (!"UpdateSuccess".equals(json.getString("result"))) {
                                Log.e("main", "结束测温未成功: " + response);
                            }
                        } catch (JSONException e) {
                            Log.e("main", "onSuccess:结束测温出错 " + e.getMessage());
                        }
                        // Runs after a parse failure as well, so every reply path ends this start.
                        stopSelf(startId);
                    }

                    @Override
                    public void onError(String err) {
                        Log.e("main", "结束测温onError: " + err);
                        stopSelf(startId);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
