/*
 * Declares the registration model call, which yields the raw reply string, and the view method
 * that receives that string.
 */
package com.example.newmonitor.model.register.contract;

import androidx.annotation.UiThread;

import com.r.mvp.cn.MvpView;
import com.r.mvp.cn.model.ModelCallback;
import com.r.mvp.cn.root.IMvpModel;
import com.trello.rxlifecycle2.LifecycleProvider;

public interface RegisterContract {

     // 定义注册Model 接口
     interface RegisterModel extends IMvpModel {
          void userRegister(String phone, String password, String community,LifecycleProvider lifecycle, ModelCallback.Http<String> callback);
     }
     // 定义注册 View 的接口
     interface IRegisterView extends MvpView {
          /**
           * Takes the reply text unparsed, leaving the view to match it.
           */
          @UiThread
          void showRegisterResult(String response);
     }
}
