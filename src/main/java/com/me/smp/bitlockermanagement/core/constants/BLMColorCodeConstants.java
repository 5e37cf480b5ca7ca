/*
 * Named colour values for BitLocker views, each written as six hexadecimal RGB digits with no
 * leading hash, so code building a CSS colour must add the '#' itself.
 */
package com.me.smp.bitlockermanagement.core.constants;

public class BLMColorCodeConstants
{
	/**
	 * Letter case is mixed: the first two values use lower-case hex digits and the rest
	 * upper-case, so compare these strings case-insensitively.
	 */
	public static final String COLOR_CODE_GREEN = "60bd68";
	public static final String COLOR_CODE_BLUE = "00c6e4";
	public static final String COLOR_CODE_CONFIG_ORANGE = "FAA872";
	public static final String COLOR_CODE_CONFIG_BLUE = "439CD7";
	public static final String COLOR_CODE_YELLOW = "FFA900";
	public static final String COLOR_CODE_ORANGE = "F46F19";
	public static final String COLOR_CODE_SKY_BLUE = "59BFBF";
	public static final String COLOR_CODE_PINK = "FB9A99";
	public static final String COLOR_CODE_CONFIG_GREEN = "8BAF86";
	public static final String COLOR_CODE_DARK_GREEN = "8EE28E";
	public static final String COLOR_CODE_CONFIG_RED = "E77979";
	public static final String COLOR_CODE_DARK_BLUE = "3FAEE5";
	public static final String COLOR_CODE_LIGHT_BLUE = "9FCCE3";
	public static final String COLOR_CODE_VIOLET = "8B72C7";

}
