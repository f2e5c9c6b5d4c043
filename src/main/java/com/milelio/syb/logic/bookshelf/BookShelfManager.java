/*
 * Keeps the in-memory bookshelf as a process-wide singleton and routes each book to a database
 * update or a task queue. Books with non-negative ids live in BookShelfDBHelper and ybBookNodes,
 * and books with negative ids (local uploads) live in UploadDBHelper and localBookNodes. The sign
 * of a book id decides which helper and which list a call touches. initApplicationMgr must run
 * before install, installTry, parseBook or parseBookTry, because it creates their queues and loads
 * the lists that lookups and searches copy from. Each download is a ConnectionTask stored on the
 * node as connectionTask.
 */
package com.milelio.syb.logic.bookshelf;

import android.os.Handler;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.download.TryBookLogic;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.upload.UploadDBHelper;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.http.ConnectionTask;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.threadpool.TaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理Manager
 * 
 */
public class BookShelfManager {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static BookShelfManager instance;

	// 一卡通和现网的书
	public List<MyBookNode> myBookNodes;

	// 一卡通的书
	public List<MyBookNode> ybBookNodes = null;

	// 本地上传书
	public List<MyBookNode> localBookNodes = null;

	// 书号集合用于书架判断是否有重复书
	public List<String> myBookId;

	/**
	 * The four install and parse queues stay null until initApplicationMgr creates them.
	 */
	private TaskQueue installQueue;

	private TaskQueue parseQueue;

	private TaskQueue installQueueTry;

	private TaskQueue parseQueueTry;

	public BookShelfDBHelper bookShelfDBHelper;

	public UploadDBHelper uploadDBHelper;

	/**
	 * Download queues are created with the instance, unlike the install and parse queues.
	 */
	private TaskQueue downloadQueue = new TaskQueue(1);

	private TaskQueue downloadLocalQueue = new TaskQueue(1);

	private TaskQueue downloadQueueTry = new TaskQueue(1);

	/**
	 * Only myBookNodes starts non-null; the other lists wait for initApplicationMgr or createTask.
	 */
	private BookShelfManager() {
		myBookNodes = new ArrayList<MyBookNode>();
	}

	public static BookShelfManager getInstance() {
		if (instance == null) {
			instance = new BookShelfManager();
		}

		return instance;
	}

	/**
	 * Creates the four install and parse queues anew on each call and keeps any existing DB
	 * helpers. ybBookNodes and localBookNodes are loaded only while still null, so a repeat call
	 * does not reload them from the database.
	 */
	public void initApplicationMgr() {

		installQueue = new TaskQueue(1);
		parseQueue = new TaskQueue(1);
		installQueueTry = new TaskQueue(1);
		parseQueueTry = new TaskQueue(1);
		if (bookShelfDBHelper == null) {
			bookShelfDBHelper = new BookShelfDBHelper();
		}
		if (uploadDBHelper == null) {
			uploadDBHelper = new UploadDBHelper();
		}
		bookShelfDBHelper.initBookShelfDBHelper();
		if (null == ybBookNodes) {
			ybBookNodes = bookShelfDBHelper.getAllBooks();
		}
		if (null == localBookNodes) {
			localBookNodes = uploadDBHelper.getAllTaskByUserId();
		}
		// Rebuilds myBookId from ybBookNodes in reverse order, reusing the existing list if there
		// is one: ids [A, B, C] give [C, B, A].
		if (null != myBookId) {
			myBookId.clear();
			for (int i = ybBookNodes.size() - 1; i >= 0; i--) {
				myBookId.add(ybBookNodes.get(i).bookId);
			}
		} else {
			myBookId = new ArrayList<String>();
			for (int i = ybBookNodes.size() - 1; i >= 0; i--) {
				myBookId.add(ybBookNodes.get(i).bookId);
			}
		}

	}

