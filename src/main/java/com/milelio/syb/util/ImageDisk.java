/*
 * Checks whether cover images exist on disk, decodes image files into Bitmaps and empties the
 * cover cache folder. Store covers are found by md5 name under FusionCode.SD_PATH plus
 * STORE_COVER_PATH, shelf covers under the app's private cover folder, and installed covers by
 * full path.
 */
package com.milelio.syb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.database.FileHelper;

import java.io.File;

public class ImageDisk {

	private static ImageDisk disk_instance;

	private ImageDisk() {
	}

	public static ImageDisk getIntance() {
		return disk_instance == null ? new ImageDisk() : disk_instance;
	}

	public boolean contains(String md5_name) {
		File f = new File(FusionCode.SD_PATH+ FusionCode.STORE_COVER_PATH + md5_name);
		return FileHelper.isFileExist(f);
	}
	
	public boolean containsShelfCover(String md5_name) {
		File f = new File("/data/data/com.milelio.syb/cover/" + md5_name);
		return FileHelper.isFileExist(f);
	}
	
	public boolean containsInstallCover(String path) {
		File f = new File(path);
		return FileHelper.isFileExist(f);
	}
	

	/**
	 * BitmapFactory.decodeFile returns null when the file cannot be decoded.
	 */
	public Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public void clearCacheFold() {
		FileHelper.delAllFile(FusionCode.SD_PATH+ FusionCode.STORE_COVER_PATH);
	}

}
