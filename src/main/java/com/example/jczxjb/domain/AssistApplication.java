/*
 * Holds process-wide static state: a shared TabHost reference that stays null until assigned, and
 * a string-keyed session map.
 */
package com.example.jczxjb.domain;

import android.app.Application;
import android.widget.TabHost;

import java.util.HashMap;

public class AssistApplication extends Application {
	public static TabHost onlyTabHost = null; 
	public static HashMap<String, String> session = new HashMap<String, String>();
}
