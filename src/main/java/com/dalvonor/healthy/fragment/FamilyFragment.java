/*
 * Shows the current user's family members in a list read from a local store, and keeps that store
 * in step with the server. Add, update and delete broadcasts make MyHandler query the server; a
 * successful reply replaces the local rows, and both a direct message and a download-finished
 * broadcast then reload the list into the same ArrayList the adapter holds. Tapping a row opens a
 * bottom popup menu that dims the window and leads to the temperature-history or edit screens;
 * closing it restores the alpha. Network callbacks and the dismiss listener reach the UI only
 * through MyHandler messages.
 */
package com.dalvonor.healthy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.activity.AddMemberActivity;
import com.dalvonor.healthy.activity.TemperatureRecordsHeadActivity;
import com.dalvonor.healthy.activity.UpdateMemberActivity;
import com.dalvonor.healthy.adapter.FamilyListViewAdapter;
import com.dalvonor.healthy.db.FamilyDao;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.MyHandlerUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.utils.SomeUtil;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View view;
    private ListView listview_family;
    private ImageView iv_add_family;
    /**
     * The one list instance given to the adapter; refreshes clear and refill it rather than
     * replace it, so the adapter sees the change.
     */
    private ArrayList<Family> familyList;
    private FamilyListViewAdapter familyListViewAdapter;
    /**
     * Created in onCreateView on the UI thread, so every message it handles runs there.
     */
    private MyHandler myHandler;                                            //用于全局延时通知hand
    /**
     * A new window is built each time the menu opens; the field lets the item clicks dismiss it
     * and blocks a second menu while one is showing.
     */
    private PopupWindow popupWindow;                                        //弹出菜单、popupWindow
    private MyBroadcastReceiver receiver;
    private SharedPreferencesUtils preferencesUtils;                        //存储数据共用类

    /**
     * Last result string of the member query; written on the callback thread and then passed on in
     * a message.
     */
    private String getFamResult = "";
    /**
     * Codes 1 to 3 are used as literals in handleMessage, so these named codes must not reuse
     * those values.
     */
    private final int HandChangeBackgroudAlpha = 5;                         //popupwindown关闭后，改变backgroud触发hand
    /**
     * Passed to startActivityForResult on the host activity, so the result for this code reaches
     * that activity's onActivityResult, not this fragment.
     */
    private final int GoToAddMemberRequestCode = 6;                         //打开addmemberregister方式
    private final int HandFreshListView           = 7;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext        = getActivity();
        // Handler and preferences are set up before the receiver is registered, since any
        // broadcast from then on posts to myHandler and code 1 reads the user id.
        myHandler       = new MyHandler();
        preferencesUtils    = new SharedPreferencesUtils(mContext);       //将数据存放在sharepre文件

        view            = layoutInflater.inflate(R.layout.layout_fragment_family,container,false);
        initView();
        registerReceiver();
        familyList      = FamilyDao.queryFamily(mContext,"");          //本地查询，当前用户下的家庭成员

        // The adapter keeps this list object, which the HandFreshListView step refills in place.
        familyListViewAdapter = new FamilyListViewAdapter(mContext,familyList);
        listview_family.setAdapter(familyListViewAdapter);          //显示家庭成员列表
        return view;
    }

