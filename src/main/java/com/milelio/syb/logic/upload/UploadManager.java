/*
 * Uploads local books to a cloud shelf in fixed 51200-byte fragments, and lists or deletes cloud
 * books. initFragment splits a file into "start,end" ranges with createFragments and stores them
 * on the node. createUploadTask runs a background thread that, per book, optionally sends an init
 * request and waits on syn_init for initHandler. It then sends every fragment request and waits on
 * syn_upload until uploadHandler has counted a reply for each. Replies are decrypted and parsed by
 * the do* methods, which update shared fields such as transaction_id and fragments.
 */
package com.milelio.syb.logic.upload;

import android.os.Handler;
import android.os.Message;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.JsonManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.UploadFragment;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.requestImp.sharebook.ShareDLRequest;
import com.milelio.syb.service.requestImp.sharebook.ShareInitRequest;
import com.milelio.syb.service.requestImp.sharebook.ShareRMRequest;
import com.milelio.syb.service.requestImp.sharebook.ShareUploadRequest;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.Iterator;
import java.util.Vector;

public class UploadManager extends JsonManager {

	/**
	 * Built lazily on the first getInstance call and reused afterwards.
	 */
	private static UploadManager instance;
	/**
	 * 20 * 1024 * 1024 = 20971520 bytes.
	 */
	public static final long MAX_UPLOADLENGTH = 20 * 1024 * 1024;
	/**
	 * One-byte arrays used only as monitors: syn_init pairs the thread's wait for the init reply
	 * with initHandler's notify, and syn_upload pairs the wait for fragment replies with
	 * uploadHandler or cancle.
	 */
	private static byte[] syn_init = new byte[1];
	private static byte[] syn_upload = new byte[1];
	/**
	 * Fields for the book being processed; the upload thread writes them and the handlers read
	 * them when replies arrive.
	 */
	private String transaction_id;
	/**
	 * Fragments of the current book still awaiting a status 0 or 90 reply, as "start,end" entries
	 * joined by ";".
	 */
	private String fragments;
	private int fragement_total;
	/**
	 * Replies received for the current book; once it equals fragement_total the upload thread is
	 * woken.
	 */
	private int count;
	private String book_id;
	private String book_name;

	private boolean isThreadStop = false;
	private boolean initSuccess = false;

	/**
	 * 50 * 1024 = 51200 bytes per fragment.
	 */
	private static final long FRAGMENT_LEN = 50 * 1024;

	public UploadDBHelper uploadDBHelper = new UploadDBHelper();

	private UploadManager() {
	}

	public static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/**
	 * Wakes the upload thread from its fragment wait; the flag is then checked after that book, so
	 * the loop stops before the next book, not mid-book.
	 */
	public void cancle() {
		isThreadStop = true;
		synchronized (syn_upload) {
			syn_upload.notify();
		}
	}

