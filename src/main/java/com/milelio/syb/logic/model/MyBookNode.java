/*
 * Tracks one shelf book through download, install and parse, and acts as the HTTP listener for its
 * ConnectionTask. The connection callbacks and the install and parse callbacks set status through
 * methods that lock syncStateCtrl. Most of them save the node with BookShelfLogic.updateBookNode,
 * and they report to the UI by sending a message code with this node as the object to msgHandler.
 * cancelTask sets cancled; after that, every callback except canceledCallback does nothing, and so
 * does sendMsgToUI. isTimeoutMsgSend makes the timeout, error, start and progress callbacks silent
 * after the first timeout or error.
 */
package com.milelio.syb.logic.model;

import android.os.Handler;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.download.TryBookLogic;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.http.ConnectionTask;
import com.milelio.syb.service.http.IHttpListener;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.util.Util;

import java.util.Vector;

/**
 * 类说明：书架 图书链表节点
 */
public class MyBookNode implements IHttpListener
{

    /**
     * 百分比100
     */
    public static final int FULL_PERCENT_VALUE = 100;

    /**
     * 百分比0
     */
    public static final int ZERO_PERCENT_VALUE = 0;

    /**
     * 下载中
     */
    public static final int STATUS_DOWNLOADING = 1;

    /**
     * 下载失败
     */
    public static final int STATUS_DOWNLOAD_FAILED = 2;

    /**
     * 下载完成
     */
    public static final int STATUS_DOWNLOAD_FINISH = 3;

    /**
     * 未知
     */
    public static final int STATUS_UNKNOWN = 4;

    /**
     * 安装中
     */
    public static final int STATUS_INSTALLING = 5;
    
    /**
     * 安装失败
     */
    public static final int STATUS_INSTALL_FAIL = 6;
    
    /**
     * 安装成功
     */
    public static final int STATUS_INSTALL_SUCCESS = 7;
    
    /**
     * 暂停ing
     */
    public static final int STATUS_PAUSEING = 8;
    
    /**
     * 暂停
     */
    public static final int STATUS_PAUSE = 9;
    /**
     * 等待中
     */
    public static final int STATUS_DOWNLOAD_WAITING = 0;

    /**
     * 解析中
     */
    public static final int STATUS_PARSING = 16;
    
    /**
     * 解析失败
     */
    public static final int STATUS_PARSE_FAILED = 17;
    
    /**
     * 解析成功
     * */
    public static final int STATUS_PARSE_SUCCESS = 18;
    
    /**
     * 下载
     */
    public static final int DOWNLOAD_TYPE = 1;
    
    /**
     * 上传
     */
    public static final int UPLOAD_TYPE = 2;
    
    /**
     * 正常
     */
    public static final int NORMAL_TYPE = 3;

    /**
     * 日志
     */
    public static final String TAG = ">>>>> DownLoadItem <<<<<";
    
    /**
     * 进度刷新计数
     */
    private int refreshCount = 0;
    
    /**
     * 类型 0 已安装书籍 其他 试读书籍
     */
    public int type = 0;

    /**
     * 栏目ID
     */
    public String catid = "";

    /**
     * 图书ID
     */
    public String bookId;

    /**
     * 图书名称
     */
    public String bookName = "";

    /**
     * 安装路径
     */
    public String installPath = "";

    /**
     * 文件名称
     */
    public String fileName = "";
    
    /**
     * 作者名称
     */
    public String authorName = "";

    /**
     * 当前页起始位置
     */
    public int currentPageStart;

    /**
     * 封面路径
     */
    public String coverPath = "";

    /**
     * 百分比
     */
    public int downloadPercent;
    
    /**
     * 安装百分比
     */
    public int installPercent;

    /**
     * 地址
     */
    public String url;
    
    /**
     * 编码格式
     */
    public String encodeType = "UTF-8";

    /**
     * 页数
     */
    public int pageLen = 1;
    
    /**
     *  是否为新书
     */
     public int isNewBook = 1;

    /**
     * mediaType
     */
    public String mediaType = "0";

    /**
     * 正文完成 0未完成  1 完成
     */
    public int readComplete = 0;

    /** 
     * 状态 
     */ 
    public int status;

