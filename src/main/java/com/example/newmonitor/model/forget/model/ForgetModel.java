/*
 * Bridges ForgetBiz to the presenter's ModelCallback. Both methods take ForgetBiz from BizFactory
 * and wrap the caller's callback in a WordCallback, so success, error and cancel pass straight
 * through, and no parsing is done.
 */
package com.example.newmonitor.model.forget.model;

import com.example.newmonitor.base.BizFactory;
import com.example.newmonitor.core.net.http.RHttpCallback2;
import com.example.newmonitor.model.forget.biz.ForgetBiz;
import com.example.newmonitor.model.forget.contract.ForgetContract;
import com.r.mvp.cn.model.ModelCallback;
import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * Model of the forgotten-password screen; both replies are plain words handed on as they are.
 */
public class ForgetModel implements ForgetContract.ForgetModel {

    @Override
    public void sentCAPTCHA(String phone, LifecycleProvider lifecycle, final ModelCallback.Http<String> modelCallback) {
        BizFactory.getBiz(ForgetBiz.class).sentCAPTCHA(phone, lifecycle, new WordCallback(modelCallback));
    }

    @Override
    public void forGetPassword(String phone, String captcha, String password, LifecycleProvider lifecycle, final ModelCallback.Http<String> modelCallback) {
        BizFactory.getBiz(ForgetBiz.class).forGetPassword(phone, captcha, password, lifecycle, new WordCallback(modelCallback));
    }

    /**
     * Static, so it holds no reference to the model. One class serves both requests because both
     * replies are bare strings.
     */
    private static class WordCallback extends RHttpCallback2<String> {
        private final ModelCallback.Http<String> modelCallback;

        WordCallback(ModelCallback.Http<String> modelCallback) {
            this.modelCallback = modelCallback;
        }

        /**
         * An identity conversion: the reply text reaches onSuccess unchanged, e.g. "CodeError"
         * stays "CodeError", and the view decides what it means.
         */
        @Override
        public String convert(String result) {
            return result;
        }

        @Override
        public void onSuccess(String result) {
            modelCallback.onSuccess(result);
        }

        @Override
        public void onError(int code, String message) {
            modelCallback.onError(code, message);
        }

        @Override
        public void onCancel() {
            modelCallback.onCancel();
        }
    }
}
