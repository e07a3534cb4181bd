/*
 * Builds the home table's two POST requests. Each one puts its own fields in a key-sorted TreeMap,
 * merges in getBaseRequest(), ties the call to the caller's lifecycle and passes the raw reply to
 * the callback.
 */
package com.example.newmonitor.model.homeList.biz;

import com.example.newmonitor.base.BaseBiz;
import com.r.http.cn.RHttp;
import com.r.http.cn.callback.HttpCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

import java.util.TreeMap;

public class HomeListBiz extends BaseBiz {

    /**
     * Asks for the users whose grid phone is the given monitor phone.
     */
    public void homeListQuery(String phone, LifecycleProvider lifecycle, HttpCallback callback) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("phone", phone);
        // Merged after "phone", so a base entry with the same key replaces it.
        params.putAll(getBaseRequest());
        new RHttp.Builder().post().apiUrl("DalvoNor/managerCtrl/selTempByUser.do?")
                .addParameter(params)
                .lifecycle(lifecycle)
                .build().request(callback);
    }

    /**
     * Renames a monitored user.
     */
    public void updateUserName(String userId, String userName, LifecycleProvider lifecycle, HttpCallback callback) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("userId", userId);
        params.put("userName", userName);
        // The same order applies here: base entries override "userId" or "userName" on a key
        // clash.
        params.putAll(getBaseRequest());
        new RHttp.Builder().post().apiUrl("DalvoNor/managerCtrl/updateUserName.do?")
                .addParameter(params)
                .lifecycle(lifecycle)
                .build().request(callback);
    }
}