    /**
     * 文件大小
     */
    public long fileSize;
    
    /**
     * 文件时间
     */
    public long timeStatus;
    
    /**
     * 更新时间
     */
    public long update_time;
    
    /**
     * get文件大小
     */
    public long getfileSize;

    /**
     * 保存路径
     */
    public String savePath = "";

    /**
     *  错误信息
     */
    public String errMsg;
    
    /**
     * 任务类型
     */
    public int taskType;

    /**
     * 状态线程控制
     */
    public Object syncStateCtrl = new Object();

    /**
     * 消息
     */
    public Handler msgHandler;

    /**
     * 连接器
     */
    public ConnectionTask connectionTask;

    /**
     * 是否超时消息发送
     */
    public boolean isTimeoutMsgSend = false;

    /**
     * 我的图书链表进行取消标示
     */
    public boolean cancled = false;

    /**
     * 上传的key
     */
    public String transaction_id;
    
    /**
     * 上传状态 0:不需要上传 1:可以上传 2:上传完成 
     */
    public int upload_status;
    
    /**
     *  needInitUpload 初始化进行时为false，初始化成功为true
     */
    public boolean needInitUpload=true;
    
    /**
     *  needUpload 阅读过程中为true ，选择不上传just设置为false
     */
    public boolean needUpload =true;

    /**
     * 字符串格式片段
     */
    public String fragments_str; // 分块
    
    /**
     * 分块
     */
    public Vector<UploadFragment> fragments = new Vector<UploadFragment>();
    
    /**
     * 上传发送的是哪个用户
     */
    public String user_id ="00000000";
    
    /**
     * 图书封面
     */
    public String book_cover;
    
    public String md5;
    
    /**
     * 免费flag
     */
    public int free;
    
    /**
     * 是否打开默认的图书
     */
    public boolean isDefaultBook = false;
    
    /**
     * Marks the node cancelled first, so the flag-checking callbacks stop at once. It then aborts
     * the connection only when one exists and the status counts as downloading; otherwise it runs
     * canceledCallback directly.
     */
    public void cancelTask(){
    	
    	cancled = true;
    	
    	// isDownloading also counts waiting, paused, pausing, finished, installing, install
    	// success and parsing. So for a paused task that has a connection, cancelConnect is called
    	// and canceledCallback is not called here.
    	boolean isDown = this.isDownloading();
    	
    	if(connectionTask != null && isDown){
    		
    		connectionTask.cancelConnect();
    	}else{
    		
    		canceledCallback();
    	}

    }
    
    /**
     * Handles a timeout only once. It warns through netHandler when no network is available,
     * deletes the partial file at savePath, resets progress to zero, marks the download failed,
     * saves the node and sends message 520.
     */
    public void onTimeOut()
    {
        if (!cancled)
        {
            if (!isTimeoutMsgSend)
            {
                if (!Util.isNetworkAvailable(LogicFace.currentActivity))
                {
                    LogicFace.getInstance().netHandler.sendEmptyMessage(0);
                }
                // The flag is set before the cleanup. Nothing in this class sets it back to false,
                // so the start, progress, timeout and error callbacks stay silent for the rest of
                // this node's life.
                isTimeoutMsgSend = true;
                FileHelper.deleteDownloadFile(savePath);
                downloadPercent = ZERO_PERCENT_VALUE;
                getfileSize = 0;
                setStatus(STATUS_DOWNLOAD_FAILED);
                BookShelfLogic.getInstance().updateBookNode(this);
                sendMsgToUI(520);
            }
        }
    }
    /**
     * Does the same cleanup as onTimeOut but reports message 309. errMsg is updated on every call
     * that is not cancelled, even when a failure was already reported.
     */
    @Override
    public void onError(int errCode,String s)
    {
        if (!cancled)
        {
            // A 404 is stored as the fixed text SC_NOT_FOUND instead of the text passed in.
            if(errCode==404)
                errMsg = "SC_NOT_FOUND";
            else
                errMsg = s;
            if (!isTimeoutMsgSend)
            {
                if (!Util.isNetworkAvailable(LogicFace.currentActivity))
                {
                    LogicFace.getInstance().netHandler.sendEmptyMessage(0);
                }
                isTimeoutMsgSend = true;
                FileHelper.deleteDownloadFile(savePath);
                downloadPercent = ZERO_PERCENT_VALUE;
                getfileSize = 0;
                setStatus(STATUS_DOWNLOAD_FAILED);
                BookShelfLogic.getInstance().updateBookNode(this);
                sendMsgToUI(309);
            }
        }
    }
    /**
     * Sets the status to downloading and sends message 310, unless the task is cancelled or a
     * timeout or error was already reported.
     */
    @Override
    public void startDownloadCallback()
    {
        if (!cancled)
        {
            if (!isTimeoutMsgSend)
            {

            setStatus(STATUS_DOWNLOADING);
            sendMsgToUI(310);

            }
        }
    }