	/**
	 * 从书架表中删除id不大于0的书，并删除所有试读书
	 * */
	public void copyLocalBooksToUploadtable() {
		// An empty myBookNodes is first loaded from the bookshelf database.
		if (0 == myBookNodes.size()) {
			myBookNodes = bookShelfDBHelper.getAllBooks();
		}
		// Entries with a zero or negative id are removed from the database and from myBookId and
		// lose their handler, but they stay in myBookNodes. A non-numeric id makes
		// Integer.parseInt throw NumberFormatException and stops the loop partway.
		for (int i = myBookNodes.size() - 1; i >= 0; i--) {
			MyBookNode myBookNode = myBookNodes.get(i);
			if (Integer.parseInt(myBookNode.bookId) < 0) {
				bookShelfDBHelper.removeBookFromDB(myBookNode.bookId);
				myBookNode.msgHandler = null;
				myBookId.remove(myBookNode.bookId);
			} else if (Integer.parseInt(myBookNode.bookId) == 0) {
				bookShelfDBHelper.removeBookFromDB(myBookNode.bookId);
				myBookNode.msgHandler = null;
				myBookId.remove(myBookNode.bookId);
			}
		}
		// Tried books are deleted and LogicFace.db is closed if it is open before the shelf list
		// is rebuilt.
		TryBookLogic.getInstance().delAllTriedBooks();
		if (null != LogicFace.db)
			LogicFace.db.closeDatabase();
		// Refills the same list object rather than replacing it, so references to ybBookNodes held
		// elsewhere see the new contents.
		ybBookNodes.clear();
		ybBookNodes.addAll(bookShelfDBHelper.getAllBooks());
	}

	/**
	 * installQueue is null until initApplicationMgr has run; the Try variants below use their own
	 * queues the same way.
	 */
	public void install(MyBookNode myBookNode, Handler msgHandler) {
		InstallTask installer = new InstallTask(myBookNode, msgHandler);
		installQueue.addTask(installer);
	}

	public void installTry(MyBookNode myBookNode, Handler msgHandler) {
		InstallTask installer = new InstallTask(myBookNode, msgHandler);
		installQueueTry.addTask(installer);
	}

	public void parseBook(MyBookNode myBookNode, Handler msgHandler) {
		ParseTask parser = new ParseTask(myBookNode, msgHandler);
		parseQueue.addTask(parser);
	}

	public void parseBookTry(MyBookNode myBookNode, Handler msgHandler) {
		ParseTask parser = new ParseTask(myBookNode, msgHandler);
		parseQueueTry.addTask(parser);
	}

	/**
	 * 根据书id判断itembean
	 * */
	public MyBookNode getMyBookNode(String bookId) {
		MyBookNode myBookNode = null;
		ArrayList<MyBookNode> tempList = new ArrayList<MyBookNode>();
		// Negative ids are looked up in localBookNodes and others in ybBookNodes. The copy is
		// scanned from its end, so with duplicate ids the last matching entry is returned. Null
		// entries are skipped, and no match returns null.
		if (Integer.parseInt(bookId) < 0) {
			tempList.addAll(localBookNodes);
		} else {
			tempList.addAll(ybBookNodes);
		}
		for (int i = tempList.size() - 1; i >= 0; i--) {
			myBookNode = tempList.get(i);
			if (null != myBookNode) {
				if (bookId.equals(myBookNode.bookId)) {
					return myBookNode;
				}
			}
		}
		return null;
	}

	/**
	 * 根据书id添加书位置
	 * */
	public int getAddBookPositon(String bookId) {
		// Scans downwards and overwrites position on every match, so the lowest matching index
		// wins: for myBookId [X, Y, X] and id X the result is 0. No match gives -1.
		int position = -1;
		for (int i = myBookId.size() - 1; i >= 0; i--) {
			if (bookId.equals(myBookId.get(i))) {
				position = i;
			}
		}
		return position;
	}

	/**
	 * 根据书id删除itembean
	 * */
	public void delBookNode(String bookId) {
		if (bookShelfDBHelper == null) {
			bookShelfDBHelper = new BookShelfDBHelper();
		}
		if (uploadDBHelper == null) {
			uploadDBHelper = new UploadDBHelper();
		}
		// Nothing happens if the id is not found in the list its sign selects.
		MyBookNode tempMyBookNode = getMyBookNode(bookId);
		if (null != tempMyBookNode) {
			// Negative ids go through uploadDBHelper and localBookNodes, others through
			// bookShelfDBHelper, ybBookNodes and myBookId. In both cases the handler is cleared
			// and the node is dropped from myBookNodes.
			if (Integer.parseInt(bookId) < 0) {
				uploadDBHelper.removeTaskFromDB(tempMyBookNode);
				tempMyBookNode.msgHandler = null;
				if (-1 != localBookNodes.indexOf(tempMyBookNode)) {
					localBookNodes.remove(tempMyBookNode);
				}
			} else {
				bookShelfDBHelper.removeBookFromDB(bookId);
				tempMyBookNode.msgHandler = null;
				if (-1 != ybBookNodes.indexOf(tempMyBookNode)) {
					ybBookNodes.remove(tempMyBookNode);
					myBookId.remove(tempMyBookNode.bookId);
				}
			}
			if (-1 != myBookNodes.indexOf(tempMyBookNode))
				myBookNodes.remove(tempMyBookNode);
		}
	}

