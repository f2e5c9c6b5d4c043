/*
 * Static file helpers for downloads, cover caching and book files. Writes to external storage call
 * checkSD first, which throws when storage is not mounted or the target partition has fewer usable
 * bytes than the data. Download files are created without truncation and appended to with
 * RandomAccessFile, which allows resuming. The read helpers fully load files or byte ranges into
 * memory. Most methods print I/O errors instead of throwing them; the storage exceptions are the
 * ones callers must handle.
 */
package com.milelio.syb.service.database;

import android.content.Context;
import android.os.Environment;

import com.milelio.syb.logic.exception.SDNotEnouchSpaceException;
import com.milelio.syb.logic.exception.SDUnavailableException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 文件读写：下载续传、封面缓存、书籍文件
 */
public class FileHelper {

	/**
	 * 外部存储是否可用
	 */
	public static boolean isExistSD(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 写入前检查存储状态和剩余空间（剩余空间取自 File.getUsableSpace）
	 */
	private static void checkSD(File dir, long len) throws SDUnavailableException, SDNotEnouchSpaceException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new SDUnavailableException("sd_Unavailable");
		}
		// len is in bytes, and the free space is measured on the partition holding dir.
		if (dir.getUsableSpace() < len) {
			throw new SDNotEnouchSpaceException("sd_NotEnoughSpace");
		}
	}

	/**
	 * 追加写入下载数据（续传时接在已有内容之后）
	 * @return 写入的字节数，失败返回 -1
	 */
	public static int writeFile(RandomAccessFile raf, byte[] b) throws SDUnavailableException, SDNotEnouchSpaceException {
		// Space is checked on the external storage root, not on the file's own folder.
		checkSD(Environment.getExternalStorageDirectory(), b.length);
		try {
			// Seeking to the current end makes every call append, even if the file pointer was
			// moved; I/O errors give -1, while storage exceptions propagate.
			raf.seek(raf.length());
			raf.write(b);
			return b.length;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 写入整个文件，目录不存在时创建
	 */
	public static void writeFile(byte[] data, String path) throws SDUnavailableException, SDNotEnouchSpaceException {
		File file = new File(path);
		// The folders are created before the check because getUsableSpace returns 0 for a path
		// that does not exist, which would always fail.
		file.getParentFile().mkdirs();
		checkSD(file.getParentFile(), data.length);
		write(data, file);
		// write swallows I/O errors, so a short file is how a failure shows up; the second check
		// reports unmounted storage as such, and any other short write is reported as lack of
		// space.
		if (file.length() != data.length) {
			checkSD(file.getParentFile(), data.length);
			throw new SDNotEnouchSpaceException("sd_NotEnoughSpace");
		}
	}

	/**
	 * 写入图片缓存，空数据不写
	 */
	public static void writeImageCache(byte[] data, String path) {
		// Unlike writeFile, no space check is done here and failures are only printed.
		if (data == null || data.length == 0) {
			return;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		write(data, file);
	}

	private static void write(byte[] data, File file) {
		OutputStream out = null;
		try {
			// FileOutputStream truncates any existing file, and a failed write can leave a partial
			// file.
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 创建下载文件，已存在的文件保留内容以便续传
	 */
	public static File createDownloadFile(String path) {
		File file = new File(path);
		try {
			file.getParentFile().mkdirs();
			// createNewFile leaves an existing file untouched, so earlier downloaded bytes survive
			// for resuming.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public static void deleteDownloadFile(String path) {
		new File(path).delete();
	}

	/**
	 * @return 文件大小，文件不存在时为 0
	 */
	public static long getLocalFileSize(String path) {
		// File.length returns 0 for a missing file.
		return new File(path).length();
	}

	public static boolean isFileExist(File file) {
		return file.exists();
	}

	/**
	 * 以 UTF-8 读取整个文本文件，读取失败返回 ""
	 */
	public static String readFile(String path) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// gives "".
			return new String(readBytes(new FileInputStream(path)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void CopyFile(String from, String to) {
		try {
			File target = new File(to);
			target.getParentFile().mkdirs();
			// The whole source is held in memory during the copy.
			write(readBytes(new FileInputStream(from)), target);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除目录下的所有内容；是文件时删除该文件
	 */
	public static void delAllFile(String path) {
		File file = new File(path);
		File[] files = file.listFiles();
		// listFiles returns null for a plain file or a missing path, and in that case the path
		// itself is deleted; for a directory, only its contents are removed and the directory
		// stays.
		if (files == null) {
			file.delete();
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a non-empty directory.
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	/**
	 * 读取文件中 [start, end) 的字节
	 */
	public static byte[] getFragmentString(String path, int start, int end) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			// start 100 and end 150 reads 50 bytes; readFully throws EOFException if the file ends
			// before end.
			byte[] data = new byte[end - start];
			raf.seek(start);
			raf.readFully(data);
			return data;
		} finally {
			raf.close();
		}
	}

	/**
	 * The stream is closed even when reading fails, so callers should not close it again.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Errors on close are ignored, so a failed close does not hide the original exception.
	 */
	private static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}
}