    /**
     * Turns byte counts into a download percentage capped at 90 and keeps fileSize equal to the
     * reported total length.
     */
    @Override
    public void onProgressChanged(long getLength, long length)
    {
        if (!cancled)
        {
            
            if (!isTimeoutMsgSend)
            {
                int newPercentValue;
                // Once the received count reaches the total, the percentage goes straight to 90.
                if (getLength >= length)
                {
                    newPercentValue = 90;
                }
                else
                {
                    
                    // The multiplication is done in long, and the added 1 keeps the result below
                    // 100. For example, 500 of 1000 bytes gives 100*500/1001 = 49.
                    newPercentValue = (int) (FULL_PERCENT_VALUE * getLength / (1 + length));  
                    
                }
                getfileSize = getLength;
                
                // When every byte has arrived, getfileSize takes fileSize as it was before this
                // call updates it below.
                if(getfileSize == length){
                    getfileSize = fileSize;
                }else{
                    getfileSize = getLength;
                }
                
                
                // The node is saved only when the reported total changes, not on every progress
                // call.
                if (fileSize != length)
                {
                    fileSize = length;
                    BookShelfLogic.getInstance().updateBookNode(this);
                }
                
                // downloadPercent only rises. A lower value, for example from a restarted
                // transfer, changes nothing and sends no message.
                if (downloadPercent < newPercentValue)
                {
                    downloadPercent = newPercentValue;
                     
                    if(downloadPercent >= 90){
                        downloadPercent = 90;
                    }
                        
                    setStatus(STATUS_DOWNLOADING);
                    
                    if(LogicFace.getInstance().needShowProgress){
                    	
                    	   // bookId must parse as an int here, or NumberFormatException is thrown.
                    	   // Its sign chooses which shelf view may be refreshed.
                    	   int temp_id = Integer.parseInt(bookId);
                  	     refreshCount ++;
                  	     
                  	     // 每10次进度变化刷新一次当前书架页的进度条
                  	     if(refreshCount%10==0){
                  	    	 
                  	    	 // Message 311 goes out only when the shelf shows the matching list:
                  	    	 // show type 0 for positive IDs and show type 1 for negative, offline
                  	    	 // IDs. An ID of 0 never triggers a refresh.
                  	    	 if((HomeActivity.bookShelf.getShowType()==0) && temp_id > 0){
                  	    		 sendMsgToUI(311);
                  	    		 
                  	    	 }else if((HomeActivity.bookShelf.getShowType()==1) && temp_id < 0){
                  	    		 
                  	    		sendMsgToUI(311);
                  	    		 
                  	    	 }
                  	   	     
                  	     }
                    	
                    }
                    
                }
            }
         }
    }

    /**
     * 描述：暂停
     */
    public void pausedTask()
    {

        // Asks the connection to pause and records STATUS_PAUSEING, the in-between state;
        // pausedCallback is the method that sets STATUS_PAUSE. The node is saved and message 310
        // sent.
        if (!cancled)
        {
            if (connectionTask != null)
            {
                connectionTask.pausedConnect();
            }
            setStatus(STATUS_PAUSEING);
            BookShelfLogic.getInstance().updateBookNode(this);
            sendMsgToUI(310);
        }

    }

    /**
     * 描述：失败
     */
    public void failedTask(){
    	
	    // Aborts the connection but records STATUS_PAUSE, so isPaused returns true afterwards. No
	    // UI message is sent.
	    if (!cancled)
        {
            if (connectionTask != null)
            {
                connectionTask.cancelConnect();
            }
            setStatus(STATUS_PAUSE);
            BookShelfLogic.getInstance().updateBookNode(this);
        }
    }
    
