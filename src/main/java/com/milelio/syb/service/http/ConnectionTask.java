/*
 * Runs one HTTP request as a queued task and delivers the result as Handler messages, through an
 * IStatusListener, or through a MyBookNode download item. runTask drives connetionProcess, which
 * opens the connection, through a proxy when one is set. It sends any POST body, accepts only
 * status 200 or 206, and hands the stream to readData, which picks the JSON, download or bitmap
 * reader by connectType. The volatile canceled, paused and isTimeOut flags are set from other
 * threads and checked between steps; a set flag surfaces as InterruptedException, which runTask
 * maps to the matching callback. clearNet releases the stream, connection and file in runTask's
 * finally block.
 */
package com.milelio.syb.service.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.exception.SDNotEnouchSpaceException;
import com.milelio.syb.logic.exception.SDUnavailableException;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.threadpool.TaskObject;
import com.milelio.syb.util.HeadUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionTask implements TaskObject, Observer {

	/**
	 * 请求
	 */
	public static final int GET = 1;
	public static final int POST = 0;

	private TimerTask timerTask;
	private Timer timer;
	/**
	 * These flags are volatile because cancelConnect, pausedConnect, onTaskResponse and update can
	 * run on a thread other than the one in runTask, and the read loops poll them.
	 */
	private volatile boolean isTimeOut = false;
	private volatile boolean canceled = false;
	private volatile boolean paused = false;
	private int requestType = POST; // 默认为post请求
	/**
	 * This is the number of milliseconds before the scheduled timeout task fires; the download
	 * constructor raises it to 600000, which is 10 minutes.
	 */
	private int timeout = 20000;

	private String httpUrl;
	private byte[] dataBuf = null;
	private InputStream is = null;

	/**
	 * upload_start and upload_end are set by setPostFragment and come back as arg1 and arg2 of
	 * result messages; an upload_end of 0 makes JSON object results carry product_req_id instead.
	 */
	private int upload_end;
	private int upload_start;
	/**
	 * This boxed value goes to HeadUtil.getXimpaf for the X-IMPF header on POST; it stays null
	 * unless setTimeTab is called.
	 */
	private Long timetab;
	private String book_id;
	private int product_req_id; // 处理预产请求的反馈id编号
	/**
	 * Holds the last HTTP status, which the error callbacks report; it stays 0 if a failure
	 * happens before a response is read.
	 */
	private int responseCode;

	/**
	 * Read buffer size for JSON and download streams, which is 50 KiB.
	 */
	private static final int DATA_BUFFER_LEN = 51200;
	/**
	 * If the downloaded bytes of an image exceed this size, Util.bitmapToBytes is called with
	 * compression on.
	 */
	private static final int DATA_IMG_LEN = 10240;// 10K

	private Handler handler;

	/**
	 * When true, the cover is written under the app data directory and named by book_id, instead
	 * of the SD-card cover path named by the URL.
	 */
	private boolean isShelfPic;

	public static final int CONNECT_TYPE_JSON = 0;
	public static final int CONNECT_TYPE_DOWNLOAD = 1;
	public static final int CONNECT_TYPE_BITMAP = 2;
	public static final int CONNECT_TYPE_UPLOAD = 3;
	private int connectType = CONNECT_TYPE_JSON;
	
	/**
	 * Of all the entries here, only RANGE is copied onto the connection.
	 */
	private Hashtable<String, String> sendHead = null; // 请求头信息

	/**break-point*/
	private long breakpoint = 0;
	/**HTTP request.**/
	private HttpURLConnection conn;
	/** mark download success or failure bit, download used. **/
	private boolean isDownloadSuccess = false;
	/** for resume point file info. **/
	private RandomAccessFile file;
	/**回调提示信息*/
	private IStatusListener statusListener;
	public String oldUrl; //预产记录时原始url
	/**下载 提示回调*/
	private MyBookNode downloadItem;
	/**
	 * Lock for clearNet, which can be entered both from runTask's finally block and from
	 * onTaskResponse on the timeout thread.
	 */
	private Object sdSyn = new Object();
	public String opt;

	public ConnectionTask() {
	}

	/**
	 * Image fetch: it uses GET, and the body is decoded as a bitmap and posted to the handler.
	 */
	public ConnectionTask(Handler handler, String url) {
		this.handler = handler;
		httpUrl = url;
		requestType = GET;
		connectType = CONNECT_TYPE_BITMAP;
	}

	/**
	 * Downloads into downItem.savePath. requestType stays POST when isDownloadRes is true, but
	 * dataBuf is null here, so no body is sent.
	 */
	public ConnectionTask(MyBookNode downItem, String downloadUrl, boolean isDownloadRes) {
		downloadItem = downItem; 
		this.httpUrl = downloadUrl;
		connectType = CONNECT_TYPE_DOWNLOAD;
		timeout = 10 * 60 * 1000 ; // 10min
		if (!isDownloadRes) {
			this.requestType = GET;
		}
	}

	/**
	 * A requestType of true means GET; false keeps the POST default.
	 */
	public ConnectionTask(IStatusListener statusListener,int timeout,Handler handle, int connectType, boolean requestType){
		this.statusListener = statusListener;
		this.timeout = timeout ;
		handler = handle;
		this.connectType  =connectType;
		if(requestType) this.requestType = GET;
	}
	
	public void setTimeTab(long timetab) {
		this.timetab = timetab;
	}

	public void setProductId(int id) {
		this.product_req_id = id;
	}
	/** Set breakpoint point length.**/
	public void setBreakPoint(long breakpoint){
		this.breakpoint = breakpoint;
	}
	/** Getting breakpoint point.**/
	public long getBreakPoint() {
		return breakpoint;
	}
	/** Set breakpoint request header.**/
	public void setBreakPointHeader(){
		/** Used to continue the download from the breakpoint.**/
		if(sendHead == null){
			sendHead = new Hashtable<String, String>();
		}
		// Builds an open-ended range: a breakpoint of 1024 gives "bytes=1024-", which asks the
		// server for everything from that offset on, answered with 206.
		StringBuffer breakPointStr = new StringBuffer("bytes=");
		breakPointStr.append(breakpoint);
		breakPointStr.append("-");
		sendHead.put("RANGE", breakPointStr.toString());
	}
	/**
	 * 终止请求
	 */
	public void cancelConnect() {
		// Only sets the flag; the worker thread sees it at its next check and throws
		// InterruptedException, which runTask turns into canceledCallback.
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
	/**
	 * Task paused.
	 */
	public void pausedConnect(){
		// Like cancelConnect, this takes effect at the next flag check and ends in pausedCallback;
		// connetionProcess also checks it before connecting.
		paused = true;
	}
	
	public boolean isPaused(){
		return paused;
	}
	public void setOpt(String opt){
		this.opt = opt;
	}
	/**
	 * 执行请求
	 */
	public void runTask() {
		try {
			// Download tasks reset the success flag so that a rerun reports success only if
			// readDownloadData finishes.
			if(connectType == CONNECT_TYPE_DOWNLOAD){
				isDownloadSuccess = false;
				startDownloadCallback();
			}
			/** Handler request.**/
			connetionProcess(); 
			// isDownloadSuccess stays false when readDownloadData returns early for the network
			// tip, so no success callback fires then.
			if(connectType == CONNECT_TYPE_DOWNLOAD && isDownloadSuccess){
				successDownloadCallback();
			}
		}catch(SecurityException se){
			hanlderException(se);
		}catch (InterruptedIOException e) {
			/* canceled or paused task.**/
			if(canceled){
				// A set flag means the stop came from cancelConnect or pausedConnect. Cancel is
				// checked first, so a task that is both canceled and paused reports canceled.
				canceledCallback();
			}else if(paused){
				pausedCallback();
			}else{
				/* IO connection, exception processing.**/
				if (isTimeOut) {
					/* Connection timeout process. */
					hanlderException(e);
				}else{
					hanlderException(e);
				}
			}
		}catch(InterruptedException e){
			/* canceled or paused task.**/
			if(canceled){
				canceledCallback();
			}else if(paused){
				pausedCallback();
			}else{
				/* IO connection, exception processing.**/
				if (isTimeOut) {
					/* Connection timeout process. */
					hanlderException(e);
				}else{
					hanlderException(e);
				}
			}
		}catch(SocketException e){
			hanlderException(e);
		}catch(UnsupportedEncodingException e){
			// Encoding and JSON parse failures go to the status listener even for downloads,
			// unlike the hanlderException route.
			setConnError(responseCode, e.getMessage());
		}
		catch (JSONException e) {
			setConnError(responseCode, e.getMessage());
		}catch (IOException e) {
			e.printStackTrace();
			hanlderException(e);
		}catch(Exception e){
			e.printStackTrace();
			hanlderException(e);
		}catch(Error e){
			/** put Error like NoMoreOpenFileDescription**/
			if(connectType == CONNECT_TYPE_DOWNLOAD){
				// A download that already timed out was told through downloadItem.onTimeOut in
				// onTaskResponse, so the error callback is skipped.
				if(!isTimeOut)
					setError(responseCode, e.toString());
			}else{
				setConnError(responseCode, e.toString());
			}
		}finally {
			// Runs on every exit path, releasing the stream, connection and file.
			clearNet();
		}
	}
	
	/** Handler Exception.**/
	private void hanlderException(Exception exception){
		// Download tasks report to the MyBookNode and all others to the IStatusListener; if the
		// chosen target is null, nothing is reported.
		if(connectType == CONNECT_TYPE_DOWNLOAD){
			setError(responseCode, exception.toString());
		}else{
			setConnError(responseCode, exception.toString());
		}
	}
	
	/**Network operations, Error reason: maybe the system break.**/
	private void connetionProcess() throws Error, InterruptedException, IOException, JSONException {
		// The timer is scheduled before connecting, so the timeout covers connect, send and read.
		// Without a timer set, no timeout is armed.
		startTimeoutTimer();
		if (paused) {
			throw new InterruptedException();
		}
		URL url = new URL(httpUrl);
		String proxy_value = Util.getProxy(LogicFace.currentActivity);
		// A non-empty proxy value is used as an HTTP proxy host on port 80; an empty one means a
		// direct connection.
		if (!proxy_value.equals("")) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					proxy_value, 80));
			conn = (HttpURLConnection) url.openConnection(proxy);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setUseCaches(false);
		if (requestType == POST) {
			conn.setRequestMethod("POST");
		} else {
			conn.setRequestMethod("GET");
		}
		if (sendHead != null) {
			if (sendHead.containsKey("RANGE")) {
				conn.addRequestProperty("RANGE", sendHead.get("RANGE"));
			}
		}
		// A body is sent only for POST with dataBuf set; a POST without dataBuf still goes out
		// with the POST method and no body.
		if (requestType == POST && dataBuf != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("X-IMPF",
					HeadUtil.getXimpaf("3.2.0",
							LogicFace.engine_version + ".0", timetab));
			conn.setRequestProperty("Content-Length", String
					.valueOf(dataBuf.length));
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			DataOutputStream outStream = new DataOutputStream(conn
					.getOutputStream());
			outStream.write(dataBuf);
			outStream.flush();
			outStream.close(); // data has sent out.
			/*
			 * If has sent data to server, actively stop connection and throw
			 * exception.
			 */
			if (canceled || paused || isTimeOut) {
				// Checked after the body is written, so a task stopped during the send does not
				// wait for the response.
				throw new InterruptedException();
			}
		}
		responseCode = conn.getResponseCode();
		switch (responseCode) {
		/*
		 * Connecting success, return 200:GET requests successfully, 206:
		 * RANGE:bytes range,conn.getResponseCode() == 206)
		 */
		case 200:
		case 206:
			if (canceled || paused || isTimeOut) {
				/*	Response received, but the task was stopped.**/
				throw new InterruptedException();
			}
			readData();
			break;
		// Any other status becomes an IOException, which runTask reports through hanlderException
		// along with this responseCode.
		default: {
			throw new IOException("Connection response status not OK:"
					+ responseCode);
		}
		}
	}
	
	/**
	 * getContentLength returns -1 when the length is unknown; the download reader then takes the
	 * larger of this and its header and available() estimates.
	 */
	private void readData() throws IOException, InterruptedException, JSONException {
		/* Download result. */
		long fileLenght = conn.getContentLength();
		is = conn.getInputStream();
		// CONNECT_TYPE_UPLOAD matches no case here, so its response body is not read.
		switch (connectType) {
		case CONNECT_TYPE_JSON:
			readJsonData(fileLenght);
			break;
		case CONNECT_TYPE_DOWNLOAD:
			readDownloadData(fileLenght);
			break;
		case CONNECT_TYPE_BITMAP:
			readBitmapData();
			break;
		}
	}
	
	private void readBitmapData() {
		Bitmap bitmap = null;
		boolean needCompress = false;
		// The part from the URL's last dot sets the format: a .png ending passes false as the last
		// argument to bitmapToBytes, and any other ending passes true.
		int starIndex = httpUrl.lastIndexOf(".");
		String lastStr = httpUrl.substring(starIndex, httpUrl.length());
		boolean isPNG = lastStr.toLowerCase().equals(".png")? true: false;
		if (is != null) {
			try {
				byte[] bt = getBytes(is);
				bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
				// Size is judged on the raw bytes: a 15000-byte download exceeds 10240 and is
				// compressed, while a 9000-byte one is not.
				if (bt.length > DATA_IMG_LEN) {
					needCompress = true;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			// Data that cannot be decoded ends here, with no message and no error callback.
			if (bitmap == null) {
				return;
			}
			String tempPath;
			if (isShelfPic) {
				tempPath = "/data/data/com.milelio.syb/cover/"+ book_id + FusionCode.IMG_PNG;
			} else {
				String md5_name = Util.getImgFileName(httpUrl);
				tempPath = FusionCode.SD_PATH
						+ FusionCode.STORE_COVER_PATH + md5_name;
			}
			byte[] data = Util.bitmapToBytes(bitmap, needCompress, isPNG?false:true);
			FileHelper.writeImageCache(data, tempPath);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Handler h = handler;
			if (h != null) {
				// Message 301 carries the Bitmap as obj, with upload_start and upload_end as arg1
				// and arg2.
				Message msg = h.obtainMessage(301, upload_start, upload_end, bitmap);
				h.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 重写读取图片的方案
	 */

	private byte[] getBytes(InputStream is) throws IOException {
		// Reads to the end of the stream in 1024-byte chunks, holding the whole image in memory;
		// an empty stream yields an empty array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		while (true) {
			int len = is.read(b, 0, 1024);
			if (len == -1) 
				break;
			baos.write(b, 0, len);
			baos.flush();
		}
		byte[] bytes = baos.toByteArray();
		return bytes;
	}
	
	/**
	 * Message for json.
	 * 
	 * @throws InterruptedException
	 */
	private void readJsonData(long dataLen) throws InterruptedException, JSONException, IOException {
			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream();
				byte[] d = new byte[DATA_BUFFER_LEN];
				while (true) {
					// The whole body is buffered, and parsing starts only at the end of the
					// stream.
					int ch = is.read(d);
					if (ch == -1) {
						// Read once: update() may set the field to null meanwhile.
						Handler handler = this.handler;
						byte[] data = bos.toByteArray();
						JSONObject json = null;
						JSONArray jarray = null;
						String str = new String(data, "UTF-8");
						// GET responses are sent unparsed as the raw string in message 300, so a
						// malformed body raises no JSONException.
						if (requestType == GET) {
							if (handler != null) {
								Message msg = handler.obtainMessage(300, str);
								handler.sendMessage(msg);
							}
							break;
						}
						// A body starting with '[' is parsed as an array and sent as message 303;
						// anything else must parse as an object, or JSONException reaches runTask.
						if (str.startsWith("[")) {
							jarray = new JSONArray(str);
						} else {
							json = new JSONObject(str);
						}

						if (handler != null) {
							if (jarray != null) {
								Message msg = handler.obtainMessage(303,
										upload_start, upload_end, jarray);
								handler.sendMessage(msg);
							} else {
								// With upload_end at 0, meaning no fragment was set, arg1 carries
								// product_req_id. Otherwise the fragment bounds are sent, so
								// setPostFragment(3, 7) gives arg1 3 and arg2 7.
								if (upload_end == 0) {
									Message msg = handler.obtainMessage(300,
											product_req_id, 0, json);
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage(300,
											upload_start, upload_end, json);
									handler.sendMessage(msg);
								}
							}
						}
						break;
					} else {
						// Only the cancel flag stops a JSON read partway through; pause and
						// timeout are not checked in this loop.
						if (canceled) {
							bos.toByteArray();
							bos.close();
							throw new InterruptedException(); 
						} else {
							bos.write(d, 0, ch);
						}
					}
					if (canceled) {
						bos.toByteArray();
						bos.close();
						throw new InterruptedException();
					}
				}
			} finally {
				if(bos != null){
					bos.close();
				}
			}
	}
	
	/** Download Handle. **/
	@SuppressWarnings("resource")
	private void readDownloadData(long dataLen) throws IOException, InterruptedException {
		long contentLen = 0;
		// The total size comes from Content-Length. If that header is missing, it comes from the
		// figure after '/' in Content-Range minus the breakpoint: "bytes 1000-4999/5000" with a
		// breakpoint of 1000 gives 4000.
		String contentLength = conn.getHeaderField("Content-Length");
		if(contentLength != null && contentLength.length()>0){
			try{
				// A malformed length is printed and leaves contentLen at 0.
				contentLen = Long.parseLong(contentLength.trim());
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			String contentRange = conn.getHeaderField("content-range");
			if(contentRange != null){
				String[] arr = Util.split2(contentRange, "/");
				contentLen = Long.parseLong(arr[1]) - breakpoint;
			}
		}
		// When the tip is enabled, a file of 5242880 bytes (5 MiB) or more off Wi-Fi stops before
		// any byte is read and raises the tip callback instead.
		if(LogicFace.needShowNetTypeTip && contentLen>=5242880 &&(!Util.isCurrentWIFI(LogicFace.currentActivity))){
			downloadTipCallback();
			return;
		}
		try {
			// The expected length is the largest of three estimates: a header value of -1, a
			// Content-Length of 4000 and 512 bytes available give 4000. Progress then runs from
			// the breakpoint to the breakpoint plus that length.
			long isLen = is.available();
			if(dataLen<=contentLen)//取大值
				dataLen = contentLen;
			if(dataLen<=isLen)//取大值
				dataLen  = isLen;
			setDataLength(breakpoint, breakpoint+dataLen);
			long getLen = 0; // get total length
			byte[] buff = new byte[DATA_BUFFER_LEN];
			createFile();
			while (true) {
				// read from inputStream, return value is read length, -1 at the end of the stream.
				int buffLen = is.read(buff);
				if (buffLen == -1) {
					// If the stream ends short of the estimate or past it, the total is corrected
					// to the bytes actually read, so the last progress report shows done equal to
					// total.
					if(dataLen != getLen){
						dataLen = getLen;
						setDataLength(breakpoint+getLen, breakpoint+dataLen);
					}
					break;
				}
				if (canceled || paused || isTimeOut) {
					throw new InterruptedException();
				}
				if (buffLen > 0) {
					// A missing SD card stops the download as an interruption; with no flag set,
					// runTask reports it through setError.
					if(!LogicFace.sdCardIsExist)
						throw new InterruptedException();
					// Only the bytes read this round are copied out, because buff may hold old
					// data beyond buffLen.
					byte[] tempBuff = new byte[buffLen];
					System.arraycopy(buff, 0, tempBuff, 0, buffLen);
					int len = FileHelper.writeFile(file, tempBuff);
					// FileHelper.writeFile returning -1 is treated as a failed write and
					// interrupts the task.
					if(len == -1){
						throw new InterruptedException();
					}else{
						getLen += len;
						setDataLength(breakpoint+getLen, breakpoint+dataLen);
					}
					if(canceled || paused || isTimeOut)
						throw new InterruptedException();
				}
			}
		} catch (IOException e) {
			// IO failures are rethrown without a message, while the SD-card exceptions become
			// InterruptedException carrying their message.
			throw new IOException();
		}catch (SDUnavailableException e) { //SD is unavailable.
			throw new InterruptedException(e.getMessage());
		}catch(SDNotEnouchSpaceException e){//SD not enough.
			throw new InterruptedException(e.getMessage());
		}
		// A final check, so that a stop arriving after the last read still counts as an
		// interruption rather than a success.
		if (paused || canceled || isTimeOut) {
			throw new InterruptedException();
		}
		isDownloadSuccess = true;
	}
	
	/** Clear network connection.**/
	private void clearNet(){
		// Synchronized because the timeout path and runTask's finally block may both call this;
		// the stream and file fields are nulled so a second call skips them.
		synchronized (sdSyn) {
			/** clear caches. **/
			try {
				if(is!=null){
					is.close();
				}
				if(conn!=null){
					conn.disconnect();
				}
				if(file!=null){
					file.close();
				}
			} catch (Exception e) {
			}finally{
				file = null;
				is = null;
			}
		}
	}

	/**
	 * Connection failed, using callback function to respond.
	 */
	private void setConnError(int responseCode, String exception) {
		// The exception text is not passed on; the listener gets product_req_id as a decimal
		// string, so 12 becomes "12".
		if (statusListener != null) {
			statusListener.onConnError(responseCode, new StringBuilder(String.valueOf(product_req_id)).toString());
		}
	}

	private void setTimeOut(int responseCode, String exception) {
		if (statusListener != null) {
			statusListener.onTimeOut(responseCode,new StringBuilder(String.valueOf(product_req_id)).toString());
		}
	}

	private void setError(int responseCode, String exception) {
		if (downloadItem != null) {
			downloadItem.onError(responseCode, exception);
		}
	}
	
	/**Cancel download.**/
	private void canceledCallback(){
		if (downloadItem != null) {
			downloadItem.canceledCallback();
		}
	}
	/** Paused download. **/
	private void pausedCallback(){
		if (downloadItem != null) {
			downloadItem.pausedCallback();
		}
	}
	
	private void downloadTipCallback(){
		if (downloadItem != null) {
			downloadItem.downloadTipCallback();
		}
	}
	
	private void startDownloadCallback(){
		if (downloadItem != null) {
			downloadItem.startDownloadCallback();
		}
	}
	
	private void successDownloadCallback(){
		if(downloadItem != null){
			downloadItem.successDownloadCallback();
		}
	}
	
	/**
	 * Set download info for ProgressBar show.
	 **/
	public void setDataLength(long getLength, long totalLength) {
		// Both values are absolute byte positions that include the breakpoint.
		if (downloadItem != null) {
			downloadItem.onProgressChanged(getLength, totalLength);
		}
	}

	public void setPostFragment(int start, int end) {
		this.upload_start = start;
		this.upload_end = end;
	}

	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public void setImageType(boolean isShelf) {
		this.isShelfPic = isShelf;
	}

	public void setBook_id(String id) {
		book_id = id;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/* Set cancel label.**/
	public void onCancelTask() {
		canceled = true;
	}
	
	public String getHttpUrl() {
		return httpUrl;
	}

	public void setTimer(Timer timer) {
		// A null timer is ignored, which keeps any timer set earlier.
		if (timer != null) {
			this.timer = timer;
		}
	}

	/**
	 * Types 1 and 2 are both handled as a timeout, and other values do nothing. Download items get
	 * onTimeOut and JSON or bitmap tasks get the listener's onTimeOut; then the flag is set and
	 * the connection torn down.
	 */
	public void onTaskResponse(int msg_type) {
		switch (msg_type) {
		case 1:
		case 2:
			if (connectType == CONNECT_TYPE_JSON) {
				setTimeOut(responseCode, "TIMEOUT");
			} else if (connectType == CONNECT_TYPE_BITMAP) {
				setTimeOut(responseCode, "TIMEOUT");
			}else if(connectType == CONNECT_TYPE_DOWNLOAD){
				if(downloadItem != null)
					downloadItem.onTimeOut();
			}
			isTimeOut = true;
			clearNet();
			break;
		}
	}

	public void setTimeoutTask(TimerTask timeoutTask) {
		timerTask = timeoutTask;
	}

	/**
	 * Schedules timerTask once, after timeout milliseconds. A java.util.TimerTask cannot be
	 * scheduled twice, so each run needs a fresh one from setTimeoutTask.
	 */
	public void startTimeoutTimer() {
		if (timer != null) {
			timer.schedule(timerTask, timeout);
		}
	}

	/**
	 * Cancels the pending timeout task; runTask never calls this, so the caller must.
	 */
	public void stopTimeoutTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	/**
	 * create temporary file.
	 */
	private void createFile(){
		// Failures to open the file are wrapped in RuntimeException, which runTask's Exception
		// branch reports through setError.
		File tempFile = FileHelper.createDownloadFile(downloadItem.savePath);
		try{
			file = new RandomAccessFile(tempFile, "rw");
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Observer callback from HttpObservable.noyifyHttp, where the int code picks the reaction:
	 * codes 1 to 4 all cancel, code 1 also sends message 529, and code 4 also clears the reading
	 * flags and marks the download item. The task then unregisters itself and drops its handler,
	 * so results read after this find no handler.
	 */
	public void update(Observable arg0, Object data) {
		int key = (Integer) data;
		switch (key) {
		case 1:
			cancelConnect();
			handler.sendEmptyMessage(529);
			break;
		case 2:
			cancelConnect();
			break;
		case 3:
			cancelConnect();
			break;
		case 4:
			cancelConnect();
			LogicFace.isTryingBook = false;
			LogicFace.isReadingBook = false;
			downloadItem.cancled = true;
			break;
		}
		arg0.deleteObserver(this);
		handler = null;
	}
}
