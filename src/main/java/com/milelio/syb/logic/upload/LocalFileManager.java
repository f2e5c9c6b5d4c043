/*
 * Keeps one lazily created instance that reconciles stored upload tasks with the files on disk. A
 * task whose file still exists is reset and rewritten when its taskType is 2 and the file time is
 * newer than its update_time. A task whose file is gone is deleted from the table, and the
 * database is closed once after the loop.
 */
package com.milelio.syb.logic.upload;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.util.Util;

import java.io.File;
import java.util.List;

public class LocalFileManager {
	
	private static LocalFileManager instance = null;
	public UploadDBHelper uploadDBHelper = new UploadDBHelper();

	public static LocalFileManager getInstance() {
		if (instance == null) {
			instance = new LocalFileManager();
		}
		return instance;
	}

	private LocalFileManager() {

	}
	public void checkLocalFile(List<MyBookNode> tasks) {
		for (MyBookNode node : tasks) {
			if (FileHelper.isFileExist(new File(node.installPath))) {
				long time = Util.getFileTime(node.installPath);
				if (time > node.update_time && node.taskType == 2) {
					node.reset();
					uploadDBHelper.updateTaskToDB(node);
				}
			} else {
				uploadDBHelper.removeTaskFromDB(node);
			}
		}
		if (LogicFace.db != null) {
			LogicFace.db.closeDatabase();
		}
	}
}
