/*
 * Holds reading settings as plain ints; PageFactoryNode.drawText reads bg through SettingManager's
 * settingNode in night mode.
 */
package com.milelio.syb.logic.model;

//设置、更新界面

public class SettingNode {

	public int bg;
	public int typeface;// 字体
	public int fontsize;
	public int fontChangeSize;
	public int textcolor;
	public int brightness;
	public int brightnessOfNight;
	// 护眼
	public int brightnessOfLight;

	public int mode;
	public int showMode;
	public int orderType;
	public int showType;
	
	public int readMode;
}