	/** 更新数据 */
	public void updateToDB(MyBookNode myBookNode) {
		if (myBookNode != null) {
			if (bookShelfDBHelper == null) {
				bookShelfDBHelper = new BookShelfDBHelper();
			}
			if (uploadDBHelper == null) {
				uploadDBHelper = new UploadDBHelper();
			}
			// Negative ids update the upload table, others the bookshelf table.
			if (Integer.parseInt(myBookNode.bookId) < 0) {
				uploadDBHelper.updateTaskToDB(myBookNode);
			} else {
				bookShelfDBHelper.updateToDB(myBookNode);
			}
		}
	}

	/** 更新数据 */
	public void updateFragment(String fragments, String book_id) {
		uploadDBHelper.updateFragmentToDB(fragments, book_id);
	}

	public void closeDB() {
	}

	public void destroy() {
	}

	/**
	 * 创建下载任务
	 * */
	public void createTask(MyBookNode myBookNode) {

		if (bookShelfDBHelper == null) {
			bookShelfDBHelper = new BookShelfDBHelper();
		}
		// An empty ybBookNodes is reloaded from the database. The node is then placed at the top
		// of the shelf before its download is queued on the remote queue.
		if (0 == ybBookNodes.size()) {
			ybBookNodes = bookShelfDBHelper.getAllBooks();
		}
		if (myBookNode != null) {
			BookShelfLogic.getInstance().addBookToTop(myBookNode, 0);
			downloadTask(myBookNode, false, false);
		}
	}

	/**
	 * 创建下载任务（试读）
	 * */
	public void createTryTask(MyBookNode myBookNode) {
		if (myBookNode != null) {
			downloadTryTask(myBookNode, false, false);
		}
	}

	/**
	 * 下载任务
	 * 
	 * @param myBookNode
	 * @param isContinue
	 * @param isLocal
	 */
	public void downloadTask(MyBookNode myBookNode, boolean isContinue,
			boolean isLocal) {
		// Each call builds a new ConnectionTask and replaces node.connectionTask. With isContinue
		// the request resumes from the current size of savePath, so a 4096-byte partial file sets
		// the breakpoint to 4096. isLocal chooses downloadLocalQueue over downloadQueue.
		if (myBookNode != null) {
			ConnectionTask connectTask = new ConnectionTask(myBookNode,
					myBookNode.url, false);
			connectTask.setTimer(LogicFace.timer);
			if (isContinue) {
				long breakPoint = FileHelper
						.getLocalFileSize(myBookNode.savePath);
				connectTask.setBreakPoint(breakPoint);
				connectTask.setBreakPointHeader();
			}
			myBookNode.setStatus(0);
			myBookNode.sendMsgToUI(308);
			myBookNode.connectionTask = connectTask;
			if (isLocal) {
				downloadLocalQueue.addTask(connectTask);
			} else {
				downloadQueue.addTask(connectTask);
			}
		}
	}

	/**
	 * 下载任务 TRY
	 */
	public void downloadTryTask(MyBookNode myBookNode, boolean isContinue,
			boolean isLocal) {
		// Works like downloadTask but always uses downloadQueueTry, and it also registers the task
		// with HttpObservable.
		if (myBookNode != null) {
			ConnectionTask connectTask = new ConnectionTask(myBookNode,
					myBookNode.url, false);
			connectTask.setTimer(LogicFace.timer);
			if (isContinue) {
				long breakPoint = FileHelper
						.getLocalFileSize(myBookNode.savePath);
				connectTask.setBreakPoint(breakPoint);
				connectTask.setBreakPointHeader();
			}
			myBookNode.setStatus(0);
			myBookNode.sendMsgToUI(308);
			myBookNode.connectionTask = connectTask;
			downloadQueueTry.addTask(connectTask);
			HttpObservable.getInstance().addObserver(connectTask);
		}
	}

	/**
	 * 暂停
	 */
	public void onPauseTask(MyBookNode myBookNode, boolean isLocalBook) {
		// Pausing is delegated to the node; no queue is touched here.
		if (myBookNode != null) {
			myBookNode.pausedTask();
		}
	}

	/**
	 * 失败
	 * 
	 * @param myBookNode
	 */
	public void onFailedTask(MyBookNode myBookNode) {
		if (myBookNode != null) {
			myBookNode.failedTask();
		}
	}

