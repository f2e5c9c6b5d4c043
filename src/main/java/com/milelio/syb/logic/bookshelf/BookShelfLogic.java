/*
 * Opens books into the shared LogicFace.bookPageFactory, deletes books with their files and
 * database records, builds download items and keeps the shelf lists held by BookShelfManager in
 * step with changes. One lazily created instance holds the progress dialog and the Handlers that
 * callers register. Results go back to the UI as Handler messages with numeric codes, not as
 * return values, so the handler from registerHandler must be in place before the delete or refresh
 * methods run. Deletions run on background threads and lock BookShelfManager.myBookNodes, as do
 * the update, refresh and lookup methods that walk that list.
 */
package com.milelio.syb.logic.bookshelf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.BookChapterDBHelper;
import com.milelio.syb.logic.book.BookMarkDBHelper;
import com.milelio.syb.logic.book.BookSelectDBHelper;
import com.milelio.syb.logic.download.TryBookLogic;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.upload.UploadManager;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.book.DoDownloadRequest;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.bookview.BookPageFactory;
import com.milelio.syb.ui.bookview.LocalBookPageFactory;
import com.milelio.syb.ui.bookview.LocalBookPageFactoryForTXT;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BookShelfLogic {
	private static BookShelfLogic instance = null;
	private BookShelfManager bookShelfManager = BookShelfManager.getInstance();
	private ProgressDialogUtil pd;
	private Handler refreshHandler;
	private Handler handler;
	private Handler delCloundHandler;

	/**
	 * Used only by the cancelable dialog from initProgressDialog: cancelling it notifies
	 * HttpObservable observers with code 4.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(4);
		}
	};

	/**
	 * The first call creates the instance and later calls return it, so registered handlers and
	 * the dialog are shared by every caller.
	 */
	public static BookShelfLogic getInstance() {
		if (instance == null) {
			instance = new BookShelfLogic();
		}
		return instance;
	}

	/**
	 * This handler receives messages 308, 315 and 336 from this class, and checkError attaches it
	 * to failed nodes.
	 */
	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	public void registerNewHandler(Handler handler) {
		this.delCloundHandler = handler;
	}

	public Handler getBookShelfHandler() {
		return this.handler;
	}

	public void registerRefreshHandler(Handler handler) {
		this.refreshHandler = handler;
	}

	/**
	 * 刷新书架
	 */
	public void refreshShelf() {
		// registerRefreshHandler must have been called first, since refreshHandler is used without
		// a null check.
		refreshHandler.sendEmptyMessage(310);
	}

	/**
	 * 初始化图书浏览等待框
	 */
	public void initProgressDialog() {
		// All HttpObservable observers are dropped before the new dialog exists, so only observers
		// added afterwards hear the cancel code.
		HttpObservable.getInstance().deleteObservers();
		// 对话框如果存在，先关闭
		if (pd != null) {
			// Closing any earlier dialog first keeps two dialogs from stacking.
			pd.closeProgress();
		}
		pd = null;
		// This differs from initProgressDialogNoCancel in the first boolean flag and in passing
		// cancle_listener.
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", 
				LogicFace.currentActivity.getText(R.string.processing)
						.toString(), true, false, cancle_listener);
	}

	/**
	 * 初始化图书浏览等待框（不能取消）
	 */
	public void initProgressDialogNoCancel() {
		// 对话框如果存在，先关闭
		if (pd != null) {
			pd.closeProgress();
		}
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", 
				LogicFace.currentActivity.getText(R.string.processing)
						.toString(), false, false, null);
	}

	/**
	 * 关闭等待框
	 */
	public void closeProgressDialog() {
		// Once pd is nulled, showProgressDialog does nothing until an init method builds a new
		// dialog.
		if (pd != null) {
			pd.closeProgress();
			pd = null;
		}
	}

	/**
	 * 显示等待框
	 */
	public void showProgressDialog() {
		if (pd != null) {
			pd.showProgress();
		}
	}

	/**
	 * 为书架显示添加数据
	 */
	public void refreshView() {
		// The dialog is closed before 308 is posted.
		getInstance().closeProgressDialog();
		handler.sendMessage(handler.obtainMessage(308));
	}

	/**
	 * 加载图书
	 * 
	 * @param bookNode
	 * @param handler
	 */
	public void loadBook(MyBookNode bookNode, Handler handler) {
		// HTML books are not opened here; their install path goes to the caller's handler in
		// message 345. A null node sends nothing.
		if (bookNode != null && bookNode.installPath.endsWith(FusionCode.FILE_HTML)) {
			handler.sendMessage(handler.obtainMessage(345, bookNode.installPath));
		}else if (bookNode != null) {
			String installPath = bookNode.installPath;
			boolean isLocal = false;
			// A negative id marks a local book, so "-3" is local and "1024" is not; an id that is
			// not a number makes parseLong throw NumberFormatException.
			if ( Long.parseLong(bookNode.bookId) < 0) {
				isLocal = true;
			} 	
            // Any previous factory is cleared before it is replaced.
            if ( LogicFace.bookPageFactory != null ) {         
                   LogicFace.bookPageFactory.clear();   
                   LogicFace.bookPageFactory = null; 
            }	
			// Local .txt books, other local books and remote books each get their own factory
			// type, all sized to the screen width less the right margin.
			if (isLocal) {
				if (bookNode.installPath.endsWith(FusionCode.FILE_TXT)) {
					LogicFace.bookPageFactory = new LocalBookPageFactoryForTXT(
						LogicFace.screenWidth - LogicFace.margin_right, LogicFace.screenHeight);
				}else 	LogicFace.bookPageFactory = new LocalBookPageFactory(LogicFace.screenWidth-LogicFace.margin_right, LogicFace.screenHeight); 
			} else {
				LogicFace.bookPageFactory = new BookPageFactory(LogicFace.screenWidth-LogicFace.margin_right, LogicFace.screenHeight);
			}
			 LogicFace.bookPageFactory.m_strCharsetName = bookNode.encodeType;	       
			try {
				if (isLocal) {				
					// Local non-TXT books are opened at installPath plus FusionCode.TEMP_PNG; TXT
					// books are opened at installPath unchanged.
					if (!bookNode.installPath.endsWith(FusionCode.FILE_TXT)) {
						installPath = bookNode.installPath+FusionCode.TEMP_PNG;
					}				
					boolean bool = LogicFace.bookPageFactory.openLocalbook(installPath);
					if (bool) {
						// Both outcomes are posted after 1000 ms. Success carries the bookId and
						// failure carries the whole node. An IOException also posts the failure message.
						handler.sendMessageDelayed(handler.obtainMessage(314, bookNode.bookId), 1000);
					} else {						
						handler.sendMessageDelayed(handler.obtainMessage(343, bookNode), 1000);					
					}
				} else {
					
					// Remote books are opened with their bookId as well as the path.
					boolean bool = LogicFace.bookPageFactory.openbook(
							installPath, bookNode.bookId);
					if (bool) {
						handler.sendMessageDelayed(handler.obtainMessage(314, bookNode.bookId), 1000);
					} else {
						
						handler.sendMessageDelayed(handler.obtainMessage(343, bookNode), 1000);
						
					}
				}
				
			} catch (IOException e) {
				
				e.printStackTrace();
				handler.sendMessageDelayed(handler.obtainMessage(343, bookNode), 1000);
			}
		}
	}

	/**
	 * 加载帮助图书
	 */
	public void loadHelpBook() {
		// The help book opens synchronously behind a dialog that can't be cancelled.
		getInstance().initProgressDialogNoCancel();
		getInstance().showProgressDialog();		
		LogicFace.bookPageFactory = new BookPageFactory(LogicFace.screenWidth - LogicFace.margin_right, LogicFace.screenHeight);
		// The help book always uses id "0", and its path comes from getInstallPathById.
		String bookid = "0";
		LogicFace.bookPageFactory.m_strCharsetName = "utf-8";
		boolean bool;
		try {
			bool = LogicFace.bookPageFactory.openbook(LogicFace.getInstance().getInstallPathById(bookid),  bookid);

			if (bool) {
				// On success BookActivity starts with from 0 and bookid "0", and only then is the
				// dialog closed.
				Intent intent = new Intent(LogicFace.currentActivity, BookActivity.class);
				intent.putExtra("from", 0);// 从哪里进入
				intent.putExtra("bookid", "0");
				LogicFace.currentActivity.startActivity(intent);
				getInstance().closeProgressDialog();
			} else {
				// The error text is FusionCode.BOOK4[1] between LogicFace.leftc and rightc,
				// followed by book_init_error.
				getInstance().closeProgressDialog();
				DialogUtil.confirmDialogDismissString(LogicFace.currentActivity,
						LogicFace.leftc+FusionCode.BOOK4[1]+LogicFace.rightc+LogicFace.currentActivity.getText(R.string.book_init_error));
			}
		} catch (IOException e) {
			
			e.printStackTrace();
			getInstance().closeProgressDialog();
			DialogUtil.confirmDialogDismissString(LogicFace.currentActivity,
					LogicFace.leftc+FusionCode.BOOK4[1]+LogicFace.rightc+LogicFace.currentActivity.getText(R.string.book_init_error));
		}
	}

	/**
	 * 加载试读的图书
	 * 
	 * @param handler
	 * @param bookId
	 */
	public boolean loadTriedBook(Handler handler,String bookId) {
		// Unlike loadBook, messages 314 and 343 carry no object here, and the result is also
		// returned; after an IOException ret stays false.
		boolean ret = false;
		String installPath = LogicFace.getInstance().getTryInstallPathById(bookId);
		LogicFace.bookPageFactory = new BookPageFactory(LogicFace.screenWidth
				- LogicFace.margin_right, LogicFace.screenHeight);		
		LogicFace.bookPageFactory.m_strCharsetName = "utf-8";		
		try {
			boolean bool = LogicFace.bookPageFactory.openbook(
					installPath,  bookId);
			if (bool) {
				handler.sendMessageDelayed(handler.obtainMessage(314), 1000);
				ret = true;
			} else {
				handler.sendMessageDelayed(handler.obtainMessage(343), 1000);
				ret = false;
			}
		} catch (IOException e) {
			
			e.printStackTrace();
			handler.sendMessageDelayed(handler.obtainMessage(343), 1000);
		}
		return ret;
	}

	/**
	 * 删除一本图书
	 * 
	 * @param bookNode
	 * @param needHandle
	 */
	public Thread delLocalOneBook(final MyBookNode bookNode, final boolean needHandle) {
		// Runs on its own thread and holds the myBookNodes lock for the whole removal. Other code
		// that locks that list never sees a book half removed. The thread is returned so a caller
		// can wait for it.
		Thread deletion = new Thread(new Runnable() {
			public void run() {
				synchronized (BookShelfManager.getInstance().myBookNodes) {										
					String id = bookNode.bookId;
					// The node's task is cancelled before its files are deleted.
					bookNode.cancelTask();
					// The suffix runs from the last dot of savePath, so "/x/123.epub" gives
					// ".epub", which locates the cloud zip; a savePath with no dot makes substring
					// throw.
					String suffix = bookNode.savePath.substring(bookNode.savePath.lastIndexOf("."));					
					Util.deleteAllByLinux(bookNode.coverPath);// 删除封面					
					ImageManager.getInstance().removeImageCache(id);// 删除imageCache
					Util.deleteAllByLinux(LogicFace.getInstance().getInstallPathById2(id)); // 删除安装路径
					Util.deleteAllByLinux(LogicFace.getInstance().getCloudZipPathById(id,suffix)); //删除云端路径					
					bookShelfManager.delBookNode(id); // 清数据
					BookChapterDBHelper.getInstance().deleteChapterById(id); // 删除数据库中的目录
					BookMarkDBHelper.getInstance().deleteBookmarkById(id); // 删除数据库中的书签					
					BookSelectDBHelper.getInstance().deleteBookseletById(id); // 删除数据库中的选段					
					// The tried-book entry is removed only when the id is in the list.
					if (TryBookLogic.getInstance().triedBookList
							.indexOf(id) != -1) {						
						TryBookLogic.getInstance().delTriedBook(id);						
					}					
					// Local books, which have negative ids, also have their cover path cleared
					// through FileHelper.
					if (Integer.parseInt(id) < 0) {
						FileHelper.delAllFile(bookNode.coverPath);
					} 					
					// The shared database is closed after all three DB helpers have run.
					if (LogicFace.db != null) {
						LogicFace.db.closeDatabase();
					}					
					// Message 315 is sent only when needHandle is true; delAllSearchedBooks passes
					// false and reports once itself.
					if (needHandle) {
						handler.sendMessageDelayed(handler.obtainMessage(315, bookNode), 200);
					}
				}
			}
		});
		deletion.start();
		return deletion;
	}

	/**
	 * 删除所有图书包括封面
	 * 
	 * @param showType
	 */
	public void delAllBooks(final int showType) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (BookShelfManager.getInstance().myBookNodes) {										
					// The loop walks from the end, so if delBookNode removes nodes from
					// myBookNodes, the indexes still ahead stay valid.
					int size = BookShelfManager.getInstance().myBookNodes.size();
					ArrayList<String> al = new ArrayList<String>();
					for (int i = size - 1; i >= 0; i--) {					
						MyBookNode bookNode = BookShelfManager.getInstance().myBookNodes.get(i);					
						String id = bookNode.bookId;
						bookNode.cancelTask();
						String suffix = bookNode.savePath.substring(bookNode.savePath.lastIndexOf("."));					
						Util.deleteAllByLinux(bookNode.coverPath);		// 删除封面															
						ImageManager.getInstance().removeImageCache(id);	// 删除imageCache						
						Util.deleteAllByLinux(LogicFace.getInstance().getInstallPathById2(id)); // 删除安装路径
						Util.deleteAllByLinux(LogicFace.getInstance().getCloudZipPathById(id,suffix)); //删除云端路径						
						if (Integer.parseInt(id) < 0) {
							FileHelper.delAllFile(bookNode.coverPath);
						}						
						// showType 1 collects transaction ids for the 336 message and showType 0
						// removes tried-book entries; other values do neither.
						if (showType == 1) {
							al.add(bookNode.transaction_id);
						}
						bookShelfManager.delBookNode(id); // 清数据						
						BookChapterDBHelper.getInstance().deleteChapterById(id); // 删除数据库中的目录
						BookMarkDBHelper.getInstance().deleteBookmarkById(id); // 删除数据库中的书签						
						BookSelectDBHelper.getInstance().deleteBookseletById(id); // 删除数据库中的选段						
						if (showType == 0) {
							if (TryBookLogic.getInstance().triedBookList.indexOf(id) != -1) {
								TryBookLogic.getInstance().delTriedBook(id);
							}
						}	
					}					
					if (LogicFace.db != null) {
						LogicFace.db.closeDatabase();
					}
					// Message 336 is posted after 1000 ms with the collected ids, an empty list
					// unless showType was 1, while the lock is still held.
					handler.sendMessageDelayed(handler.obtainMessage(336, al), 1000);
				}
			}
		}).start();
	}

	/**
	 * 删除搜索出的图书
	 * 
	 * @param booklist
	 */
	public void delAllSearchedBooks(final List<MyBookNode> booklist) {
		// Each delLocalOneBook call starts its own thread, which is waited for, so 336 comes after
		// the deletions. Null entries in booklist are skipped.
		new Thread(new Runnable() {
			public void run() {
					ArrayList<String> newArrayList = new ArrayList<String>();
					for (int i = booklist.size()-1;i >= 0; i--) {
						MyBookNode bookNode = booklist.get(i);
						if (bookNode != null) {
							try {
								delLocalOneBook(bookNode,false).join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Ids are collected in reverse order of booklist, because the loop
							// runs from the end.
							newArrayList.add(bookNode.transaction_id);
						}						
					}					
					handler.sendMessage(handler.obtainMessage(336, newArrayList));			
			}
		}).start();
	}
	
	public void startDownloadTask(Handler handler, String bookId,String bookName, String catid,
			String author, int type, int free, String book_cover,String mediaType) {
		MyBookNode myBookNode;
		// Any type other than 0 takes the trial path.
		if (type == 0) {// type=0表示正常下载，type=1表示试读
			// The request's response goes to a new Handler created on the calling thread, which
			// therefore needs a Looper.
			DoDownloadRequest m = new DoDownloadRequest();
			m.setHandler(new Handler());
			m.getJSONResponse(bookId);	
			myBookNode = createDownloadItem(handler, bookId, bookName, catid,
					author, book_cover);
			myBookNode.type = 0;
			myBookNode.free = free;
			myBookNode.mediaType = mediaType;
			bookShelfManager.createTask(myBookNode);
			
		} else {
			// Trial items always get free set to 0 and type set to 1, whatever free was passed.
			myBookNode = createTryDownloadItem(handler, bookId, bookName,catid, author);
			myBookNode.free = 0;
			myBookNode.type = 1;
			myBookNode.mediaType = mediaType;
			bookShelfManager.createTryTask(myBookNode);
		}
	}

	public MyBookNode createDownloadItem(Handler handler, String bookId,
			String bookName, String catid, String author, String book_cover) {
		MyBookNode downloadItem = new MyBookNode(); // 新建下载信息
		downloadItem.bookId = bookId; // id
		downloadItem.msgHandler = handler;// 下载的handler
		// The address joins two Util.getPath segments and ends in .epub; full books use the
		// "_ybc_full" suffix, while createTryDownloadItem uses "_android_part".
		downloadItem.url = "http://epub.library.example:82/"
			+ Util.getPath(bookId, 0) 
			+ Util.getPath( bookId+"_ybc_full" , 1) + ".epub";
		downloadItem.bookName = bookName;// book名称
		downloadItem.catid = catid;
		downloadItem.savePath = LogicFace.getInstance().getZipPathById(bookId);// 保存路径
		downloadItem.installPath = LogicFace.getInstance().getInstallPathById(bookId);// 安装路径
		downloadItem.coverPath = LogicFace.getInstance().getCoverPathById(bookId);
		// Creation time in milliseconds.
		downloadItem.timeStatus = System.currentTimeMillis();
		downloadItem.authorName = author;// 作者
		downloadItem.book_cover = book_cover;
		return downloadItem;
	}

	/**
	 * 创建一个试读下载条目
	 * 
	 * @param handler
	 * @param bookId
	 * @return
	 */
	public MyBookNode createTryDownloadItem(Handler handler, String bookId,
			String bookName, String catid, String author) {
		// Unlike createDownloadItem, no coverPath or book_cover is set, and the save and install
		// paths come from the try path methods.
		MyBookNode downloadItem = new MyBookNode(); // 新建下载信息
		downloadItem.bookId = bookId; // id
		downloadItem.msgHandler = handler;// 下载的handler
		downloadItem.url = "http://epub.library.example:82/"
			+ Util.getPath(bookId, 0) 
			+ Util.getPath( bookId+"_android_part" , 1) + ".epub";
		downloadItem.bookName = bookName;// book名称		
		downloadItem.catid = catid;
		downloadItem.savePath = LogicFace.getInstance().getTryZipPathById(bookId);// 保存路径
		downloadItem.installPath = LogicFace.getInstance().getTryInstallPathById(bookId);// 安装路径
		downloadItem.timeStatus = System.currentTimeMillis();
		downloadItem.authorName = author;// 作者		
		return downloadItem;
	}
 
	public void addBookToTop(MyBookNode myBookNode,int type) {
		// Type 0 inserts at index 0 of both ybBookNodes and myBookId and saves the node. Any other
		// type goes to the front of localBookNodes and uploadDBHelper; taskType 0 also gets
		// initFragment and addToDB with false, other task types addToDB with true.
		if (type == 0) {
			bookShelfManager.ybBookNodes.add(0, myBookNode);
			bookShelfManager.myBookId.add(0, myBookNode.bookId);
			bookShelfManager.bookShelfDBHelper.addToDB(myBookNode);
		}else {
			if (myBookNode.taskType == 0) {
				UploadManager.getInstance().initFragment(myBookNode);
				bookShelfManager.localBookNodes.add(0, myBookNode);
				bookShelfManager.uploadDBHelper.addToDB(myBookNode,false);
			}else {
				bookShelfManager.localBookNodes.add(0, myBookNode);
				bookShelfManager.uploadDBHelper.addToDB(myBookNode,true);
			}
		}
		
	}
	
	public void changeUploadToDownload(String id) {
		for (MyBookNode node : bookShelfManager.localBookNodes) {
			// Every matching node is changed, not just the first, and the database is closed after
			// each update.
			if (node.bookId.equals(id)) {
				node.user_id = FusionCode.use_id;	
				node.fragments.clear();
				node.fragments_str = null;				
				BookShelfManager.getInstance().updateToDB(node);
				if (LogicFace.db != null) {
					LogicFace.db.close();
				}
			}
		} 	
	}
	
	public Vector<MyBookNode> getUploadBook(){
		Vector<MyBookNode> temp = new Vector<MyBookNode>();
		for (MyBookNode node : bookShelfManager.localBookNodes) {
			// Only nodes whose user_id equals "00000000" and whose saved file is at most 20971520
			// bytes (20 × 1024 × 1024) qualify; a 20,000,000-byte file passes and a
			// 21,000,000-byte file does not.
			if (node.user_id.equals("00000000")) {
				// 文件不超过20MB
				if (FileHelper.getLocalFileSize(node.savePath) <= 20971520L) {
					temp.add(node);
				}
			}
		}
		return temp;
	}
	
	/**
	 * 更新下载条目
	 * 
	 * @param myBookNode
	 */
	public void updateBookNode(MyBookNode myBookNode) {
		if (myBookNode != null) {
			// The database is written first; if indexOf can't find the node, only the database
			// changes.
			bookShelfManager.updateToDB(myBookNode);// 修改状态
			synchronized (bookShelfManager.myBookNodes) {
				int position = bookShelfManager.myBookNodes.indexOf(myBookNode);
				if (position != -1) {
					bookShelfManager.myBookNodes.set(position, myBookNode);
				}
			}
		}
	}

	public void refreshBookNode(MyBookNode myBookNode) {
		if (myBookNode != null) {
			synchronized (bookShelfManager.myBookNodes) {
				List<MyBookNode> books = bookShelfManager.myBookNodes;
				MyBookNode tmp;
				for (int i = 0; i < books.size(); i++) {
					tmp = books.get(i);
					// Nodes are matched by md5, so every shelf entry with the same md5 gets the
					// new transaction_id and is written to the database.
					if (tmp.md5.equals(myBookNode.md5)) {
						int position = bookShelfManager.myBookNodes.indexOf(tmp);
						tmp.transaction_id = myBookNode.transaction_id;
						bookShelfManager.myBookNodes.set(position, tmp);
						bookShelfManager.updateToDB(tmp);
					}
				}
			}
		}
	}

	public boolean isBookExist(String md5_value) {
		// The result is true only when a node belongs to the current FusionCode.use_id and has the
		// same md5.
		if (bookShelfManager.myBookNodes.size() == 0) {
			return false;
		} else {
			synchronized (bookShelfManager.myBookNodes) {
				for (MyBookNode node : bookShelfManager.myBookNodes) {
					if (node.user_id.equals(FusionCode.use_id)) {
						if (node.md5.equals(md5_value)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 初始化已存在的下载
	 * 
	 * @param handler
	 */
	public void initDownload(Handler handler) {
		int i = BookShelfManager.getInstance().myBookNodes.size();
		if (i > 0) {
			// Every node gets the new handler; only paused ones are resumed, through
			// onContinueTask with false.
			for (int j = i - 1; j >= 0; j--) {
				MyBookNode bookNode = BookShelfManager.getInstance().myBookNodes
						.get(j);
				bookNode.msgHandler = handler;
				if (bookNode.isPaused()) {
					BookShelfManager.getInstance().onContinueTask(bookNode,false);
				}
			}
		}
	}

	/**
	 * 检查下载失败的
	 * 
	 * @param tempBookNode
	 * @return
	 */
	public boolean checkError(MyBookNode tempBookNode) {
		// 如果下载中遇到错误
		boolean islocal = false;
		boolean ret = false;
		// As in loadBook, a negative id marks a local book.
		if ( Long.parseLong(tempBookNode.bookId) < 0) {
			islocal = true;
		} 	
		// Status 2 always shows the redownload dialog, even for local books. Statuses 6 and 17
		// show a toast for local books and the dialog for remote ones. Only these three statuses
		// return true.
		if (tempBookNode.status == 2) {
			// The node reports to the shelf handler from registerHandler, so a redownload chosen
			// in the dialog posts its messages there.
			tempBookNode.msgHandler = handler;
			DialogUtil.confirmDialogReDownload(
					LogicFace.currentActivity,
					LogicFace.leftc
							+ tempBookNode.bookName
							+ LogicFace.rightc
							+ LogicFace.currentActivity.getText(
									R.string.tip_download_failed).toString() + LogicFace.currentActivity.getText(R.string.tip_redownload).toString(), tempBookNode);
			ret = true;
		}else if (tempBookNode.status == 6) {
			if (islocal) {
				LogicFace.myToast.setText(R.string.zip_error);
				LogicFace.myToast.show();
			} else {
				tempBookNode.msgHandler = handler;
				DialogUtil.confirmDialogReDownload(
						LogicFace.currentActivity,
						LogicFace.leftc
								+ tempBookNode.bookName
								+ LogicFace.rightc
								+ LogicFace.currentActivity.getText(
										R.string.zip_error).toString() + LogicFace.currentActivity.getText(R.string.tip_redownload).toString(), tempBookNode);

			}		
			ret = true;
		} else if (tempBookNode.status == 17) {
			if (islocal) {
				LogicFace.myToast.setText(R.string.tip_parse_failed);
				LogicFace.myToast.show();
			} else {			
				tempBookNode.msgHandler = handler;
				DialogUtil.confirmDialogReDownload(
						LogicFace.currentActivity,
						LogicFace.leftc
								+ tempBookNode.bookName
								+ LogicFace.rightc
								+ LogicFace.currentActivity.getText(
										R.string.tip_parse_failed).toString() + LogicFace.currentActivity.getText(R.string.tip_redownload).toString(), tempBookNode);
			}		
			ret = true;
		}
		return ret;

	}
}
