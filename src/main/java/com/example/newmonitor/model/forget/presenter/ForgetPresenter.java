/*
 * Drives the forgotten-password screen by turning view requests into ForgetModel calls. Each
 * public method shows the view's progress indicator, then passes the request and the view's
 * lifecycle provider to the ForgetModel obtained from ModelFactory. The model's callback is routed
 * back to the view. Success, error and cancel all dismiss the progress indicator first, so every
 * outcome leaves the loading state.
 */
package com.example.newmonitor.model.forget.presenter;

import com.example.newmonitor.model.forget.contract.ForgetContract;
import com.example.newmonitor.model.forget.model.ForgetModel;
import com.r.mvp.cn.MvpPresenter;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.model.ModelFactory;

public class ForgetPresenter extends MvpPresenter<ForgetContract.IForgetView> {


    @Override
    public void destroy() {

    }

    /**
     * Requests a verification code for the phone number and passes the string the model returns to
     * showCAPTCHA. On error only the message reaches the view, as a toast, and the integer code is
     * ignored.
     */
    public void sentCAPTCHA(String phone){
        getView().showProgressView();
        ModelFactory.getModel(ForgetModel.class)
                .sentCAPTCHA(phone, getView().getRxLifecycle(), new ModelCallback.Http<String>() {
                    @Override
                    public void onSuccess(String s) {
                        getView().dismissProgressView();
                        getView().showCAPTCHA(s);
                    }
                    @Override
                    public void onError(int code, String msg) {
                        getView().dismissProgressView();
                        getView().showToast(msg);
                    }
                    @Override
                    public void onCancel() {
                        getView().dismissProgressView();
                    }
                });
    }

    /**
     * Same flow as sentCAPTCHA, but phone, code and new password are submitted together and the
     * returned string goes to showForgetResult.
     */
    public void forGetPassword(String phone,String CAPTCHA,String password){
        getView().showProgressView();
        ModelFactory.getModel(ForgetModel.class)
                .forGetPassword(phone,CAPTCHA,password, getView().getRxLifecycle(), new ModelCallback.Http<String>() {
                    @Override
                    public void onSuccess(String s) {
                        getView().dismissProgressView();
                        getView().showForgetResult(s);
                    }
                    @Override
                    public void onError(int code, String msg) {
                        getView().dismissProgressView();
                        getView().showToast(msg);
                    }
                    @Override
                    public void onCancel() {
                        getView().dismissProgressView();
                    }
                });
    }

}
