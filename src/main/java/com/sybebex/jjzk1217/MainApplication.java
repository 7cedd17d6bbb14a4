/*
 * Sets up the shared bean registry when the process starts: the singleton register center builds
 * its bean factory, then runs its after-application loading with this context, and is destroyed on
 * termination.
 */
package com.sybebex.jjzk1217;

import android.app.Application;

import com.sybebex.jjzk1217.factory.DefaultRegisterCenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainApplication extends Application {

    private static Logger logger = LoggerFactory.getLogger(MainApplication.class);
    private DefaultRegisterCenter registerCenter;

    @Override
    public void onCreate() {
        super.onCreate();
        registerCenter = DefaultRegisterCenter.getInstance();
        // The factory is built before LoadAfterApplication so that loading has beans to work on.
        registerCenter.initBeanFactory();
        registerCenter.LoadAfterApplication(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (registerCenter != null)
            registerCenter.destroy();
    }

}