    /**
     * 描述：检测状态是否为暂停
     * @return  boolean
     */
    public boolean isPaused()
    {
        // Both pausing and paused count as paused.
        synchronized (syncStateCtrl)
        {
            boolean isPauseflag = false;
            if (status == STATUS_PAUSE || status == STATUS_PAUSEING)
            {
                isPauseflag = true;
            }
            return isPauseflag;
        }
    }

    /**
     * 描述：设置状态
     * @param status  void
     */
    public void setStatus(int status)
    {
        // The status accessors all lock syncStateCtrl, so callers on different threads see the
        // latest value.
        synchronized (syncStateCtrl)
        {

            this.status = status;

        }

    }

    /**
     * Marks the download finished, saves the node and sends message 312. Unlike the start and
     * progress callbacks, it does not check isTimeoutMsgSend.
     */
    @Override
    public void successDownloadCallback()
    {
        if (!cancled)
        {
            setStatus(STATUS_DOWNLOAD_FINISH);
            BookShelfLogic.getInstance().updateBookNode(this);
            sendMsgToUI(312);
        }
    }  

    /**
     * 描述：发送消息到UI线程
     * @param msg  void
     */
    public void sendMsgToUI(int msg)
    {

        // A message is dropped when the task is cancelled, when the shelf manager has no book
        // list, or when no handler is attached. The node itself is the message object, so the
        // receiver can tell which book changed.
        if (!cancled)
        {
            if (BookShelfManager.getInstance().myBookNodes != null)
            {
                if (msgHandler != null)
                {
                    msgHandler.sendMessage(msgHandler.obtainMessage(msg, this));
                }
            }
        }

    }

    /**
     * 描述：判断当前状态是否为 等待
     * @return  boolean
     */
    public boolean isWaiting()
    {
        // Because an int field starts at 0, a new node counts as waiting until its status is set.
        synchronized (syncStateCtrl)
        {

            boolean isWaitingflag = false;
            if (status == STATUS_DOWNLOAD_WAITING)
            {
                isWaitingflag = true;
            }
            return isWaitingflag;
        }
    }

    /**
     * 描述：判断当前状态是否为 下载
     * @return  boolean
     */
    public boolean isDownloading()
    {
        synchronized (syncStateCtrl)
        {

            boolean isDownloadflag = false;
            // Only download failed, unknown, install failed, parse failed and parse succeeded
            // count as not downloading.
            if (status == STATUS_DOWNLOADING || status == STATUS_DOWNLOAD_WAITING || status == STATUS_DOWNLOAD_FINISH || status == STATUS_INSTALL_SUCCESS || status == STATUS_INSTALLING || status == STATUS_PARSING || status == STATUS_PAUSE ||status == STATUS_PAUSEING )
            {
                isDownloadflag = true;
            }
            return isDownloadflag;
        }
    }
    /**
     * 描述：判断当前状态是否为 下载
     * @return  boolean
     */
    public boolean isDownloading2()
    {
        synchronized (syncStateCtrl)
        {

            boolean isDownloadflag = false;
            // A narrower check than isDownloading: only downloading or waiting.
            if (status == STATUS_DOWNLOADING || status == STATUS_DOWNLOAD_WAITING)
            {
                isDownloadflag = true;
            }
            return isDownloadflag;
        }
    }
    
    /**
     * 描述：判断当前状态是否安装
     * @return  boolean
     */
    public boolean isInstalling()
    {
        synchronized (syncStateCtrl)
        {
            boolean isInstallingflag = false;
            if (status == STATUS_INSTALLING)
            {
                isInstallingflag = true;
            }
            return isInstallingflag;
        }
    }
    
    /**
     * 描述：开始安装
     *  void
     */
    public void startInstallCallBack()
    {
        if (!cancled)
        {
            setStatus(STATUS_INSTALLING);
            sendMsgToUI(310);
        }
    }
    /**
     * 描述：安装进度
     * @param percent  void
     */
    public void installingProgressCallBack(int percent)
    {
        // The percent is used as given, since the 100 branch assigns the same value.
        // installPercent only rises, but message 310 is sent on every call, even when nothing
        // changed.
        if (!cancled)
        {
            int newPercentValue;
            if (percent == 100)
            {
                newPercentValue = 100;
            }
            else
            {
                newPercentValue = percent;
            }
            if (this.installPercent < newPercentValue)
            {
                this.installPercent = newPercentValue;
                setStatus(STATUS_INSTALLING);
            }
             sendMsgToUI(310);

        }
    }
    
