/*
 * Transformers for compose(): the upstream subscribes on the io scheduler, and results are
 * observed on the Android main thread.
 */
package com.velvoza.driver.http.common;

import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换：请求在io线程，回调在主线程
 */
public class RxUtil {

    public static <T> ObservableTransformer<T, T> rxSchedulerHelper() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 同时绑定页面的生命周期，页面销毁后不再回调
     */
    public static <T> ObservableTransformer<T, T> rxSchedulerHelper(LifecycleProvider<?> lifecycleProvider) {
        // The scheduler switch is composed before the lifecycle binding, so the binding is the
        // last operator in the chain.
        return upstream -> upstream.compose(RxUtil.<T>rxSchedulerHelper()).compose(lifecycleProvider.<T>bindToLifecycle());
    }
}
