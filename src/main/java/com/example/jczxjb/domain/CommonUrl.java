/*
 * Holds one compile-time constant endpoint address, served over plain HTTP.
 */
package com.example.jczxjb.domain;

//接口Url
public class CommonUrl {
		public static final String JCZXJB_URL = "http://api.service.example/androidapi.axd";
}
