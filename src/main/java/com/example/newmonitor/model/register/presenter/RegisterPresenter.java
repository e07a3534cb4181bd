/*
 * Drives registration for the view. It shows a progress indicator, then asks the RegisterModel
 * from ModelFactory to submit phone, password and community, tied to the view's Rx lifecycle. Each
 * outcome hides the indicator before the view reacts.
 */
package com.example.newmonitor.model.register.presenter;

import com.example.newmonitor.model.register.contract.RegisterContract;
import com.example.newmonitor.model.register.model.RegisterModel;
import com.r.mvp.cn.MvpPresenter;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.model.ModelFactory;

public class RegisterPresenter extends MvpPresenter<RegisterContract.IRegisterView>{

    @Override
    public void destroy() {

    }
    public void userRegister(String phone,String password,String community){
        getView().showProgressView();
        ModelFactory.getModel(RegisterModel.class).userRegister(phone,password,community, getView().getRxLifecycle(), new ModelCallback.Http<String>() {
            @Override
            public void onSuccess(String jsonBean) {
                getView().dismissProgressView();
                // The response string goes to the view unparsed.
                getView().showRegisterResult(jsonBean);
            }

            @Override
            public void onError(int errorCode, String errMsg) {
                getView().dismissProgressView();
                // Only the message reaches the user; the error code is dropped.
                getView().showToast(errMsg);
            }

            @Override
            public void onCancel() {
                // Cancellation only hides the progress and shows nothing else.
                getView().dismissProgressView();

            }
        });
    }
}
