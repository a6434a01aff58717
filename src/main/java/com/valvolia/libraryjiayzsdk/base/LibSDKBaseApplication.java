/*
 * Application base class that stores the running instance in a static field and installs
 * CrashHandler with the base context during onCreate; subclasses must implement setAPPName.
 */
package com.valvolia.libraryjiayzsdk.base;

import com.valvolia.libraryjiayzsdk.utils.CrashHandler;
import com.valvolia.opensdk.base.SDKBaseApplication;

/**
 * sdk-Application 基类
 */
public abstract class LibSDKBaseApplication extends SDKBaseApplication {


    public static LibSDKBaseApplication mContext;

    public static LibSDKBaseApplication getContext() {

        return mContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned only after super.onCreate returns, so getContext returns null until this point.
        mContext = this;
        CrashHandler.getInstance().init(getBaseContext());

    }


    protected abstract void setAPPName();


}
