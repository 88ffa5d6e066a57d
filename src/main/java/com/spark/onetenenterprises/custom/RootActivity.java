package com.spark.onetenenterprises.custom;

import android.os.Bundle;
import android.view.WindowManager;

import b.a.k.l;

public class RootActivity extends l {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives every subclass a full-screen window that hides the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
