/*
 * Lists one family member's temperature record headers page by page, ten rows per page, fetched
 * from the server. onCreate reads the member from the intent and asks for page 1 behind a loading
 * dialog, and each later page is asked for by the scroll listener when the list rests at its
 * bottom. Network callbacks never touch views: they post what=2 with the reply's "result" text, or
 * what=3 with an error text, to MyHandler. MyHandler runs on the main thread, builds or extends
 * the list, and posts follow-up messages 1 (dismiss dialog), 5 (refresh adapter) and 6 (drop
 * footer). pageNumber, isObtainingData and isContinueObtainData are shared by the scroll listener
 * and the handler, and they keep scroll-triggered requests to one at a time.
 */
package com.dalvonor.healthy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.adapter.TempRecordHeadListViewAdapter;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.entity.TempRecordHead;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.views.CustomRoundView;
import com.dalvonor.healthy.views.MySomeDialog;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 温度记录列表
 */
public class TemperatureRecordsHeadActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView iv_back;
    private TextView tv_name;
    private CustomRoundView iv_head_portrait;
    private ListView listview_temp_record;
    private AlertDialog loadingDialog;
    private TempRecordHeadListViewAdapter tempAdapter;
    /**
     * Message codes for MyHandler. They sit alongside the literal codes 1 (dismiss loading
     * dialog), 2 (page received) and 3 (request failed).
     */
    private final int HandFreshListView=5;
    private final int HandRemovieListViewFooter=6;
    private Family selectFamily;
    /**
     * 1-based page number sent as the "num" form field. It is raised before each scroll request
     * and lowered again if that request fails.
     */
    private int pageNumber=1;
    /**
     * Set false once a later page comes back with other than ten rows, or when page 1 does. After
     * that, reaching the bottom only shows a no-more-data toast.
     */
    private boolean isContinueObtainData=true;
    /**
     * True from a scroll's page request until its reply or failure is handled, so reaching the
     * bottom again meanwhile asks for nothing.
     */
    private boolean isObtainingData=false;
    /**
     * All rows loaded so far, in page order. Item click positions index into it, and later pages
     * are appended to it before the adapter is told to refresh.
     */
    private ArrayList<TempRecordHead> list;
    /**
     * Rows parsed from the latest reply only.
     */
    private ArrayList<TempRecordHead> tempList;
    private View emptyView;
    private View listview_footer_view;

    /**
     * onScroll writes this as first visible position plus visible count, and onScrollStateChanged
     * compares it with totalIndex. Both count the footer row while it is attached.
     */
    private int lastCanSeeIndex;
    private int totalIndex;
    /**
     * Created on the main thread, so its messages are handled there even when network callbacks
     * post them.
     */
    private MyHandler myHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_temperature_records_head);
        getSupportActionBar().hide();
        mContext=this;
        myHandler=new MyHandler();
        // The intent must carry a Family under "selectFamily", because getFamId is called on it
        // two lines below without a null check.
        selectFamily= (Family) getIntent().getSerializableExtra("selectFamily");
        initView();
        // Page 1 goes through the wrapper that shows the loading dialog. Scroll-triggered pages
        // call selTempHeadByFamId directly and show no dialog.
        doSelTempHeadByFamId(mContext,selectFamily.getFamId(),String.valueOf(pageNumber));
    }
    public void initView(){
        iv_back = findViewById(R.id.iv_back);
        listview_temp_record = findViewById(R.id.listview_temp_record);
        // Inflated with no parent. It stays as the last list row until message 6 removes it.
        listview_footer_view = LayoutInflater.from(mContext).inflate(R.layout.layout_temp_record_head_listview_footer, null);
        listview_footer_view.setVisibility(View.VISIBLE);
        emptyView =findViewById(R.id.emptyview);

        iv_head_portrait = findViewById(R.id.iv_head_portrait);
        tv_name = findViewById(R.id.tv_name);
        if(selectFamily!=null){
            Glide.with(mContext).
                    load(GeneralHttpConnector.baseURL+selectFamily.getFamIcon())
                    .into(iv_head_portrait);
            tv_name.setText(selectFamily.getFamName());
        }
        listview_temp_record.addFooterView(listview_footer_view);
        listview_temp_record.setEmptyView(emptyView);

        iv_back.setOnClickListener(this);
        listview_temp_record.setOnItemClickListener(new RecordHeadListViewItemClick());
        listview_temp_record.setOnScrollListener(new RecordHeadListViewOnScrollListener());

    }
    /**
     * Creates a new dialog on each call and stores it in loadingDialog, which message 1 dismisses
     * once the reply or failure is handled.
     */
    private void doSelTempHeadByFamId(Context context, String famId, String pageNumber){
        loadingDialog  = MySomeDialog.createLoadingDialog(context, getString(R.string.getting_temp_head), true, false);
        loadingDialog.show();
        selTempHeadByFamId(context,famId,pageNumber);
    }
    /**
     * Posts famId and num as form fields. On success only the "result" field of the reply JSON is
     * passed on as message 2, so a reply without that field, or one that is not JSON, becomes
     * message 3 with the parse error. Transport failures also become message 3: onFaile with its
     * code and onError with its text, each prefixed by its own string resource.
     */
    public void selTempHeadByFamId(Context context, String famId, String num) {
        RequestBody requestBody=new FormBody.Builder().add("famId",famId).add("num",num).build();
        GeneralHttpConnector.sendGeneralRequestBody(context,
                "tempCtrl/selTempHeadByFamIdPage.do", requestBody, new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int code) {
                        Log.e("main", "温度信息头onFaile: "+code);
                        MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.obtain_temp_detail_faile)+code);
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            MyHandlerUtils.handSendStringMsg(myHandler,2,jsonObject.getString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.obtain_temp_detail_wrong)+e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.e("main", "温度信息头onError: "+error);
                        MyHandlerUtils.handSendStringMsg(myHandler,3,getString(R.string.obtain_temp_detail_error)+error);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Returns an empty list for the "HasNoTemp" marker or when parsing throws. Otherwise it
     * returns the rows SomeUtil.getObjList builds from the JSON text.
     */
    public ArrayList<TempRecordHead>  analyzeJson(String json){
        ArrayList<TempRecordHead> list=new ArrayList<>();
        if(!"HasNoTemp".equals(json)){
            try {
                list= (ArrayList<TempRecordHead>) SomeUtil.getObjList(json,TempRecordHead.class);
            } catch (Exception e) {
                Log.e("main", "analyzeJson: "+e.getMessage());
            }
        }

        return list;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Dismisses only a dialog that is still showing, so message 1 after a
                    // scroll-triggered page, where no new dialog was shown, does nothing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    // The loading dialog is dismissed through message 1 before the error toast is
                    // shown.
                    MyHandlerUtils.handSendStringMsg(myHandler,1,"");
                    // A failed page is asked for again on the next scroll.
                    if(isObtainingData){
                        pageNumber--;
                        isObtainingData=false;
                    }
                    MyToaskUtils.showCenterToask(mContext,msg.obj.toString());
                    break;
                case 2:
                    MyHandlerUtils.handSendStringMsg(myHandler,1,"");
                    // Cleared first so the next bottom-of-list scroll may request again, whatever
                    // this reply holds.
                    isObtainingData=false;
                    tempList=analyzeJson(msg.obj.toString());
                    // pageNumber is still 1 only for the first page, which replaces the list and
                    // sets a fresh adapter. Later pages are appended instead.
                    if(pageNumber<2){
                        list=tempList;
                        tempAdapter=new TempRecordHeadListViewAdapter(mContext,list);
                        listview_temp_record.setAdapter(tempAdapter);
                        // A first page shorter than ten stops paging and drops the footer; an empty
                        // one leaves only the empty view.
                        if(tempList.size()!=10){
                            isContinueObtainData=false;
                            MyHandlerUtils.handSendStringMsg(myHandler,HandRemovieListViewFooter,"");
                        }
                    }else{
                        try {
                            if(tempList!=null){
                                list.addAll(tempList);
                                MyHandlerUtils.handSendStringMsg(myHandler,HandFreshListView,"");
                                // A full page of ten keeps paging on. A short one, such as 4 rows
                                // on page 3, ends paging and drops the footer.
                                if(tempList.size()!=10){
                                    isContinueObtainData=false;
                                    MyHandlerUtils.handSendStringMsg(myHandler,HandRemovieListViewFooter,"");

                                }else{
                                    isContinueObtainData=true;
                                }
                            }
                        } catch (Exception e) {
                            Log.e("main", "handleMessage:list.addAll出错=="+e.getMessage());
                        }
                    }
                    break;
                case HandFreshListView:
                    tempAdapter.notifyDataSetChanged();
                    break;
                case HandRemovieListViewFooter:
                    listview_temp_record.removeFooterView(listview_footer_view);
                    break;
            }
        }
    }
    class RecordHeadListViewItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击底部加载视图时没有对应的记录
            if(list==null||position>=list.size()){
                return;
            }
            // Opens the detail screen with the same family and the tapped row's tempId.
            Intent intent=new Intent(mContext,TemperatureRecordDetailsActivity.class);
            intent.putExtra("selectFamily",selectFamily);
            intent.putExtra("tempId",list.get(position).getTempId());
            startActivity(intent);
        }
    }
    class RecordHeadListViewOnScrollListener implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            // With first=5, visible=6 and total=11, 5+6 equals 11, so the next page is requested.
            if(lastCanSeeIndex==totalIndex&&scrollState==SCROLL_STATE_IDLE){
                if(isContinueObtainData){
                    if(isObtainingData){
                        return;
                    }
                    isObtainingData=true;
                    pageNumber++;
                    selTempHeadByFamId(mContext,selectFamily.getFamId(),String.valueOf(pageNumber));
                }else{
                    // Reached once a short page has ended paging.
                    MyToaskUtils.showCenterToask(mContext,getString(R.string.no_more_data));
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            lastCanSeeIndex=firstVisibleItem+visibleItemCount;
            totalIndex=totalItemCount;
            // visibleItemCount is 0 before any rows are laid out, so nothing is removed then.
            if(visibleItemCount!=0){
                // When every row, footer included, fits on screen, the footer is removed since
                // there is nothing below to scroll to. For example, 3 records plus the footer give
                // a total of 4, with 4 visible.
                if(visibleItemCount==totalItemCount){
                    MyHandlerUtils.handSendStringMsg(myHandler,HandRemovieListViewFooter,"");
                }
            }
        }

    }
}
