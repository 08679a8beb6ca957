/*
 * Stand-in for the AdMob SDK's resource table (com.google.ads.R), whose SDK is not
 * in this build: the one constant that AudioConstant reads, as "no resource".
 */
package com.google.ads;

public final class R
{
	public static final class layout
	{
		public static final int admob_320_50_test = 0;
	}
}
