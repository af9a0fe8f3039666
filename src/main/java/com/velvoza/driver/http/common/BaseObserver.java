/*
 * Adapts RxJava's Observer so callers override onSuccess, and optionally onFail, onException and
 * onFinish, instead of the raw callbacks. onNext hands the value to onSuccess. onError sorts the
 * throwable into a network or parse reason, a server code and message, or a no-data case, and
 * every one of these paths ends in onFinish. The default handlers show a toast for server failures
 * and for the known network and parse errors, and unknown errors stay silent.
 */
package com.velvoza.driver.http.common;

import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.velvoza.driver.R;
import com.velvoza.driver.http.exception.NoDataException;
import com.velvoza.driver.http.exception.ServerResponseException;
import com.velvoza.driver.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

import timber.log.Timber;

/**
 * Simple encapsulation of observer can reduce the amount of code.
 */
public abstract class BaseObserver<T> implements Observer<T> {


    @Override
    public void onSubscribe(Disposable d) {
    }


    /**
     * onFinish runs after each emitted item, not on completion, so an Observable that completes
     * without emitting never reaches onFinish, because onComplete is empty.
     */
    @Override
    public void onNext(T t) {
        onSuccess(t);
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        // Only throwables that carry a message are logged.
        if (e.getMessage() != null) {
            Timber.e(e);
        }

        // The checks run in order and the first match wins. HttpException is Retrofit's signal for
        // a non-2xx HTTP status.
        if (e instanceof HttpException) {                     //   HTTP错误
            onException(ExceptionReason.BAD_NETWORK);

        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {   //   连接错误
            onException(ExceptionReason.CONNECT_ERROR);

        } else if (e instanceof InterruptedIOException) {          //  连接超时
            // This branch also catches socket timeouts, because SocketTimeoutException extends
            // InterruptedIOException.
            onException(ExceptionReason.CONNECT_TIMEOUT);

        } else if (e instanceof ParseException || e instanceof JSONException
                || e instanceof JsonParseException) {  //  解析错误
            onException(ExceptionReason.PARSE_ERROR);

        } else if (e instanceof ServerResponseException) {
            // A nonzero status code in the server envelope is thrown by the response converter and
            // lands here, so it goes to onFail with the server's own code and message rather than
            // to onException.
            ServerResponseException es = ((ServerResponseException) e);
            onFail(es.getCode(), es.getMsg());
        } else if (e instanceof NoDataException) {
            // A missing data field counts as success with a null value, so every onSuccess
            // implementation must accept null.
            onSuccess(null);

        } else {
            onException(ExceptionReason.UNKNOWN_ERROR);
        }

        onFinish();
    }

    @Override
    public void onComplete() {
    }


    /**
     * 自定义异常
     */
    public enum ExceptionReason {
        /**
         * 解析数据失败
         */
        PARSE_ERROR,
        /**
         * 网络问题
         */
        BAD_NETWORK,
        /**
         * 连接错误
         */
        CONNECT_ERROR,
        /**
         * 连接超时
         */
        CONNECT_TIMEOUT,
        /**
         * 未知错误
         */
        UNKNOWN_ERROR,
    }

    /**
     * 成功回调处理
     */
    public abstract void onSuccess(T t);

    /**
     * 失败回调处理
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void onFail(int code, String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 错误回调
     */
    public void onException(ExceptionReason reason) {
        switch (reason) {
            case CONNECT_ERROR:
                ToastUtils.show(R.string.connect_error, Toast.LENGTH_SHORT);
                break;

            case CONNECT_TIMEOUT:
                ToastUtils.show(R.string.connect_timeout, Toast.LENGTH_SHORT);
                break;

            case BAD_NETWORK:
                ToastUtils.show(R.string.bad_network, Toast.LENGTH_SHORT);
                break;

            case PARSE_ERROR:
                ToastUtils.show(R.string.parse_error, Toast.LENGTH_SHORT);
                break;

            // UNKNOWN_ERROR and any other reason show nothing; subclasses override this method to
            // react differently.
            case UNKNOWN_ERROR:
            default:
                break;
        }

    }

    /**
     * 完成回调
     */
    public void onFinish() {
    }

}
