/*
 * Application subclass that adds nothing to Android's default Application behavior.
 */
package com.valvatix.zhtl.ab;

import android.app.Application;

public class ChinaRailwayApplication extends Application {
}
