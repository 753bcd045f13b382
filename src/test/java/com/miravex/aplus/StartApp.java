package com.miravex.aplus;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;

/**
 * Starts the app as its launcher would, against the backend stand-in, and prints what the first
 * screen shows. Run by the README's start command, not by the test suite.
 */
public class StartApp extends AppTest {

	@Test
	public void launch() {
		PackageManager packages = context.getPackageManager();
		Intent launcher = packages.getLaunchIntentForPackage(context.getPackageName());
		Mainn screen = start(Mainn.class, launcher);
		System.out.println("Started " + launcher.getComponent().getShortClassName() + "; it shows:\n" + texts(screen));
	}
}