//    在界面可见时，一直走这里
    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(){
        iv_add_family    =  view.findViewById(R.id.iv_add_family);
        listview_family =  view.findViewById(R.id.listview_family);

        // The add button is handled by this fragment's onClick.
        iv_add_family.setOnClickListener(this);
        listview_family.setOnItemClickListener(new FamilyListItemClick());
    }

    /**
     * Builds a fresh menu bound to the tapped member; the early return stops a second tap from
     * stacking a new window over one already on screen.
     */
    private void showMenuPopupWindow(Family selectFamily) {

        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        View contentView = getLayoutInflater().inflate(R.layout.layout_opera_family_popupwindow, null);
        TextView tv_query_temperature_history = contentView.findViewById(R.id.tv_query_temperature_history);
        TextView tv_update_family   = contentView.findViewById(R.id.tv_update_family);
        TextView tv_delete_family      = contentView.findViewById(R.id.tv_delete_family);
        TextView tv_cancel          = contentView.findViewById(R.id.tv_cancel);

        tv_query_temperature_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first fires PopupWindownDismissListener, which restores the window
                // alpha while the next screen opens.
                popupWindow.dismiss();

                Intent intent     = new Intent(mContext, TemperatureRecordsHeadActivity.class);
                // The whole Family object goes into the intent under the key selectFamily, which
                // needs Family to be Parcelable or Serializable.
                intent.putExtra("selectFamily",selectFamily);
                startActivity(intent);
            }
        });

        tv_update_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                Intent intent     = new Intent(getContext(), UpdateMemberActivity.class);
                intent.putExtra("selectFamily",selectFamily);
                startActivity(intent);
            }
        });

        tv_delete_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Focus plus a background drawable let a touch outside the window or the back key close
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        // The y offset is the negative of the fragment view's on-screen top, e.g. -200 for a view
        // starting 200 px down; the window is full width and anchored bottom-left.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        popupWindow.setOnDismissListener(new PopupWindownDismissListener());                //改变透明度、解决背景变灰色问题

        // Dims the activity window to half opacity while the menu shows; the dismiss listener sets
        // it back to 1.0.
        backgroundAlpha(0.5f);
    }

    //设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the whole host activity window, not just this fragment, and needs the fragment
        // attached, since getActivity() is null otherwise.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Posts from a new thread to myHandler, so the alpha change itself runs on the UI thread in
     * handleMessage.
     */
    class PopupWindownDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyHandlerUtils.handSendObjectMsg(myHandler,HandChangeBackgroudAlpha,1.0f);                                                          //不需要延时
                }
            }).start();
        }
    }
    @Override
    public void onDestroyView() {
        // registerReceiver runs on each onCreateView, so removing it here keeps one registration
        // per view; it must use the same context it was registered with.
        if (receiver!=null)mContext.unregisterReceiver(receiver);

        super.onDestroyView();
    }

    /**
     * Listens for the three member-change actions and the download-finished action, registered on
     * the activity context.
     */
    private void registerReceiver(){
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastUtil.AddFamilySuccessBroadcast);
        intentFilter.addAction(BroadcastUtil.UpdateFamilySuccessBroadcast);
        intentFilter.addAction(BroadcastUtil.DeleteFamilySuccessBroadcast);

        // analyzeJson sends this action itself, so a successful sync comes back here as a list
        // refresh.
        intentFilter.addAction(BroadcastUtil.DownloadFamilyFinishBroadcast);
        mContext.registerReceiver(receiver, intentFilter);
    }

    //查询家庭成员列表
    public void selFamilyUserByUserId(Context mContext, String userId){
        RequestBody body = new FormBody.Builder()
                .add("userId", userId)
                .build();

        // Every outcome is forwarded to myHandler as a message; no view is touched inside these
        // callbacks. The texts come from mContext, as the fragment may be gone by the reply.
        GeneralHttpConnector.sendGeneralRequestBody(mContext, "familyCtrl/selFamilyUserByUserId.do", body, new GeneralHttpCallBack() {
            @Override
            public void onFaile(int errorCode) {
                Log.e("main","onFaile: " + errorCode);
                MyHandlerUtils.handSendStringMsg(myHandler,3, mContext.getString(R.string.obtain_family_infos_faile) + errorCode);
            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Only the result field is passed on; getString throws when it is absent,
                    // which lands in the code 3 branch below.
                    getFamResult = resultJson.getString("result");

                    MyHandlerUtils.handSendStringMsg(myHandler,2,getFamResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyHandlerUtils.handSendStringMsg(myHandler,3,mContext.getString(R.string.obtain_family_infos_wrong) + e.getMessage());
                }
            }
            @Override
            public void onError(String error) {
                Log.e("main","onError: " + error);
                MyHandlerUtils.handSendStringMsg(myHandler,3,mContext.getString(R.string.obtain_family_infos_error) + error);
            }
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Replaces all local members with the server list; the HasNoFamily marker returns before
     * anything is deleted, so local rows stay as they are.
     */
    public void analyzeJson(String jsonStr){
        if ("HasNoFamily".equals(jsonStr)){                                     //服务端没有传过来家庭数据
            return;
        }

        try{
            // Parsing runs before the delete, so an exception thrown while parsing leaves the
            // local rows in place.
            ArrayList<Family> familys = (ArrayList<Family>) SomeUtil.getObjList(jsonStr,Family.class);    //将result转化为family数组
            FamilyDao.deleteFamily(mContext,"");                //删除当前账号所有家庭成员
            FamilyDao.insertAllFamily(mContext,familys);        //向本地插入从服务器下载的家庭数据

            // The broadcast returns to MyBroadcastReceiver and triggers one more list refresh.
            BroadcastUtil.sendBrocast(mContext,BroadcastUtil.DownloadFamilyFinishBroadcast);
        }catch (Exception e){
            // Failures are only logged; the caller still refreshes the list from whatever the
            // store holds.
            Log.e("main", "analyzeJson: " + e.getMessage());
        }
    }

    class FamilyListItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes familyList directly, which matches the rows because the adapter
            // shows this same list.
            showMenuPopupWindow(familyList.get(position));
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying one of the four filter actions reach this receiver, so action
            // is set.
            String action = intent.getAction();
            // Add, update and delete all lead to code 1, a full download from the server, not a
            // local refresh.
            if (action.equals(BroadcastUtil.AddFamilySuccessBroadcast)){
                //    服务器添加成员成功后发来的通知
                MyHandlerUtils.handSendStringMsg(myHandler,1,"");
            }else if(action.equals(BroadcastUtil.UpdateFamilySuccessBroadcast)){      //成员更新成功
                MyHandlerUtils.handSendStringMsg(myHandler,1,"");
            }else if(action.equals(BroadcastUtil.DeleteFamilySuccessBroadcast)){      //删除成员成功
                MyHandlerUtils.handSendStringMsg(myHandler,1,"");
            }else if(action.equals(BroadcastUtil.DownloadFamilyFinishBroadcast)){      //从服务端下载家庭成员线程结束
                MyHandlerUtils.handSendStringMsg(myHandler,HandFreshListView,"");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener.
        switch(v.getId()){
            case R.id.iv_add_family://添加新成员
                Intent intent     = new Intent(getActivity(), AddMemberActivity.class);
                getActivity().startActivityForResult(intent, GoToAddMemberRequestCode);
                break;
        }
    }

    /**
     * Handles every UI-side step on the thread that created it: code 1 starts a server query, 2
     * stores the reply, 3 shows an error toast, and the two named codes set the window alpha and
     * reload the list.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1://向服务器查询家庭成员
                    // The user id is read from the preferences store on each query, so it follows
                    // whichever user is saved there at that moment.
                    selFamilyUserByUserId(mContext,preferencesUtils.getUserId());
                    break;
                case 2://查询家庭成员成功，服务器返回成功信息
                    analyzeJson(msg.obj.toString());
                    // The list is reloaded even when analyzeJson returned early or failed; after a
                    // successful sync a second reload follows from the download broadcast.
                    MyHandlerUtils.handSendStringMsg(myHandler,HandFreshListView,"");
                    break;
                case 3://查询家庭成员出错
                    MyToaskUtils.showCenterToask(mContext, msg.obj.toString());
                    break;
                case HandChangeBackgroudAlpha:
                    // obj must be a Float, as the dismiss listener sends it.
                    backgroundAlpha((Float) msg.obj);
                    break;
                case HandFreshListView:
                    // Clearing and refilling the adapter's own list, then notifying, updates the
                    // ListView without a new adapter.
                    familyList.clear();
                    familyList.addAll(FamilyDao.queryFamily(mContext,""));          //本地查询，当前用户下的家庭成员
                    familyListViewAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }
}
