/*
 * Lets components set themselves up with the shared Application: createComponentApp loads each
 * named class reflectively, builds it through its no-argument constructor and calls
 * initApplication when it implements IApplication.
 */
package com.syvovan.componentlib.interfaces

import android.app.Application

interface IApplication {

    /**
     * 初始化application
     * @param application Application
     */
    fun initApplication(application: Application)

    companion object {

        /**
         * 创建commponentStub applcation
         * @param apps Array<String>
         * @param application Application
         */
        fun createComponentApp(apps: Array<String>, application: Application) {
            for (app in apps) {
                // A failure on one name is caught and printed, and the loop moves on.
                try {
                    val clazz = Class.forName(app)
                    val applicationDelegate = clazz.newInstance()
                    if (applicationDelegate is IApplication) {
                        applicationDelegate.initApplication(application)
                    }
                } catch (e: Exception) {
                    println("class not found:$app")
                }
            }
        }
    }
}
