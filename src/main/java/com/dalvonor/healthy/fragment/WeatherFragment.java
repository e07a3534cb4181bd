/*
 * Shows the weather for one city: the city name, current temperature, a cold index and a forecast
 * list, plus a clock that updates every second. Network callbacks, timer ticks and location
 * broadcasts all send a message code to MyHandler, and only MyHandler changes the views. A tap on
 * the city row opens a province/city picker dialog. The picker loads the chosen city's weather
 * only when OK is pressed. The views, adapter, timer and receiver are created once, the first time
 * onCreateView runs, and the timer and receiver are released in onDestroy.
 */
package com.dalvonor.healthy.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.adapter.CitySpinnerAdapter;
import com.dalvonor.healthy.adapter.ProvinceSpinnerAdapter;
import com.dalvonor.healthy.adapter.WeatherListViewItemAdapter;
import com.dalvonor.healthy.entity.City;
import com.dalvonor.healthy.entity.Forecast;
import com.dalvonor.healthy.entity.Province;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.FileUtils;
import com.dalvonor.healthy.utils.MyDateUtils;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.NetManagerUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends Fragment implements View.OnClickListener{
    /**
     * Message codes sent through MyHandler. Network and Timer threads use them so that they never
     * touch views directly.
     */
    private final int HandGetWeatherInfoSuccess = 1;//获取天气数据成功
    private final int HandGetWeatherInfoFail = 2;//获取天气数据失败
    private final int HandChangeCurrentTime = 3;//更新当前时间
    private final int HandGetLocationFreshView = 4;//定位成功，刷新天气数据

    /**
     * The view is inflated once and kept, so a second onCreateView call returns the same tree with
     * its state and does not refetch.
     */
    private View view;
    private MyHandler myHandler;
    private Context mContext;
    private SharedPreferencesUtils preferencesUtils;
    private ListView listview_prediction;
    private TextView tv_city,//市
            tv_ganmao,      //感冒指数
            tv_current_temperature,//当前温度
            tv_today;       //今天日期时间
    private Timer changeTimeTimer;
    /**
     * The adapter holds this same list. It is cleared and refilled in place and never replaced, so
     * notifyDataSetChanged picks up the new rows.
     */
    private List<Forecast> forecastList;//天气预报
    /**
     * The success callback writes these before it sends HandGetWeatherInfoSuccess, so the handler
     * reads values that are already set.
     */
    private String ganmaoStr, currentTemp;
    private WeatherListViewItemAdapter weatherAdapter;
    
    private ArrayList<Province> provinceList;
    private ArrayList<City> cityList;
    /**
     * Set when the dialog opens and cleared by the first province selection. Only that first
     * selection restores selectedCityPosition; later province changes start at the first city.
     */
    private boolean isSetOtherPosition = false;//选择城市时是否加载其他城市，是则加载指定位置的城市，否则加载默认位置
    private int selectedProvincePosition;//选择城市的省位置
    private String selectedCityName;//当前选择城市、
    /**
     * The city spinner writes this on every selection. It is copied to selectedCityName only on
     * OK, so Cancel keeps the current city.
     */
    private String  selectedCityNameTemp;//当前选择城市临时记录，用于在本地记录莫个被用户确定的城市
    private int selectedCityPosition;//选择城市的市位置
    private Spinner spinner_province, spinner_city;
    private LinearLayout linlayout_city;
    private MyBroadcastReceiver receiver;


    private RelativeLayout rel_insurance;
    private ImageView iv_insurance,//保险信息图标
            iv_close_insurance;//关闭保险窗口

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All setup runs only on the first call. This keeps the receiver and timer from being
        // registered or started twice.
        if(view==null){
            view = inflater.inflate(R.layout.layout_fragment_weather,container,false);
            Log.e("devuser","WeatherFragment--->");
            mContext = getActivity();
            preferencesUtils = new SharedPreferencesUtils(mContext);
            myHandler = new MyHandler();
            forecastList = new ArrayList<>();
            registerReceiver();
            initView();
            // provinceList must be loaded before the dialog can open, because both spinners and
            // the position search read it.
            provinceList = FileUtils.parseCityData(FileUtils.getProvinceJson(mContext,"province.json"));
            weatherAdapter = new WeatherListViewItemAdapter(mContext,forecastList);
            listview_prediction.setAdapter(weatherAdapter);
            changeTime();
            // The first fetch uses the city stored in preferences. A location broadcast later
            // repeats this fetch.
            getWeatherInfos(preferencesUtils.getCity());
        }
        //View的setParent 可能存在当前fragment被重复使用，因此设置parent之前先尝试去除parent
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent!=null){
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 设置历史选择城市位置，因为选择地区威spinner适配器，因询价历史选择
     * 城市必须位于spinner适配器后
     */
    private void setSelectCityPosition(String cityName){
        // Linear search that stops at the first match. If nothing matches, both positions keep
        // their earlier values, which start at 0.
        for(int i = 0; i < provinceList.size(); i++){
            try{
                for(int j = 0; j < provinceList.get(i).getCityList().size(); j++){
                    // Only the first two characters are compared. For example, a saved name "ABC"
                    // matches a list entry "ABD", and that gives province i and city j.
                    if(cityName.substring(0, 2).equals(provinceList.get(i).getCityList().get(j).getName().substring(0, 2))){
                        selectedProvincePosition = i;
                        selectedCityPosition = j;
                        return;
                    }
                }
            }catch (Exception e){
                Log.e("main", "setSelectCityPosition: 选择城市截取出错"+e.getMessage());
            }
        }
    }


    /**
     * 显示选择城市
     * @param context
     */
    private void showChoiceCityDialog(final Context context){
        // Must run before setSelection below, because the province listener reads
        // selectedCityPosition.
        setSelectCityPosition(selectedCityName);

        // Makes the province listener that fires next apply the saved city position and not index
        // 0.
        isSetOtherPosition = true;
        final Dialog dialog = new Dialog(context, R.style.time_dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.layout_select_province_city, null);
        Button btn_cancel = view.findViewById(R.id.btn_cancel),
                btn_ok = view.findViewById(R.id.btn_ok);

        //取消按钮事件处理
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        //确认按钮事件处理
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Commits the city last chosen in the spinner. getWeatherInfos then sets
                // selectedCityName again and updates the label.
                selectedCityName = selectedCityNameTemp;
                getWeatherInfos(selectedCityName);
            }
        });

        spinner_province = view.findViewById(R.id.spinner_province);//获取省布局控件
        spinner_city = view.findViewById(R.id.spinner_city);//获取市布局控件

        ProvinceSpinnerAdapter provinceAdapter = new ProvinceSpinnerAdapter(mContext, provinceList);//实例化省adapter
        spinner_province.setAdapter(provinceAdapter);//省spinner设置adapter
        // Setting the selection makes ProvinceSpinnerSelectedListener fill the city spinner for
        // that province.
        spinner_province.setSelection(selectedProvincePosition);//设置省选择位置
        spinner_province.setOnItemSelectedListener(new ProvinceSpinnerSelectedListener());//省条目点击事件监听
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);//设置dialog显示位置
        dialogWindow.setWindowAnimations(R.style.top_updown);//设置dialog动画
        //设置dialog宽高显示尺寸
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only the width is changed, to the full screen width; the height keeps the dialog's
        // layout value.
        lp.width = displayMetrics.widthPixels; // 宽度
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the chain of one-second tasks. Clearing the field means a later
        // changeTime call would build a new Timer.
        if(changeTimeTimer!=null){
            changeTimeTimer.cancel();
            changeTimeTimer = null;
        }
        // Balances the registration made once in onCreateView.
        if(receiver != null)
            mContext.unregisterReceiver(receiver);
        super.onDestroy();
    }

    
    private void initView(){
        tv_city = view.findViewById(R.id.tv_city);
        tv_today = view.findViewById(R.id.tv_today);
        tv_current_temperature = view.findViewById(R.id.tv_current_temperature);
        tv_ganmao = view.findViewById(R.id.tv_ganmao);
        linlayout_city = view.findViewById(R.id.linlayout_city);
        
        rel_insurance = view.findViewById(R.id.rel_insurance);
        iv_insurance = view.findViewById(R.id.iv_insurance);
        iv_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SomeUtil.openBrowser(mContext,"https://insurance-partner.example/activity/promo");
            }
        });
        iv_close_insurance = view.findViewById(R.id.iv_close_insurance);
        iv_close_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rel_insurance.setVisibility(View.GONE);
            }
        });
        
        listview_prediction = view.findViewById(R.id.listview_prediction);
        linlayout_city.setOnClickListener(this);
        // Fills the date and time right away, so it is not empty until the first timer tick about
        // one second later.
        tv_today.setText(MyDateUtils.getDateTimeNow(""));
    }
    
    /**
     * Each run posts a tick and then schedules another single task one second later on the same
     * Timer, so the clock text refreshes about once a second until onDestroy cancels it.
     */
    private void changeTime(){
        if(changeTimeTimer == null)
            changeTimeTimer = new Timer();
        changeTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view update goes through the
                // handler.
                MyHandlerUtils.handSendStringMsg(myHandler,HandChangeCurrentTime,"");
                changeTime();
            }
            //每次启动停留时间
        },1000);
    }
    
    
    private void getWeatherInfos(String city){
        // Stored before the request, so the dialog can select this city even if the request fails.
        selectedCityName = city;
        tv_city.setText(city);//设置当前天气界面市级标志
        // All four outcomes end in a handler message. Both failure callbacks and bad JSON lead to
        // the same HandGetWeatherInfoFail state.
        GeneralHttpConnector.getRequestResult("http://wthrcdn.etouch.cn/weather_mini?city="+city, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int code) {
                Log.e("main", "onFaile: code=="+code);
                MyHandlerUtils.handSendStringMsg(myHandler,HandGetWeatherInfoFail,"");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // If data, ganmao, wendu or forecast is missing, a JSONException is thrown and
                    // the failure message is sent instead.
                    JSONObject data = new JSONObject(object.get("data").toString());

                    ganmaoStr = data.get("ganmao").toString();//保存感冒指数
                    currentTemp = data.get("wendu").toString();//保存当前温度
                    // The forecast array goes as the message payload string, and the handler turns
                    // it into Forecast objects.
                    MyHandlerUtils.handSendStringMsg(myHandler, HandGetWeatherInfoSuccess, data.get("forecast").toString());//保存未来天气指数
                }catch (JSONException e) {
                    Log.e("main", "onSuccess: "+"getWeatherInfos--"+e.getMessage());
                    MyHandlerUtils.handSendStringMsg(myHandler,HandGetWeatherInfoFail,"");
                }
            }

            @Override
            public void onError(String exectionMess) {
                Log.e("main", "onError:exectionMess=="+exectionMess);
                MyHandlerUtils.handSendStringMsg(myHandler,HandGetWeatherInfoFail,"");
            }

            @Override
            public void onComplete() {
                
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.linlayout_city){
            // With no network the picker does not open, because choosing a city would only start a
            // fetch that cannot succeed.
            if(!NetManagerUtils.isNetworkAvalible(mContext)){
                MyToaskUtils.showTopToask(mContext,mContext.getString(R.string.network_is_not_available));
                return;
            }

            showChoiceCityDialog(mContext);
        }
    }



    private void registerReceiver(){
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastUtil.GetLocationSuccessBrocast);
        mContext.registerReceiver(receiver, intentFilter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the location-success action is handled. The weather reload itself is sent on to
            // the handler.
            if (BroadcastUtil.GetLocationSuccessBrocast.equals(intent.getAction())) {
                MyHandlerUtils.handSendStringMsg(myHandler, HandGetLocationFreshView, "");
            }
        }
    }

    /**
     * Makes a new city adapter each time a province is chosen, so the city spinner always lists
     * only that province's cities.
     */
    private class ProvinceSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Province province = (Province) parent.getItemAtPosition(position);
            CitySpinnerAdapter cityAdapter=new CitySpinnerAdapter(mContext,province.getCityList());
            spinner_city.setAdapter(cityAdapter);//市spinner设置adapter

            // Applies the saved city position only on the selection made right after the dialog
            // opens.
            if(isSetOtherPosition)
                spinner_city.setSelection(selectedCityPosition);// 市spinner设置选择位置
            else
                spinner_city.setSelection(0);// 市spinner设置默认选择位置

            spinner_city.setOnItemSelectedListener(new CitySpinnerSelectedListener());//市条目点击时间监听
            // Cleared here, so a province the user picks by hand starts at the first city.
            isSetOtherPosition = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * 市级spinner选择城市事件监听
     */
    private class CitySpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            City city = (City) parent.getItemAtPosition(position);
            // Only keeps the name here. The weather is fetched when OK is pressed.
            selectedCityNameTemp = city.getName();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    
    class MyHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runs on the thread the handler was created on, which is the thread that ran
            // onCreateView. All view changes happen here.
            switch (msg.what){
                case HandChangeCurrentTime:
                    tv_today.setText(MyDateUtils.getDateTimeNow(""));
                    break;
                case HandGetWeatherInfoSuccess:
                    try{
                        forecastList.clear();
                        // Fills the same list the adapter holds. A parse error is caught below,
                        // and the temperature and cold-index labels then keep their old text.
                        forecastList.addAll(SomeUtil.getObjList(msg.obj.toString().trim(), Forecast.class));
                        weatherAdapter.notifyDataSetChanged();
                        tv_current_temperature.setText(currentTemp+"℃");
                        tv_ganmao.setText(getString(R.string.cold_index)+ganmaoStr);
                    }catch (Exception e){
                        Log.e("main", "handleMessage:改变天气界面出错-----"+e.getMessage());
                    }
                    break;
                case HandGetWeatherInfoFail:
                    try{
                        // On failure the cold-index label shows an error text and the forecast
                        // list is emptied. The temperature label keeps its last value.
                        tv_ganmao.setText(R.string.no_obtain_weather_data);
                        forecastList.clear();
                        weatherAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        Log.e("main", "handleMessage:改变天气界面出错2222222-----"+e.getMessage());
                    }
                    break;
                case HandGetLocationFreshView:
                    // After a location broadcast, the weather is reloaded from the city in
                    // preferences, not from the city picked in the dialog.
                    getWeatherInfos(preferencesUtils.getCity());
                    break;
            }
        }
    }
}
