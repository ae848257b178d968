/*
 * Gathers the int codes that label whiteboard messages as static constants; the class holds no
 * state or methods.
 */
package com.mivetec.omcs.whiteboard;

/**
 * Info types of whiteboard messages. No constant exists for 322, so the 320 to 325 run has a gap.
 */
class WhiteboardCodes {
	/**
	 * WORK sits alone at 127, outside the 301 to 325 range used by every other code.
	 */
	public static final int WORK = 127;
	public static final int ADD_VIEW = 301;
	public static final int REMOVE_VIEW = 302;
	public static final int MOVE_VIEWS = 303;
	public static final int RESIZE_VIEW = 304;
	public static final int VIEW_TOP_MOST = 305;
	public static final int VIEW_BOTTOM_MOST = 306;
	public static final int VIEW_TOP_STEP = 307;
	public static final int VIEW_BOTTOM_STEP = 308;
	public static final int FILL_COLOR = 309;
	
	/**
	 * Codes 301 to 321 are consecutive; a new constant needs an unused value, or two codes become
	 * indistinguishable.
	 */
	public static final int LINE_WIDTH = 310;
	public static final int LINE_DASH = 311;
	public static final int LINE_COLOR = 312;
	public static final int FONT = 313;
	public static final int CONTENT = 314;
	public static final int REMOVE_PAGE = 315;
	public static final int ADD_PAGE = 316;
	public static final int CLEAR_ALL_PAGES = 317;
	public static final int CLEAR_PAGE = 318;
	public static final int CURRENT_PAGE_INDEX_CHANGED = 319;
	
	public static final int LASER_POINTER_POSITION = 320;
	public static final int Code321 = 321;
	public static final int Code323 = 323;
	
	public static final int ROTATE = 324;
	public static final int BACK_IMAGE = 325;
}
