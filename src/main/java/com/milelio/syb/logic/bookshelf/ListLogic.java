/*
 * Builds a file-browser listing for one directory, with readable subfolders first and then files
 * with the EPUB, TXT or HTML extensions. Each group is sorted by lowercase name. ListLogic is a
 * lazily created singleton that holds no other state.
 */
package com.milelio.syb.logic.bookshelf;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.ListBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListLogic {

	private static ListLogic instance = null;

	public static ListLogic getInstance() {
		if (instance == null) {
			instance = new ListLogic();
		}
		return instance;
	}

	public List<ListBean> getBeansByFiles(String filePath) {
		List<ListBean> beansResult = new ArrayList<ListBean>();
		// 文件夹
		List<ListBean> beansFolder = new ArrayList<ListBean>();
		// 文件
		List<ListBean> beansFile = new ArrayList<ListBean>();
		// A null path, a missing path or a path whose listFiles returns null (not a directory or
		// unreadable) all give an empty list.
		if (filePath == null) {
			return beansResult;
		} else {
			File file = new File(filePath);
			if (file == null || !file.exists()) {
				return beansResult;
			}
			// 文件
			File[] files = file.listFiles();
			if (files == null) {
				return beansResult;
			}
			for (File temp : files) {
				// 如果是文件夹的话
				if (temp.isDirectory()) {
					ListBean b = new ListBean(temp, 0);
					if (b.canRead) {
						beansFolder.add(b);
					}
				} else {
					String fileName = temp.getName();
					// Files are tagged 1 for EPUB, 2 for TXT and 3 for HTML, while folders are
					// tagged 0. Files with any other extension are left out.
					if (fileName.endsWith(FusionCode.FILE_EPUB)) {
						ListBean b = new ListBean(temp, 1);
						beansFile.add(b);
					} else if (fileName.endsWith(FusionCode.FILE_TXT)) {
						ListBean b = new ListBean(temp, 2);
						beansFile.add(b);
					} else if (fileName.endsWith(FusionCode.FILE_HTML)) {
						ListBean b = new ListBean(temp, 3);
						beansFile.add(b);
					}
				}
			}
		}

		// 按名称排序（忽略大小写）
		for (int i = 0; i < beansFolder.size(); i++) {
			// Selection sort: each pass finds the smallest remaining lowercase name and swaps it
			// into place i, so [b, A, c] becomes [A, b, c]. Names that are equal apart from case
			// may change their relative order.
			int minIndex = i;
			for (int j = i + 1; j < beansFolder.size(); j++) {
				String minFirstName = beansFolder.get(j).name.toLowerCase();
				String lowFirstName = beansFolder.get(minIndex).name
						.toLowerCase();
				// 这里用compareTo();
				if (minFirstName.compareTo(lowFirstName) < 0) {
					minIndex = j;
				}
			}
			ListBean temp = beansFolder.get(i);
			beansFolder.set(i, beansFolder.get(minIndex));
			beansFolder.set(minIndex, temp);
		}

		// 按名称排序（忽略大小写）
		for (int i = 0; i < beansFile.size(); i++) {
			int minIndex = i;
			for (int j = i + 1; j < beansFile.size(); j++) {
				String minFirstName = beansFile.get(j).name.toLowerCase();
				String lowFirstName = beansFile.get(minIndex).name.toLowerCase();
				if (minFirstName.compareTo(lowFirstName) < 0) {
					minIndex = j;
				}
			}
			ListBean temp = beansFile.get(i);
			beansFile.set(i, beansFile.get(minIndex));
			beansFile.set(minIndex, temp);
		}
		// Folders precede files in the result whatever their names.
		beansResult.addAll(beansFolder);
		beansResult.addAll(beansFile);

		return beansResult;

	}

}
