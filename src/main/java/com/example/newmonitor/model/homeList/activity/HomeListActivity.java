/*
 * Shows the logged-in user's monitored users as a table with a fixed left column. A horizontal
 * header list carries the labels for temperature, fever duration, location and phone. Two vertical
 * lists, left and content, are built from one shared bean list. The stored user phone drives a
 * HomeListPresenter query, and showHomeListResult fills both vertical lists. Tapping a content row
 * opens an action sheet to rename the user or open location, temperature history or trajectory
 * screens. To keep the two lists in step, touching one list attaches a self-removing scroll
 * listener that replays its scroll deltas on the other list.
 */
package com.example.newmonitor.model.homeList.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.customView.dialog.ActionSheetDialog;
import com.example.customView.dialog.AlertDialog;
import com.example.customView.dialog.RLoadingDialog;
import com.example.customView.recyclrView.ContentAdapter;
import com.example.customView.recyclrView.LeftAdapter;
import com.example.customView.recyclrView.TempByUserBean;
import com.example.customView.recyclrView.TopAdapter;
import com.example.newmonitor.base.BaseActivity;
import com.example.newmonitor.model.about.activity.AboutActivity;
import com.example.newmonitor.model.homeList.contract.HomeListContract;
import com.example.newmonitor.model.homeList.presenter.HomeListPresenter;
import com.example.newmonitor.model.temperature.activity.TemperatureActivity;
import com.example.newmonitor.model.userLocation.activity.userLocationActivity;
import com.example.newmonitor.model.userTrajectory.activity.userTrajectoryActivity;
import com.example.newmonitor.utils.ToastUtils;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.r.mvp.cn.root.IMvpPresenter;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增显示  用户主页
 */

public class HomeListActivity  extends BaseActivity implements HomeListContract.HomeListView {
    @BindView(R.id.tbar_home)
    TitleBar tbarHome;
    @BindView(R.id.leftRecyclerView)
    RecyclerView leftRecyclerView;
    @BindView(R.id.topRecyclerView)
    RecyclerView topRecyclerView;
    @BindView(R.id.contentRecyclerView)
    RecyclerView contentRecyclerView;
    private RecyclerView.Adapter leftAdapter;
    private RecyclerView.Adapter topAdapter;
    /**
     * The one list backing both the left and the content adapters; the click handlers index it by
     * adapter position.
     */
    private List<TempByUserBean> contentBeanList;
    ContentAdapter contentAdapter;

    /**
     * Stored user phone, used as the query key both on start and for the refresh after a
     * successful rename.
     */
    String userPhone;
    ArrayList<String> mfristData;


    /**
     * Registered with the base class through getPresenterArray; all queries and renames go through
     * it.
     */
    private HomeListPresenter mPhonePst = new HomeListPresenter();


