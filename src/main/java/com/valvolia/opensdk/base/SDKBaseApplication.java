/*
 * Keeps the running Application instance in a public static field so any code can reach the global
 * context without passing one around.
 */
package com.valvolia.opensdk.base;

import android.app.Application;

/**
 * SDK Application资源基类；
 * 给所有的应用程序或模块提供全局环境,并且要在 AndroidManifest.xml 中的application标签中进行声明；
 */
public  abstract  class SDKBaseApplication extends Application {

    public static SDKBaseApplication mContext;

    public static SDKBaseApplication getContext() {
        return mContext;
    }
    /**
     * 当程序启动的时候回调
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Until this assignment runs, getContext returns null.
        mContext = this;
    }
}
