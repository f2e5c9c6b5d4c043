/*
 * Stores the bookshelf as rows of table_mybook in the shared database held in LogicFace.db,
 * mapping each MyBookNode field to the column named by one of the constants. Each read and write
 * method first creates that helper from the current activity if none exists, then does its work
 * inside one static lock. getAllBooks compares a stored check value with the DES-encrypted device
 * id and returns nothing on a mismatch; otherwise it rebuilds the nodes, normalizes their status
 * and recomputes download progress from the file on disk. addToDB inserts rows, while updateToDB
 * and removeBookFromDB match rows by bookId.
 */
package com.milelio.syb.logic.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.service.database.DBHelper;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架DB操作类
 */
public class BookShelfDBHelper
{
	
	public static final String BOOK_ID="bookId";// 书籍id
	public static final String MEDIA_TYPE="media_type"; //书籍格式
    public static final String FREE="free";// 是否收费
    public static final String CAT_ID="catId";// 分类
    public static final String BOOK_NAME = "bookName";// 书名
    public static final String AUTHOR_NAME = "authorName";// 作者
    public static final String BOOKCOVER_PATH = "coverPath";// 封面路径
    public static final String INSTALL_PATH = "installPath";// 安装后地址
    public static final String CURRENTPAGESTART = "currentPageStart";// 当前页起始位置
    public static final String PAGELEN = "pageLen";// 总页数
    public static final String ISNEWBOOK = "isNewBook";// 是否最新
    public static final String READCOMPLETE = "readComplete";// 是否已读
    public static final String ENCODETYPE = "encodeType";// 编码方式
    public static final String DOWNLOAD_URL="downloadUrl";//下载地址  
    public static final String BOOK_SIZE="bookSize";//文件大小
    public static final String SAVE_PATH="savePath";//保存路径
    public static final String GETBOOK_SIZE="getBookSize";//已下载的文件大小
    public static final String STATUS="status";//当前状态
    public static final String TIME_STATUS="timeStatus";//状态修改时间
	
	/**
	 * This lock is static, so every instance of the class shares it; the lazy creation of
	 * LogicFace.db in each method runs before the lock is taken.
	 */
	private static Object synObj=new Object();
	/**
	 * 初始化DB
	 */
    public void initBookShelfDBHelper()
    {
    	// Creates the shared helper only when none exists; the other methods repeat the same
    	// check, so calling this first is not required.
    	if(LogicFace.db==null)
    	{
    		LogicFace.db=new DBHelper(LogicFace.currentActivity);
    	}
    }
    
