/*
 * Application subclass that stores the application context in a static field during onCreate, so
 * code running after startup can reach it.
 */
package com.spark.onetenenterprises;

import android.app.Application;
import android.content.Context;

public class OneTenEnterprises extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