    /**
     * 描述：安装成功
     *  void 
     */
        public void installSucessCallBack()
        {
            // Sets install success and sends message 313. Unlike the failure path, it does not
            // save the node.
            if (!cancled)
            {
                setStatus(STATUS_INSTALL_SUCCESS);
                sendMsgToUI(313);
            }
        }
        
        
        /**
         * 描述：开始解析
         *  void
         */
        public void startParseCallBack()
        {
            // Sets parsing and sends message 310 without saving the node.
            if (!cancled)
            {
                setStatus(STATUS_PARSING);
                sendMsgToUI(310);
            }
        }
        
        /**
         * 描述：解析成功
         *  void 
         */
        public void parseSuccessCallBack()
        {
            // Sets parse success, saves the node and sends message 339.
            if (!cancled)
            {
                setStatus(STATUS_PARSE_SUCCESS);
                BookShelfLogic.getInstance().updateBookNode(this);
                sendMsgToUI(339);
            }
        }
        
        
        /**
         * 描述：解析失败
         *  void 
         */
        public void parseFailedCallBack()
        {
            if (!cancled)
            {
                setStatus(STATUS_PARSE_FAILED);
                // Only installed books (type 0) are saved on a parse failure; trial nodes change
                // in memory and still report message 340.
                if(type==0)
                    BookShelfLogic.getInstance().updateBookNode(this);
                sendMsgToUI(340);
            }
        }


        /**
         * 描述：安装失败
         *  void 
         */
        public void installFailCallBack()
        {
            // Sets install failure, saves the node and sends message 338.
            if (!cancled)
            {
                setStatus(STATUS_INSTALL_FAIL);
                BookShelfLogic.getInstance().updateBookNode(this);
                sendMsgToUI(338);
            }
        }
        


    /**
     * Records STATUS_PAUSE, which follows the STATUS_PAUSEING set by pausedTask, then saves the
     * node and sends message 310.
     */
    @Override
    public void pausedCallback()
    {

        if (!cancled)
        {
            setStatus(STATUS_PAUSE);
            BookShelfLogic.getInstance().updateBookNode(this);
            sendMsgToUI(310);
        }

    }
    
    /**
     * Also records a pause and saves the node, but reports message 522 instead of 310.
     */
    public void downloadTipCallback()
    {
        if (!cancled)
        {
            setStatus(STATUS_PAUSE);
            BookShelfLogic.getInstance().updateBookNode(this);
            sendMsgToUI(522);
        }
        
    }

    /**
     * Runs even after cancellation, because it does not check cancled. It calls
     * TryBookLogic.delTriedBook with this ID and closes the shared database when one is open.
     */
    @Override
    public void canceledCallback()
    {
        TryBookLogic.getInstance().delTriedBook(bookId);
        if (LogicFace.db != null)
        {
           
            LogicFace.db.closeDatabase();
            
        }

    }
    
    /**
     * 重置属性
     */
    public void reset(){
        // Prepares the node for an upload task. Status goes back to waiting, the upload key and
        // state are cleared, fragments are emptied, and update_time is read from the file at
        // installPath. cancled and isTimeoutMsgSend are left unchanged.
        this.status=STATUS_DOWNLOAD_WAITING;
        this.transaction_id="";
        this.upload_status=0;
        this.taskType=UPLOAD_TYPE;
        this.fragments.clear();
        this.fragments_str ="";
        this.update_time=Util.getFileTime(this.installPath);
    }
    
    @Override
    public String toString()
    {
        // Joins ID, name, status and both paths into one line for logging.
        StringBuilder str = new StringBuilder();
        str.append("bookId:" + this.bookId + " bookname:" + this.bookName+" status:"+status+"installPath :"+installPath+" savePath : "+savePath);
        return str.toString();
    }
    

    

}