	public void closeDB()
	{
		// Closes the shared helper but leaves LogicFace.db set, so the null checks elsewhere still
		// see a helper afterwards.
		if(LogicFace.db!=null)
		{
			LogicFace.db.closeDatabase();
		}
	}
	
	
	/**
	 * 获得所有书籍信息
	 */
	public List<MyBookNode> getAllBooks()
	{
		if(LogicFace.db==null)
    	{
    		LogicFace.db=new DBHelper(LogicFace.currentActivity);
    	}
		synchronized (synObj)
		{
			List<MyBookNode> mList=new ArrayList<MyBookNode>();
			//验证是不是同一设备
			Cursor cc = LogicFace.db.query("table_check", null, null,
					null, null);
			// If the check query returns no cursor, table_mybook is never queried and the list
			// comes back empty. With no check row, the cursor is closed and loading goes on.
			if (cc != null) {

				if (cc.getCount() > 0) {
					cc.moveToFirst();
					String nn = cc.getString(cc.getColumnIndex("checkid"));

					 boolean isRe;
					try {
						// The stored checkid must equal the device id encrypted with DES under the
						// key from MyEncode.a1(). On a mismatch the empty list is returned, and
						// finally still closes the cursor; if encryption throws, the error is only
						// printed and loading continues.
						isRe = nn.equals(DES.encryptDES(
								LogicFace.deviceId, MyEncode. a1()));
						if (!isRe)
						 	return mList;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally
					{
						if (cc != null)
							cc.close();
					}
				} else {
					cc.close();
				}
				// The last argument asks for the rows by timeStatus, highest first.
				Cursor c = LogicFace.db.query("table_mybook", null, null, null, "timeStatus desc");
				
				if(c!=null)
				{
					MyBookNode bookNode;
					if (c.getCount() > 0) {
						c.moveToFirst();
						do{
							bookNode = new MyBookNode();
							bookNode.bookId = c.getString(c.getColumnIndex(BookShelfDBHelper.BOOK_ID));
		                    bookNode.free = c.getInt(c.getColumnIndex(BookShelfDBHelper.FREE));
		                    bookNode.mediaType = c.getString(c.getColumnIndex(BookShelfDBHelper.MEDIA_TYPE));
		                    bookNode.catid = c.getString(c.getColumnIndex(BookShelfDBHelper.CAT_ID));
		                    bookNode.bookName = c.getString(c.getColumnIndex(BookShelfDBHelper.BOOK_NAME));
		                    bookNode.authorName = c.getString(c.getColumnIndex(BookShelfDBHelper.AUTHOR_NAME));;
		                    bookNode.coverPath = c.getString(c.getColumnIndex(BookShelfDBHelper.BOOKCOVER_PATH));
		                    bookNode.installPath = c.getString(c.getColumnIndex(BookShelfDBHelper.INSTALL_PATH));
		                    bookNode.currentPageStart = c.getInt(c.getColumnIndex(BookShelfDBHelper.CURRENTPAGESTART));
		                    bookNode.pageLen = c.getInt(c.getColumnIndex(BookShelfDBHelper.PAGELEN));
		                    bookNode.isNewBook = c.getInt(c.getColumnIndex(BookShelfDBHelper.ISNEWBOOK));
		                    bookNode.readComplete = c.getInt(c.getColumnIndex(BookShelfDBHelper.READCOMPLETE));
		                    bookNode.encodeType = c.getString(c.getColumnIndex(BookShelfDBHelper.ENCODETYPE));
		                    bookNode.url=c.getString(c.getColumnIndex(BookShelfDBHelper.DOWNLOAD_URL));
		                    bookNode.fileSize=c.getLong(c.getColumnIndex(BookShelfDBHelper.BOOK_SIZE));
		                    bookNode.savePath=c.getString(c.getColumnIndex(BookShelfDBHelper.SAVE_PATH));
		                    bookNode.getfileSize=c.getLong(c.getColumnIndex(BookShelfDBHelper.GETBOOK_SIZE));
		                    bookNode.status=c.getInt(c.getColumnIndex(BookShelfDBHelper.STATUS));
		                    bookNode.timeStatus=c.getLong(c.getColumnIndex(BookShelfDBHelper.TIME_STATUS));
		                    //默认状态转化
		                    if(bookNode.status!=9){
		                    	if(bookNode.status<=3)
			                    	bookNode.status=2;
			                    else if(bookNode.status>3 && bookNode.status<=7)
			                    	bookNode.status=6;
			                    else if(bookNode.status>7 && bookNode.status<18)
			                    	bookNode.status=17;
		                    }
		                    
		                    // The size read from the file at savePath replaces the stored
		                    // getBookSize, so progress reflects what is on disk.
		                    bookNode.getfileSize=FileHelper.getLocalFileSize(bookNode.savePath);
		                    // Adding 1 to the total keeps the division defined when fileSize is 0.
		                    // For 500 bytes of 999 this gives 100*500/1000 = 50, and a finished
		                    // 1000-byte file gives 99, which the next step caps at 90.
		                    int downloadPercent=(int)(100*bookNode.getfileSize/(bookNode.fileSize+1));
		                    if(downloadPercent > 90){
		                    	downloadPercent = 90;
		                    }
		                    bookNode.downloadPercent = downloadPercent; 
		                    
		                    if(bookNode.bookId.equals("0")){
		                    	bookNode.isDefaultBook = true;
		                    }
							mList.add(bookNode);
						}while(c.moveToNext());
					}
					c.close();
				}
			}
			
			return mList;
		}
	}
	
	/**
	 * 从DB删除书籍
	 * @param bookId 
	 */
	public void removeBookFromDB(String bookId)
	{
		// A null id is ignored without touching the database or creating the helper.
		if(bookId!=null)
		{
			if(LogicFace.db==null)
	    	{
	    		LogicFace.db=new DBHelper(LogicFace.currentActivity);
	    	}
			synchronized (synObj)
			{
					// Deletes the rows whose bookId equals the argument.
					LogicFace.db.delete("table_mybook", new String[]{BOOK_ID},new String[]{bookId});
			}
		}
	}
	
	/**
	 * 删除所有书籍
	 */
	public void removeAllBooksFromDB()
	{
		if(LogicFace.db==null)
    	{
    		LogicFace.db=new DBHelper(LogicFace.currentActivity);
    	}
		synchronized (synObj)
		{
			// Null column and value arrays give no condition, so all of table_mybook is cleared;
			// the database is then closed outside the lock.
			LogicFace.db.delete("table_mybook", null,null);
		}
		closeDB();
	}
	
	/**
	 * 向DB添加书籍
	 * @param bookNode
	 */
	public void addToDB(MyBookNode bookNode)
	{
		if(bookNode!=null)
		{
			if(LogicFace.db==null)
	    	{
	    		LogicFace.db=new DBHelper(LogicFace.currentActivity);
	    	}
			synchronized (synObj)
			{
				// Writes every column, including status and timeStatus exactly as held in the
				// node, without the status mapping that getAllBooks applies when reading. A null
				// node is ignored.
				ContentValues cV=new ContentValues();
	            cV.put(BookShelfDBHelper.BOOK_ID, bookNode.bookId);
	            cV.put(BookShelfDBHelper.MEDIA_TYPE, bookNode.mediaType);  
	            cV.put(BookShelfDBHelper.FREE, bookNode.free);
	            cV.put(BookShelfDBHelper.CAT_ID, bookNode.catid);
	            cV.put(BookShelfDBHelper.BOOK_NAME, bookNode.bookName);
	            cV.put(BookShelfDBHelper.AUTHOR_NAME, bookNode.authorName);
	            cV.put(BookShelfDBHelper.BOOKCOVER_PATH, bookNode.coverPath);
	            cV.put(BookShelfDBHelper.INSTALL_PATH, bookNode.installPath);
	            cV.put(BookShelfDBHelper.CURRENTPAGESTART, bookNode.currentPageStart);
	            cV.put(BookShelfDBHelper.PAGELEN, bookNode.pageLen);
	            cV.put(BookShelfDBHelper.ISNEWBOOK, bookNode.isNewBook);
	            cV.put(BookShelfDBHelper.READCOMPLETE, bookNode.readComplete);
	            cV.put(BookShelfDBHelper.ENCODETYPE, bookNode.encodeType);
	            cV.put(BookShelfDBHelper.DOWNLOAD_URL, bookNode.url);
	            cV.put(BookShelfDBHelper.BOOK_SIZE, bookNode.fileSize);
	            cV.put(BookShelfDBHelper.SAVE_PATH, bookNode.savePath);
	            cV.put(BookShelfDBHelper.GETBOOK_SIZE, bookNode.getfileSize);
	            cV.put(BookShelfDBHelper.STATUS, bookNode.status);
	            cV.put(BookShelfDBHelper.TIME_STATUS, bookNode.timeStatus);
		            
	            // Adds a new row; nothing here checks whether a row with the same bookId already
	            // exists.
	            LogicFace.db.insert("table_mybook", cV);
			}
		}
	}
	
	/**
	 * 修改DB
	 * @param bookNode
	 */
	public void updateToDB(MyBookNode bookNode)
	{
		if(bookNode!=null)
		{
			if(LogicFace.db==null)
	    	{
	    		LogicFace.db=new DBHelper(LogicFace.currentActivity);
	    	}
			synchronized (synObj)
			{
				// Rewrites every column from the node, bookId included with its own value, so any
				// stale value in the node replaces what is stored.
				ContentValues cV=new ContentValues();
	            cV.put(BookShelfDBHelper.BOOK_ID, bookNode.bookId);
	            cV.put(BookShelfDBHelper.FREE, bookNode.free);
	            cV.put(BookShelfDBHelper.CAT_ID, bookNode.catid);
	            cV.put(BookShelfDBHelper.BOOK_NAME, bookNode.bookName);
	            cV.put(BookShelfDBHelper.AUTHOR_NAME, bookNode.authorName);
	            cV.put(BookShelfDBHelper.BOOKCOVER_PATH, bookNode.coverPath);
	            cV.put(BookShelfDBHelper.INSTALL_PATH, bookNode.installPath);
	            cV.put(BookShelfDBHelper.CURRENTPAGESTART, bookNode.currentPageStart);
	            cV.put(BookShelfDBHelper.PAGELEN, bookNode.pageLen);
	            cV.put(BookShelfDBHelper.ISNEWBOOK, bookNode.isNewBook);
	            cV.put(BookShelfDBHelper.READCOMPLETE, bookNode.readComplete);
	            cV.put(BookShelfDBHelper.ENCODETYPE, bookNode.encodeType);
	            cV.put(BookShelfDBHelper.MEDIA_TYPE, bookNode.mediaType);
	            cV.put(BookShelfDBHelper.DOWNLOAD_URL, bookNode.url);
	            cV.put(BookShelfDBHelper.BOOK_SIZE, bookNode.fileSize);
	            cV.put(BookShelfDBHelper.SAVE_PATH, bookNode.savePath);
	            cV.put(BookShelfDBHelper.GETBOOK_SIZE, bookNode.getfileSize);
	            cV.put(BookShelfDBHelper.STATUS, bookNode.status);
	            cV.put(BookShelfDBHelper.TIME_STATUS, bookNode.timeStatus);
		            
	            // Only rows whose bookId matches the node's are changed; if none matches, no row
	            // is added.
	            LogicFace.db.update("table_mybook", cV,new String[]{BOOK_ID},new String[]{bookNode.bookId});
			}
		}
	}
}