    @Override
    protected void initListener() {
        // Left button closes the screen, right button opens AboutActivity, title taps do nothing.
        tbarHome.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });


        //=========设置两个RecyclerView同步滚动==========

        //左边Recycer监听
        final RecyclerView.OnScrollListener leftListener = new SelfRemovingOnScrollListener() {  //控件滚动监听
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {     //根据状态量判断是否触摸  主动滑动要判断这个
                    //dx是横向偏移量 dy是纵向偏移量 即 ，例如RecyclerView从(0,10)的位置滑动到(5,20)的位置 dx dy分别是5 10
                    //左侧RecyclerView滚动与content对应RecyclerView滚动距离同步
                    contentRecyclerView.scrollBy(dx, dy);
                }
            }
        };

        //RecyclerView触摸与主动滑动要分开处理
        leftRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Scroll position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
            private int mLastY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // While the content list is still flinging, returning true sends the gesture to
                // onTouchEvent below instead of the list's own scrolling. This stops the left list
                // from starting a competing scroll.
                if (contentRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    //另一个recyclerview正在惯性滚动时拦截事件
                    return true;
                } else {
                    boolean isScrolling = rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;  //主动滑动
                    // When the list is idle, ACTION_DOWN is handled right away so the forwarding
                    // listener is attached before the list begins to move. Returning false still
                    // lets the list scroll normally.
                    if (!isScrolling) {       //不是主动滑动的话，是触摸状态，此时要设置监听重复滚动参照的数值
                        //此时直接调用OnTouchEvent进行计算
                        onTouchEvent(rv, e);
                    }
                    //返回false，不拦截事件
                    return false;
                }
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                // Attaches only if the other list is idle. Removing before adding keeps exactly
                // one registration when several down events arrive.
                if (action == MotionEvent.ACTION_DOWN && contentRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mLastY = rv.getScrollY();
                    //点击时监听自己滚动
                    rv.removeOnScrollListener(leftListener);
                    rv.addOnScrollListener(leftListener);
                } else if (action == MotionEvent.ACTION_UP) {
                    //抬手时偏移量未变化，取消监听
                    if (rv.getScrollY() == mLastY) {
                        rv.removeOnScrollListener(leftListener);
                    }
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        //中间Recycler监听
        final RecyclerView.OnScrollListener contentListener = new SelfRemovingOnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    leftRecyclerView.scrollBy(dx, dy);

                }
            }
        };

        // Same touch handling as the left list with the roles swapped, so whichever list the user
        // touches leads and the other follows.
        contentRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            private int mLastY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (leftRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    return true;
                } else {
                    boolean isScrolling = rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
                    if (!isScrolling) {
                        onTouchEvent(rv, e);
                    }
                    return false;
                }
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                if (action == MotionEvent.ACTION_DOWN && leftRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mLastY = rv.getScrollY();
                    rv.removeOnScrollListener(contentListener);
                    rv.addOnScrollListener(contentListener);
                } else if (action == MotionEvent.ACTION_UP) {
                    if (rv.getScrollY() == mLastY) {
                        rv.removeOnScrollListener(contentListener);
                    }
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    @Override
    protected IMvpPresenter[] getPresenterArray() {
        return new IMvpPresenter[]{mPhonePst};
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields; they are null until this call.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        // The loading dialog is created on every initView call, but it is only shown when a stored
        // phone exists.
        mLoadingDialog = new RLoadingDialog(this, true);
        userPhone = new SharedPreferencesUtils(HomeListActivity.this).getUserPhone();
        // Without a stored phone, no header is built and no query is made, so the screen stays
        // empty.
        if (!TextUtils.isEmpty(userPhone)) {
            mfristData = new ArrayList<>();
            mfristData.add("实时温度");
            mfristData.add("持续发烧时间");
            mfristData.add("位置");
            mfristData.add("电话");
            LinearLayoutManager manager = new LinearLayoutManager(this);
            //设置为横向排列
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            topRecyclerView.setLayoutManager(manager);
            topAdapter = new TopAdapter(mfristData, this);
            topRecyclerView.setAdapter(topAdapter);
            // The query runs asynchronously, and the dialog shown next is dismissed in
            // showHomeListResult.
            mPhonePst.HomeListQuery(userPhone);
            mLoadingDialog.show();
        }

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_homelist;
    }

    @Override
    protected void initBundleData() {

    }

    @Override
    public LifecycleProvider getRxLifecycle() {
        return this;
    }

    @Override
    protected void initData() {

    }

    /*
        home 页面信息展示
     */
    @Override
    public void showHomeListResult(List<TempByUserBean> list) {
        Log.e("wm", "showHomeListResult--->");
        mLoadingDialog.dismiss();
        // An empty result only shows a toast; any adapters from an earlier result stay in place.
        if (list.size() <= 0) {
            ToastUtils.showToast(this, "暂无数据");
        } else {

            // Rebuilds each bean from just the seven fields copied below, so other fields of the
            // incoming beans are not carried over.
            contentBeanList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                TempByUserBean bean = new TempByUserBean();
                bean.setUserName(list.get(i).getUserName());
                bean.setUserPhone(list.get(i).getUserPhone());
                bean.setAddress(list.get(i).getAddress());
                bean.setHighTotalTime(list.get(i).getHighTotalTime());
                bean.setUserId(list.get(i).getUserId());
                bean.setTemp(list.get(i).getTemp());
                bean.setTempTime(list.get(i).getTempTime());
                contentBeanList.add(bean);
            }

            LinearLayoutManager manager1 = new LinearLayoutManager(this);
            //设置为手机的纵向排列
            manager1.setOrientation(LinearLayoutManager.VERTICAL);
            // Both adapters get the same list instance, so row i in the left list and row i in the
            // content list always describe the same user, which keeps the scroll-synced rows
            // aligned.
            leftAdapter = new LeftAdapter(contentBeanList, HomeListActivity.this);
            leftRecyclerView.setLayoutManager(manager1);
            leftRecyclerView.setAdapter(leftAdapter);


            LinearLayoutManager manager = new LinearLayoutManager(this);
            //设置为手机的纵向排列
            manager.setOrientation(LinearLayoutManager.VERTICAL);

            // A new adapter and a new click listener are set on every result, including the
            // refresh after a rename.
            contentAdapter = new ContentAdapter(contentBeanList, HomeListActivity.this);
            contentRecyclerView.setLayoutManager(manager);
            contentRecyclerView.setAdapter(contentAdapter);

            // position indexes contentBeanList, which is shared with the row being tapped.
            contentAdapter.setOnItemClickListener(new ContentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // The sheet cannot be dismissed by touching outside; each item acts on the
                    // user at the captured position.
                    new ActionSheetDialog(getActivity()).builder().setTitle("请选择操作")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem("修改名称", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            final AlertDialog dialog = new AlertDialog(getActivity()).builder().setTitle("请输入新的设备名称");
                                            dialog.setEditView().setNegativeButton("取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).setOnItemClickListener("确定", new AlertDialog.OnItemClickListener() {
                                                @Override
                                                public Void onItemClick(View view, EditText editText) {
                                                    Log.d("-------->", contentBeanList.get(position).getUserId() + "," + contentBeanList.get(position).getUserName());
                                                    // Sends the user id and the raw, untrimmed text; the
                                                    // outcome arrives in updateUserNameResult.
                                                    mPhonePst.updateUserName(contentBeanList.get(position).getUserId(), editText.getText().toString());

                                                    return null;
                                                }
                                            });
                                            dialog.show();
                                        }
                                    })
                            .addSheetItem("查看位置", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            Intent intent = new Intent(getActivity(), userLocationActivity.class);
                                            // The three detail screens each receive the selected
                                            // user's id under the same "UserId" extra.
                                            intent.putExtra("UserId", contentBeanList.get(position).getUserId());
                                            startActivity(intent);
                                        }
                                    })
                            .addSheetItem("查看历史温度", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            Intent intent = new Intent(getActivity(), TemperatureActivity.class);
                                            intent.putExtra("UserId", contentBeanList.get(position).getUserId());
                                            startActivity(intent);
                                        }
                                    })
                            .addSheetItem("查看活动轨迹", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            Intent intent = new Intent(getActivity(), userTrajectoryActivity.class);
                                            intent.putExtra("UserId", contentBeanList.get(position).getUserId());
                                            startActivity(intent);
                                        }
                                    }).show();
                }
            });

        }


    }

    /*
        更改设备昵称
     */
    @Override
    public void updateUserNameResult(String s) {
        // A null result returns before the loading dialog is touched.
        if (s == null) {
            return;
        }
        mLoadingDialog.dismiss();
        Log.d("-------->", s);
        // Only the exact string "updateSuccess" triggers a fresh query with the stored phone and a
        // success toast; any other string is just logged.
        if (s.equals("updateSuccess")) {
            mPhonePst.HomeListQuery(userPhone);
            ToastUtils.showToast(getActivity(), "修改成功");

        }

    }

    //  自定义 滑动监听器
    private class SelfRemovingOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.removeOnScrollListener(this);
            }
        }
    }


}
