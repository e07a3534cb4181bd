/*
 * Shows the family members tied to the user id stored in preferences and offers per-member actions
 * from a bottom dialog. Each time the screen resumes it posts that id to the server, and the HTTP
 * callbacks pass their outcome to MyHandler instead of touching views themselves. A success
 * message makes analyzeJson refresh the local family table and rebuild or refresh the list; a
 * failure message is shown as a centered toast. The familyList field is shared by the item click
 * listener, the adapter and the refresh case of the handler, so all three index the same rows.
 */
package com.dalvonor.healthy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.adapter.FamilyListViewAdapter;
import com.dalvonor.healthy.db.FamilyDao;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyListActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView iv_add_family;
    private ImageView iv_back;
    private ListView listview_family;
    private SharedPreferencesUtils preferencesUtils;
    /**
     * Holds the last "result" string taken from a successful reply; it is also sent on as the
     * message payload.
     */
    private String getFamResult = "";
    /**
     * Null until analyzeJson first fills it from the database; the adapter is built on this same
     * list object.
     */
    private ArrayList<Family> familyList;
    private final int GoToAddMemberRequestCode = 6;
    private FamilyListViewAdapter familyListViewAdapter;
    /**
     * Message code for an in-place list refresh, kept apart from codes 1 to 3 used in MyHandler.
     */
    private final int HandFreshListView = 7;
    private MyHandler myHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_list);
        getSupportActionBar().hide();
        mContext = this;
        // Created on the main thread in onCreate, so its messages are handled there; it must exist
        // before onResume sends the first request.
        myHandler = new MyHandler();
        preferencesUtils = new SharedPreferencesUtils(mContext);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the screen comes back
        // to the front, for example after the add or update screens close.
        selFamilyUserByUserId(mContext, preferencesUtils.getUserId());
    }

    private void initView() {
        iv_add_family = findViewById(R.id.iv_add_family);
        iv_back = findViewById(R.id.iv_back);
        listview_family = findViewById(R.id.listview_family);

        iv_add_family.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        listview_family.setOnItemClickListener(new FamilyListItemClick());
    }

    /**
     * The position indexes familyList directly; rows only exist once analyzeJson has given the
     * adapter that list, so familyList is set by the time a click arrives.
     */
    class FamilyListItemClick implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Family selectFamily = familyList.get(position);
            showOperationMenu(mContext, selectFamily);

        }
    }

    /**
     * Each option dismisses the dialog first; the history and update options pass the chosen
     * Family under the "selectFamily" extra, which requires Family to be Serializable or
     * Parcelable.
     */
    private void showOperationMenu(final Context context, final Family selectFamily) {
        final Dialog dialog = new Dialog(context, R.style.time_dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

        View view = getLayoutInflater().inflate(R.layout.layout_opera_family_popupwindow, null);
        TextView tv_query_temperature_history = view.findViewById(R.id.tv_query_temperature_history);
        TextView tv_update_family = view.findViewById(R.id.tv_update_family);
        TextView tv_delete_family = view.findViewById(R.id.tv_delete_family);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        tv_query_temperature_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent intent = new Intent(context, TemperatureRecordsHeadActivity.class);
                intent.putExtra("selectFamily", selectFamily);
                startActivity(intent);
            }
        });

        tv_update_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent intent = new Intent(context, UpdateMemberActivity.class);
                intent.putExtra("selectFamily", selectFamily);
                startActivity(intent);
            }
        });

        tv_delete_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //dialog显示在底部
        // The dialog is stretched to the full screen width in pixels, so a 1080-pixel-wide display
        // gives a 1080-pixel-wide dialog anchored at the bottom.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        p.width = dm.widthPixels;
        // The changed width only takes effect once the attributes are written back to the window.
        window.setAttributes(p);
        dialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a form with the single field userId; every outcome becomes a handler message, 2 with
     * the result text or 3 with an error text.
     */
    public void selFamilyUserByUserId(Context mContext, String userId) {
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("userId", userId);
        GeneralHttpConnector.sendGeneralRequestBody(mContext,
                "familyCtrl/selFamilyUserByUserId.do", formBuilder.build(),
                new GeneralHttpCallBack() {
                    @Override
                    public void onFaile(int code) {
                        Log.e("main", "onFaile: " + code);
                        // The failure code is appended to the localized message, so a code of 500
                        // shows that message followed by 500.
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.obtain_family_infos_faile) + code);
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getString throws JSONException when "result" is absent, which lands
                            // in the catch below and shows an error toast instead.
                            getFamResult = jsonObject.getString("result");
                            MyHandlerUtils.handSendStringMsg(myHandler, 2, getFamResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.obtain_family_infos_wrong) + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String e) {
                        Log.e("main", "onError: " + e);
                        MyHandlerUtils.handSendStringMsg(myHandler, 3, getString(R.string.obtain_family_infos_error) + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * "HasNoFamily" reloads the list from the local table. Any other result replaces the
     * local family table with the server list. The list view is then rebuilt from the database,
     * not from the parsed list.
     */
    public void analyzeJson(String json) {
        if (!("HasNoFamily".equals(json))) {
            try {
                ArrayList<Family> familyTemList = (ArrayList<Family>) SomeUtil.getObjList(json, Family.class);

                FamilyDao.deleteFamily(mContext, "");
                FamilyDao.insertAllFamily(mContext, familyTemList);

                // The list is read back from the database after the insert, so the rows shown are
                // what the DAO stored rather than the parsed objects.
                familyList = FamilyDao.queryFamily(mContext, "");
                familyListViewAdapter = new FamilyListViewAdapter(mContext, familyList);
                listview_family.setAdapter(familyListViewAdapter);
            } catch (Exception e) {
                // A parse or database failure is only logged; the list keeps whatever it showed
                // before.
                Log.e("main", "analyzeJson: " + e.getMessage());
            }
        } else if (familyListViewAdapter != null) {
            MyHandlerUtils.handSendStringMsg(myHandler, HandFreshListView, "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_family:
                startActivityForResult(new Intent(mContext, AddMemberActivity.class), GoToAddMemberRequestCode);
                break;
            case R.id.iv_back:
                finish();
                break;

        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 2 carries the server's result text and code 3 carries the text to toast.
            switch (msg.what) {
                case 1:
                    selFamilyUserByUserId(mContext, preferencesUtils.getUserId());
                    break;
                case 2:
                    analyzeJson(msg.obj.toString());
                    break;
                case 3:
                    MyToaskUtils.showCenterToask(mContext, msg.obj.toString());
                    break;
                // Only sent when the adapter exists, which means familyList was assigned in the
                // same branch; the list object given to the adapter is refilled in place and the
                // adapter is then told to redraw.
                case HandFreshListView:
                    familyList.clear();
                    familyList.addAll(FamilyDao.queryFamily(mContext, ""));
                    familyListViewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
