/*
 * Holds one compile-time string constant, ENVIR, set to PRODUCTION.
 */
package com.tordetra.contents;

public class PushType {
	
	public static final String ENVIR = "PRODUCTION";
}
