/*
 * Lets the user save or remove a phone number together with a location picked on a map and its
 * reverse-geocoded address. Map setup is deferred: message 999 on myHandler runs it, either at
 * once when a location is already saved or when the location broadcast arrives. Moving the map
 * keeps the marker centred and, when movement ends, records the coordinates and requests an
 * address. Add and delete replies come back as handler messages 0, 2 or 1, which save and
 * broadcast the phone and close the screen, or show an error toast.
 */
package com.dalvonor.healthy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyTextUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.views.MySomeDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Describe 添加网格员手机号
 */
public class AddWgyActivity extends AppCompatActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    private MapView mMapView;
    private AMap aMap;
    private SharedPreferencesUtils preferencesUtils;
    private TextView mAddressTv;
    private ImageView mBackIv;
    private MarkerOptions mMarkerOption;
    private Marker marker;
    /**
     * Turns the location-success broadcast into message 999, so the map setup runs once a location
     * exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dalvonor.healthy.GetLocationSuccessBrocast")) {
                myHandler.sendEmptyMessage(999);
            }
        }
    };

    private TextView mAddTv;
    private TextView mDeleteTv;
    private EditText mGridEt;

    /**
     * Coordinates of the last point passed to Geo, kept as strings for the form body. They are set
     * before that point's address lookup finishes.
     */
    private String latitude;
    private String longitude;
    private String address = ""; // 逆地理编码返回前为空

    /**
     * Loading dialogs built in initDialog. They stay null until message 999 is handled, which is
     * why the handler null-checks them.
     */
    private AlertDialog addDialog;
    private AlertDialog deleteDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wgy);
        getSupportActionBar().hide();
        preferencesUtils = new SharedPreferencesUtils(AddWgyActivity.this);
        mMapView = findViewById(R.id.mapView);
        // MapView must receive onCreate with the saved state before it is used; the lifecycle
        // overrides below forward the other calls.
        mMapView.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        register();
        // With a stored location the map can be set up immediately; otherwise setup waits for the
        // broadcast.
        if (!TextUtils.isEmpty(preferencesUtils.getLatitude()) && !TextUtils.isEmpty(preferencesUtils.getLongitude())) {
            myHandler.sendEmptyMessage(999);
        }
    }

    private void initView() {
        mAddressTv = findViewById(R.id.tv_position);
        mBackIv = findViewById(R.id.iv_back);

        mAddTv = findViewById(R.id.tv_add);
        mDeleteTv = findViewById(R.id.tv_delete);

        mGridEt = findViewById(R.id.input_phone);
        //获取网格员
        String grid_phone = preferencesUtils.getGridPhone();
        // Delete is offered only when a phone is already saved. The saved phone prefills the
        // field, with the cursor placed at its end.
        if (TextUtils.isEmpty(grid_phone)) {
            mDeleteTv.setVisibility(View.GONE);
        } else {
            mDeleteTv.setVisibility(View.VISIBLE);
            mGridEt.setText(grid_phone);
            mGridEt.setSelection(grid_phone.length());
        }

        aMap = mMapView.getMap();

        //关闭ZoomControls显示
        aMap.getUiSettings().setZoomControlsEnabled(false);

        //移动到保存的位置
        LatLng latLng = new LatLng(Double.valueOf(preferencesUtils.getLatitude()), Double.valueOf(preferencesUtils.getLongitude()));
        // The saved latitude and longitude strings parsed above must be numeric, because
        // Double.valueOf throws on empty or malformed text. Zoom 17 is applied first, then the
        // camera is centred on the saved point.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        // The marker starts at the saved point and is kept in a field so the camera listener can
        // move it.
        mMarkerOption = new MarkerOptions().position(latLng).draggable(true);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.mark));
        mMarkerOption.icon(des);
        marker = aMap.addMarker(mMarkerOption);
        //保存的位置也要取得地址，否则不移动地图就添加时经纬度和地址为空
        Geo(latLng);

    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvonor.healthy.GetLocationSuccessBrocast");

        registerReceiver(receiver, intentFilter);
    }

    private void setListener() {
        mBackIv.setOnClickListener(this);
        mAddTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        // The camera listener is attached after aMap and the marker exist, so its callbacks can
        // use them.
        aMap.setOnCameraChangeListener(mapChangedListener);
    }

    private AMap.OnCameraChangeListener mapChangedListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Builds a marker on the first camera change if none exists. After that the marker
            // just follows the camera target, so it stays at the map centre while the user drags.
            if (mMarkerOption == null) {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.mark));
                mMarkerOption = new MarkerOptions().icon(descriptor).position(cameraPosition.target).draggable(true);
                marker = aMap.addMarker(mMarkerOption);
            } else {
                marker.setPosition(cameraPosition.target);
            }
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Reverse geocoding runs only when movement finishes, not on every intermediate camera
            // change.
            Geo(cameraPosition.target);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Pairs with register() in onCreate, so the receiver is not left registered after the
        // activity is gone.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    private void initDialog() {
        // Both loading dialogs are built once here; addGrid and deleteGrid later show them.
        addDialog = MySomeDialog.createLoadingDialog(AddWgyActivity.this, getString(R.string.logging_in_add_please_wait), false, false);
        deleteDialog = MySomeDialog.createLoadingDialog(AddWgyActivity.this, getString(R.string.logging_in_delete_please_wait), false, false);
    }

    public void Geo(LatLng latLng) {
        //用户保存的经纬度
        latitude = String.valueOf(latLng.latitude);
        longitude = String.valueOf(latLng.longitude);
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Queries the point within a 200-metre radius in the map's own coordinate system. A new
        // GeocodeSearch is made for each lookup, and each one reports back through this activity's
        // callback.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Forward geocoding is never requested; the empty body only satisfies the listener interface.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // 1000 表示逆地理编码成功
        if (rCode == 1000) {
            // If any level of the result is missing, or rCode is not 1000, the label and address
            // keep their previous values.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                mAddressTv.setText(addressName);
                address = addressName;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                // Both actions validate the field first, and delete also asks for confirmation
                // before sending.
                if (checkGrid()) {
                    addGrid();
                }
                break;
            case R.id.tv_delete:
                if (checkGrid()) {
                    showDeleteDialog();
                }
                break;
            default:
                break;
        }
    }

    private boolean checkGrid() {
        // Empty input and numbers rejected by MyTextUtils.isPhoneNumber each show their own toast
        // and return false.
        if (TextUtils.isEmpty(mGridEt.getText())) {
            Toast.makeText(AddWgyActivity.this, R.string.hint_wgy_phone, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!MyTextUtils.isPhoneNumber(mGridEt.getText().toString().trim())) {
            Toast.makeText(AddWgyActivity.this, R.string.phone_input_is_incorrect_please_check, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void addGrid() {
        // The dialog stays up until myHandler receives a reply message, which dismisses it.
        addDialog.show();
        // north carries latitude and east carries longitude. address may still be empty if no
        // reverse-geocode result has arrived yet.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", preferencesUtils.getUserId())
                .add("phone", mGridEt.getText().toString())
                .add("north", latitude)
                .add("east", longitude)
                .add("address", address)
                .build();
        // Callbacks pass results to myHandler instead of touching views, so toasts, preference
        // writes and finish run on the looper the handler was created on, the activity's main
        // thread.
        GeneralHttpConnector.sendGeneralRequestBody(AddWgyActivity.this, "gridCtrl/addGrid.do", formBody, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int errCode) {
                MyHandlerUtils.handSendStringMsg(myHandler, 1, AddWgyActivity.this.getString(R.string.add_failed) + errCode);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    // Only the result "eror" counts as failure. Any other result string, even an
                    // empty one, becomes message 0 and is saved as the grid phone.
                    if (!TextUtils.isEmpty(result) && result.equals("eror")) {
                        MyHandlerUtils.handSendStringMsg(myHandler, 1, AddWgyActivity.this.getString(R.string.add_error) + mGridEt.getText().toString());
                    } else {
                        MyHandlerUtils.handSendStringMsg(myHandler, 0, result);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that has no "result" string, ends up here as
                    // message 1.
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, AddWgyActivity.this.getString(R.string.add_wong) + e.getMessage());
                }
            }

            @Override
            public void onError(String err) {
                Log.e("main", "onError: " + err);
                MyHandlerUtils.handSendStringMsg(myHandler, 1, AddWgyActivity.this.getString(R.string.add_error) + err);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void deleteGrid() {
        deleteDialog.show();
        // Delete sends only the user id.
        RequestBody formBody = new FormBody.Builder().add("userId", preferencesUtils.getUserId()).build();
        GeneralHttpConnector.sendGeneralRequestBody(AddWgyActivity.this, "gridCtrl/deleteGird.do", formBody, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int errCode) {
                MyHandlerUtils.handSendStringMsg(myHandler, 1, AddWgyActivity.this.getString(R.string.add_failed) + errCode);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    if (!TextUtils.isEmpty(result) && result.equals("eror")) {
                        MyHandlerUtils.handSendStringMsg(myHandler, 1, AddWgyActivity.this.getString(R.string.add_error) + mGridEt.getText().toString());
                    } else {
                        // The success path uses message 2, which clears the saved phone.
                        MyHandlerUtils.handSendStringMsg(myHandler, 2, result);
                    }
                } catch (JSONException e) {
                    MyHandlerUtils.handSendStringMsg(myHandler, 1, AddWgyActivity.this.getString(R.string.add_wong) + e.getMessage());
                }
            }

            @Override
            public void onError(String err) {
                Log.e("main", "onError: " + err);
                MyHandlerUtils.handSendStringMsg(myHandler, 1, AddWgyActivity.this.getString(R.string.add_error) + err);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void showDeleteDialog() {
        // Delete runs only after the user confirms in the popup; cancelling sends nothing.
        new XPopup.Builder(AddWgyActivity.this).asConfirm(getString(R.string.notifyTitle), getString(R.string.dialog_delete_grid),
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteGrid();
                    }
                }).show();
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including 999, first closes any loading dialog that is showing. The
            // null checks cover a 999 that arrives before initDialog has run.
            if (addDialog != null && addDialog.isShowing()) {
                addDialog.dismiss();
            }
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            switch (msg.what) {
                // 999 runs the deferred setup in order: views and map first, then the listeners
                // that use aMap, then the dialogs.
                case 999:
                    initView();
                    setListener();
                    initDialog();
                    break;
                case 0:
                    // The server's result string, not the typed text, becomes the saved phone. The
                    // broadcast sends that saved value under the key "grid".
                    preferencesUtils.setGridPhone(msg.obj.toString());
                    Toast.makeText(AddWgyActivity.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                    BroadcastUtil.sendBrocastPutValue(AddWgyActivity.this, "SetGridBrocast", "grid", preferencesUtils.getGridPhone(), "", "");
                    finish();
                    break;
                case 2:
                    // Clearing first means the DelGridBrocast below carries an empty "grid" value.
                    preferencesUtils.setGridPhone("");
                    Toast.makeText(AddWgyActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    BroadcastUtil.sendBrocastPutValue(AddWgyActivity.this, "DelGridBrocast", "grid", preferencesUtils.getGridPhone(), "", "");
                    finish();
                    break;
                // Message 1 carries the full error text in msg.obj and leaves the screen open for
                // another try.
                case 1:
                    Toast.makeText(AddWgyActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
