/*
 * Drives a login by showing the view's progress indicator, asking LoginModel for the raw reply,
 * and hiding the indicator again on success, error or cancel. Two fixed plain-text replies map to
 * toasts for a wrong password and an unknown user. Any other reply is read as JSON whose result
 * field holds a LoginBean, which is passed to the view.
 */
package com.example.newmonitor.model.login.presenter;

import android.app.Activity;

import com.example.newmonitor.model.entity.LoginBean;
import com.example.newmonitor.model.login.contract.LoginContract;
import com.example.newmonitor.model.login.model.LoginModel;
import com.example.newmonitor.utils.ToastUtils;
import com.google.gson.Gson;
import com.r.mvp.cn.MvpPresenter;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.model.ModelFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends MvpPresenter<LoginContract.IuserLoginView> {

    //用户登录
    public void userLogin(String phone, String password, Activity activity) {
        // Shown before the call so that each of the three callbacks below can dismiss it.
        getView().showProgressView();
        ModelFactory.getModel(LoginModel.class).userLogin(phone, password, getView().getRxLifecycle(), new ModelCallback.Http<String>() {
            @Override
            public void onSuccess(String response) {
                /**
                 * 服务器返回的 result 字段包含登录数据。
                 */
                getView().dismissProgressView();
                // These plain-text replies are tested first because they are not JSON and would
                // otherwise end in the parse-failure toast.
                if (response.equals("PassError")) {
                    ToastUtils.showToast(activity, "密码错误");
                } else if (response.equals("HasNotRegister")) {
                    ToastUtils.showToast(activity, "用户不存在");
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        Gson gson = new Gson();
                        // The login data is read as a string under "result"; any other reply
                        // throws JSONException and is shown as a failed login.
                        LoginBean bean = gson.fromJson(object.getString("result"),LoginBean.class);
                        getView().showUserLoginResult(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached when the reply is not a JSON object or has no result field.
                        ToastUtils.showToast(activity, "登录失败");
                    }
                }

            }

            // Shows the message that comes with the error; the code itself is not used.
            @Override
            public void onError(int code, String message) {
                // notify view dismiss progress' view
                getView().dismissProgressView();
                // show message.
                getView().showToast(message);
            }

            @Override
            public void onCancel() {
                // notify view dismiss progress' view
                getView().dismissProgressView();
            }
        });
    }

    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    @Override
    public void destroy() {

    }
}
