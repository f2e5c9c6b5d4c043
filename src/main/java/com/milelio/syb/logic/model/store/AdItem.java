/*
 * Holds two ad slots, left and right, each with text fields and a bitmap that arrives later by
 * message. A loader posts a what=301 message with the bitmap in obj to left_picHandler or
 * right_picHandler. The handler rounds the bitmap's corners, stores it, and then posts an empty
 * 301 message to updateHandler so a view can redraw. updateHandler must be set before the bitmaps
 * arrive, or the pictures are stored but nobody is told.
 */
package com.milelio.syb.logic.model.store;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.util.Util;

/**
 * 
 * 广告
 *
 */
public class AdItem{

	public String sf_left = "";
	public Bitmap left_pic = null;
	public String bf_left = "";//编辑人员填写。
	public String link_left = "";//编辑人员填写。
	public String type_left = "";// 1=图书，2=活动，3=外链
	public String id_left;// 如果上面id为是图书id，则从这里获取；其他情况不存在
	
	public String sf_right = "";
	public Bitmap right_pic = null;
	public String bf_right = "";//编辑人员填写。
	public String link_right = "";//编辑人员填写。
	public String type_right = "";// 1=图书，2=活动，3=外链
	public String id_right;// 如果上面id为是图书id，则从这里获取；其他情况不存在
	
	/**
	 * Receives only what=301 with a null obj, once after each picture is stored.
	 */
	public Handler updateHandler;
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so an AdItem must be
	 * built on a thread that has one, such as the main thread.
	 */
	public Handler left_picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 301:// 大封面图片读取成功
				// A null obj leaves left_pic untouched and sends no update.
				if (msg.obj != null) {
					// The corner radius scales with screen density: at density 2.0 the radius is
					// 20 pixels.
					left_pic = Util.toRoundCorner((Bitmap) msg.obj, 10.0F * LogicFace.density);// 将图片的四角转为弧形
					if (updateHandler != null) {
						updateHandler.sendMessage(updateHandler.obtainMessage(
								301, null));
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public Handler right_picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 301:// 大封面图片读取成功
				// Same steps as the left handler, but it fills right_pic.
				if (msg.obj != null) {
					right_pic = Util.toRoundCorner((Bitmap) msg.obj, 10.0F * LogicFace.density);// 将图片的四角转为弧形
					if (updateHandler != null) {
						updateHandler.sendMessage(updateHandler.obtainMessage(
								301, null));
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
