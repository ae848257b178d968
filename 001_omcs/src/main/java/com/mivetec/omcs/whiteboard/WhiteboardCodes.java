package com.mivetec.omcs.whiteboard;

/**
 * Each value equals the number in its name. No constant exists for 322, so the 320 to 325 run has
 * a gap.
 */
class WhiteboardCodes {
	public static final int Code127 = 127;
	public static final int Code301 = 301;
	public static final int Code302 = 302;
	public static final int Code303 = 303;
	public static final int Code304 = 304;
	public static final int Code305 = 305;
	public static final int Code306 = 306;
	public static final int Code307 = 307;
	public static final int Code308 = 308;
	public static final int Code309 = 309;
	
	public static final int Code310 = 310;
	public static final int Code311 = 311;
	public static final int Code312 = 312;
	public static final int Code313 = 313;
	public static final int Code314 = 314;
	public static final int Code315 = 315;
	public static final int Code316 = 316;
	public static final int Code317 = 317;
	public static final int Code318 = 318;
	public static final int Code319 = 319;
	
	public static final int Code320 = 320;
	public static final int Code321 = 321;
	public static final int Code323 = 323;
	
	public static final int Code324 = 324;
	public static final int Code325 = 325;
}