	/**
	 * 继续
	 */
	public void onContinueTask(MyBookNode myBookNode, boolean isLocalBook) {
		if (myBookNode != null) {
			// Clears the timeout flag, then re-queues with isContinue true so the download resumes
			// from the bytes already on disk.
			myBookNode.isTimeoutMsgSend = false;
			downloadTask(myBookNode, true, isLocalBook);
		}
	}

	/**
	 * 重新下载
	 */
	public void reDownlaodTask(MyBookNode myBookNode) {
		if (myBookNode != null) {
			// Deletes the partial file and zeroes progress so the download starts from byte 0;
			// negative ids go to the local queue.
			FileHelper.deleteDownloadFile(myBookNode.savePath);
			myBookNode.downloadPercent = 0;
			myBookNode.getfileSize = 0;
			myBookNode.isTimeoutMsgSend = false;
			int bookID = Integer.parseInt(myBookNode.bookId);
			downloadTask(myBookNode, false, bookID < 0);
		}
	}

	/**
	 * 根据关键字搜索
	 * */
	public List<MyBookNode> getBookNodesByKey(String key, int type) {
		List<MyBookNode> myBookNodes = new ArrayList<MyBookNode>();
		ArrayList<MyBookNode> tempList = new ArrayList<MyBookNode>();
		// Type 0 searches ybBookNodes and any other value searches localBookNodes. A book matches
		// when key is a case-sensitive substring of its name or author. The local list shadows the
		// myBookNodes field.
		if (0 == type) {
			tempList.addAll(ybBookNodes);
		} else {
			tempList.addAll(localBookNodes);
		}
		for (int i = 0; i < tempList.size(); i++) {
			MyBookNode tempbBookNode = tempList.get(i);
			if (tempbBookNode.bookName.indexOf(key) != -1
					|| tempbBookNode.authorName.indexOf(key) != -1) {
				myBookNodes.add(tempbBookNode);
			}
		}
		return myBookNodes;
	}

	/**
	 * 得到最小的未上传书籍id
	 * */
	public String getMinBookId() {
		List<MyBookNode> tempList = new ArrayList<MyBookNode>();
		tempList.addAll(uploadDBHelper.getAllTask());
		// Starting at 0 keeps the result below 0 and below every stored id: ids -3 and -1 give
		// "-4", and no stored tasks give "-1".
		long minBookId = 0;
		for (int i = tempList.size() - 1; i >= 0; i--) {
			String bookId = tempList.get(i).bookId;
			if (Long.parseLong(bookId) < minBookId) {
				minBookId = Long.parseLong(bookId);
			}
		}
		tempList.clear();
		return new StringBuilder(String.valueOf((minBookId - 1))).toString();
	}

	/**
	 * 获取下载状态
	 * */
	public int getDownloadStatus(MyBookNode myBookNode) {
		int statusType = -1;
		// 当前状态
		int status = myBookNode.status;
		// Any status outside the listed cases leaves the result at -1.
		switch (status) {
		case 0:
		case 1:
			statusType = 0;
			break;
		case 2:
		case 6:
		case 17:
			statusType = 2;
			break;
		case 8:
		case 9:
			statusType = 1;
			break;
		}
		return statusType;
	}

	/**
	 * 判断视频文件是否存在
	 */
	public boolean isVideoFile(String bookid) {
		boolean isExist = false;
		// The path is SD_PATH + INSTALL_PATH + book id + VIDEO_PAHT. Video counts as present only
		// if that entry exists and lists at least one name.
		StringBuilder builder = new StringBuilder();
		builder.append(FusionCode.SD_PATH);
		builder.append(FusionCode.INSTALL_PATH);
		builder.append(bookid);
		builder.append(FusionCode.VIDEO_PAHT);

		File temp = new File(builder.toString());

		if (temp.exists()) {
			String[] list = temp.list();
			if (list.length != 0) {
				isExist = true;
			}
		}

		return isExist;
	}

	public String getVideoFilePath(String bookId) {
		StringBuilder builder = new StringBuilder();
		builder.append(FusionCode.SD_PATH);
		builder.append(FusionCode.INSTALL_PATH);
		builder.append(bookId);
		builder.append(FusionCode.VIDEO_PAHT);

		File temp = new File(builder.toString());
		// Joins the directory path with the first name File.list() returns, and File.list() gives
		// no fixed order. A missing or empty directory returns null.
		String[] list = temp.list();
		if (list != null && list.length != 0) {
			StringBuilder builder1 = new StringBuilder(builder.toString());
			builder1.append(list[0]);
			return builder1.toString();
		} else {
			return null;
		}

	}

}