	/**
	 * Same decoding as the other do* methods: only result "1000" with a data field is used; data
	 * is DES-decrypted with MyEncode.a1(), passed through Util.getServiceInternal and parsed. Any
	 * failure is printed and ignored.
	 */
	private void updateData(Object response) {
		JSONObject object = (JSONObject) response;
		if (object.has("result")) {
			try {
				String result = object.getString("result").trim();
				if (result.equals("1000") && object.has("data")) {
					String data = object.getString("data");

					data = DES.decryptDES(data, MyEncode.a1());
					data = Util.getServiceInternal(data);

					JSONObject jobject = new JSONObject(data);

					if (jobject != null) {
						refreshData(jobject);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void doDownload(Object response) {
		JSONObject object = (JSONObject) response;
		if (object.has("result")) {
			try {
				String result = object.getString("result").trim();
				if (result.equals("1000") && object.has("data")) {
					String data = object.getString("data");

					data = DES.decryptDES(data, MyEncode.a1());
					data = Util.getServiceInternal(data);

					JSONObject jobject = new JSONObject(data);
					if (jobject != null) {
						getLocalBookList(jobject);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the decoded reply contains transaction_id, which is kept for the node
	 * being initialised.
	 */
	private boolean doInit(Object response) {
		boolean ret = false;
		JSONObject object = (JSONObject) response;
		if (object.has("result")) {
			try {
				String result = object.getString("result").trim();
				if (result.equals("1000") && object.has("data")) {
					String data = object.getString("data");

					data = DES.decryptDES(data, MyEncode.a1());
					data = Util.getServiceInternal(data);

					JSONObject jobject = new JSONObject(data);
					if (jobject != null) {
						if (jobject.has("transaction_id")) {
							transaction_id = jobject.getString("transaction_id");
							ret = true;
						}
						// Status "1" runs the same completion steps as upload status 1: the book
						// is switched to downloaded, a toast is shown and the cloud list is
						// fetched again.
						if (jobject.has("status")) {
							if (jobject.getString("status").equals("1")) {
								BookShelfLogic.getInstance()
										.changeUploadToDownload(book_id);
								ToastUtil.showShotToast(
										R.string.localbook_success_tip,
										book_name);
								getBookList(secondDlHandler);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * A Handler built without a Looper is bound to the thread that created this singleton, so the
	 * waiting upload thread does not block these callbacks.
	 */
	Handler secondDlHandler = new Handler() {
		public void handleMessage(Message msg) {
			int eventType = msg.what;
			Object response = msg.obj;
			switch (eventType) {
			case 300:
				updateData(response);
				HomeActivity.bookShelf.refreshView(true);
				break;
			}
		}
	};

	private Handler initHandler = new Handler() {
		public void handleMessage(Message msg) {
			int eventType = msg.what;
			Object response = msg.obj;
			switch (eventType) {
			case 300:
				boolean ret = doInit(response);
				if (ret) {
					initSuccess = true;
				} else {
					initSuccess = false;
				}
				break;
			case 500:
				initSuccess = false;
				break;
			case 520:
				initSuccess = false;
				break;
			}
			// Notifies for every message, so error codes 500 and 520 release the waiting thread at
			// once rather than after its 20-second timeout.
			synchronized (syn_init) {
				syn_init.notify();
			}
		}
	};

	private boolean doUpload(Object response, String frag_data) {
		boolean ret = false;
		JSONObject object = (JSONObject) response;
		if (object.has("result")) {
			try {
				String result = object.getString("result").trim();
				if (result.equals("1000") && object.has("data")) {
					String data = object.getString("data");

					data = DES.decryptDES(data, MyEncode.a1());

					data = Util.getServiceInternal(data);

					JSONObject jobject = new JSONObject(data);
					if (jobject != null) {
						if (jobject.has("status")) {
							String status = jobject.getString("status");

							// A non-numeric status throws NumberFormatException, caught below, and
							// the method returns false.
							int flag = Integer.parseInt(status);
							switch (flag) {
							case 1:// 上传成功
								ret = true;
								BookShelfManager.getInstance().updateFragment(
										"", book_id);
								BookShelfLogic.getInstance()
										.changeUploadToDownload(book_id);
								ToastUtil.showShotToast(
										R.string.localbook_success_tip,
										book_name);
								getBookList(secondDlHandler);
								break;
							case 0:
							case 90:
								ret = true;
								// Without ";" only one entry remains, so the stored fragment
								// string for the book is cleared.
								if (fragments.indexOf(";") == -1) {
									BookShelfManager.getInstance()
											.updateFragment("", book_id);
								} else {
									// Example: fragments "0,51200;51200,102400" and frag_data
									// "51200,102400" match neither ";X;" nor "X;", so
									// ";51200,102400" is removed, leaving "0,51200".
									if ((fragments.indexOf(";" + frag_data
											+ ";") == -1)
											&& (fragments.indexOf(frag_data
													+ ";") == -1)) {
										fragments = fragments.replace(";" + frag_data, "");
									} else {
										fragments = fragments.replace(frag_data + ";", "");
									}
								}

								break;
							case 2:
								ret = false;
								break;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			int eventType = msg.what;
			Object response = msg.obj;
			switch (eventType) {
			case 300:
				// Builds the "start,end" key from arg1 and arg2 so doUpload can match it against
				// fragments.
				String data = msg.arg1 + "," + msg.arg2;
				doUpload(response, data);
				break;
			}
			// Counted for every message, failures included, so the wait ends once each fragment
			// has had some reply.
			count++;

			if (count == fragement_total) {
				synchronized (syn_upload) {
					syn_upload.notify();
				}
			}
		}
	};

	public void initUpload(String md5, String title, String total) {
		ShareInitRequest req = new ShareInitRequest();
		req.setHandler(initHandler);
		req.getJSONResponse(md5, title, total);
	}

	public void startUpload(String transacion, String md5, String start,
			String end, String leng, String path) {
		ShareUploadRequest req = new ShareUploadRequest();
		req.setHandler(uploadHandler);
		req.getJSONResponse(transacion, md5, start, end, leng, path);
	}

	
	/**
	 * Does nothing for an empty vector. Books are handled one at a time on a new thread, with
	 * message 530 sent to the bookshelf handler before and 531 after.
	 */
	public void createUploadTask(final Vector<MyBookNode> tasks) {
		if (tasks.size() == 0) {
			return;
		}
		isThreadStop = false;

		Thread uploadThread = new Thread() {
			@Override
			public void run() {
				BookShelfLogic.getInstance().getBookShelfHandler()
						.sendEmptyMessage(530);
				try {
					Iterator<MyBookNode> iter = tasks.iterator();
					while (iter.hasNext()) {
						String md5 = "";
						MyBookNode node = iter.next();
						// Set before any request so that handlers attribute replies to this book.
						book_id = node.bookId;
						book_name = node.bookName;

						md5 = Util.getFileMD5(node.savePath);
						node.md5 = md5;

						if (node.needInitUpload) {
							// 新加入bookshelf的，先要执行init操作，否则直接执行upload
							long file_len = FileHelper
									.getLocalFileSize(node.savePath);
							String bookName = node.savePath.substring(
									node.savePath.lastIndexOf("/") + 1,
									node.savePath.length());

							// 初始化
							synchronized (syn_init) {
								// wait releases syn_init, letting initHandler enter its
								// synchronized block and notify; the wait gives up after 20
								// seconds.
								initUpload(md5, bookName, String.valueOf(file_len));
								try {
									// 休眠,等到初始化结果返回
									syn_init.wait(20 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// After a timeout or failed init, a new node keeps a null
								// transaction_id and skips the upload block below.
								if (initSuccess) {
									node.transaction_id = transaction_id;
								}
							}
						}
						// 如果初始化成功或者再次提交
						if (node.transaction_id != null) {
							fragments = node.fragments_str;
							// 等待的是这本书的分片数（initFragment 记下的是最后导入的那本）
							fragement_total = node.fragments.size();

							// All requests are sent while holding syn_upload, so uploadHandler
							// cannot notify until this thread is actually waiting.
							synchronized (syn_upload) {
								// 遍历fragments
								for (UploadFragment fragment : node.fragments) {
									// 上传文件
									startUpload(node.transaction_id, md5,
											fragment.start, fragment.end,
											fragment.leng, node.savePath);
								}
								// 等待上传完成
								try {
									// Waits at most five minutes for every fragment reply.
									syn_upload.wait(5 * 60 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Resets the per-book counters before the next book.
							count = 0;
							initSuccess = false;
						}

						// 手工取消时停止
						if (isThreadStop) {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally, so 531 is sent after an exception or cancellation too.
					BookShelfLogic.getInstance().getBookShelfHandler()
							.sendEmptyMessage(531);
				}
			}
		};
		uploadThread.start();
	}

	/**
	 * 生成分片开始结束信息
	 */
	public String createFragments(String total_size) {
		// Example: total 122880 gives "0,51200;51200,102400;102400,122880". A total of exactly
		// 51200 or less gives "0,total".
		String ret = "";
		long size = Long.parseLong(total_size);
		if (size > FRAGMENT_LEN) {// 如果文件大于50K
			StringBuffer sf = new StringBuffer();
			int start = 0;
			boolean can_pop = false;
			while (true) {// 循环遍历文件大小
				size = size - FRAGMENT_LEN;
				if (size < 0) {
					// can_pop is true only when the previous step reached exactly zero, in which
					// case the final range was already appended without ";". Example: 102400 gives
					// "0,51200;51200,102400".
					if (!can_pop) {
						sf.append(start).append(",").append(Long.parseLong(total_size));
					}
					break;
				}
				if (size == 0) {// 最后一个分片
					sf.append(start).append(",").append(start + FRAGMENT_LEN);
					can_pop = true;
					continue;
				}
				// Full fragment followed by more data; the separator precedes the next range.
				sf.append(start).append(",").append(start + FRAGMENT_LEN)
						.append(";");
				start = (int) (start + FRAGMENT_LEN);
			}
			ret = sf.toString();
		} else {
			ret = "0," + total_size;
		}
		return ret;
	}

	public void getBookList(Handler dlHandler) {
		ShareDLRequest req = new ShareDLRequest();
		req.setHandler(dlHandler);
		// page comes from JsonManager; when null, page "1" is requested, 50 books per page.
		if (page == null) {
			req.getJSONResponse("1", "50");
		} else {
			req.getJSONResponse(page, "50");
		}
	}
	
	public void delCloudBook(Handler dlHandler, String[] books) {
		ShareRMRequest req = new ShareRMRequest();
		req.setHandler(dlHandler);
		req.getJSONResponse(books);
	}

	/**
	 * 上传new书籍信息初始化
	 */
	public void initFragment(MyBookNode node) {
		String filePath = node.savePath;
		long file_len = FileHelper.getLocalFileSize(filePath);
		String fragments = createFragments(String.valueOf(file_len));
		String[] fragm_ary = fragments.split(";");

		int count = 0;
		int len = fragm_ary.length;

		node.fragments.clear();
		node.fragments_str = fragments;

		while (count < len) {
			UploadFragment uf = new UploadFragment();
			uf.start = fragm_ary[count].substring(0,
					fragm_ary[count].indexOf(","));
			uf.end = fragm_ary[count].substring(
					fragm_ary[count].indexOf(",") + 1,
					fragm_ary[count].length());
			// Length is end minus start, e.g. "102400,122880" gives 20480.
			int leng = Integer.parseInt(uf.end) - Integer.parseInt(uf.start);
			uf.leng = String.valueOf(leng);
			node.fragments.add(uf);
			count++;
		}
		fragement_total = node.fragments.size();

		BookShelfManager.getInstance().updateToDB(node);
		if (LogicFace.db != null) {
			LogicFace.db.close();
		}
	}
}
