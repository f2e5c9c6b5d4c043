/*
 * Holds one book from an online list together with its cover. A decoded cover arrives through
 * picHandler as message 301. The handler recycles any previous cover, stores the new one in pic
 * and then forwards message 301 to updateHandler so the listening view can redraw.
 */
package com.milelio.syb.logic.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

/**
 * 类说明：在线详情列表图书链表节点
 */
public class BookListItemInfoNode implements Serializable
{
    /**
     * 版本号
     */
    private static final long serialVersionUID = 5535023524447620120L;

    /**
     *  图书ID
     */
    public String bid;

    /**
     * 图书名称
     */
    public String bookname;

    /**
     * 图书价格
     */
    public String price;

    /**
     * 作者名称
     */
    public String author;

    /**
     * 出版社名称
     */
    public String publish_name;

    /**
     * 栏目ID
     */
    public String catid;

    /**
     * 总数
     */
    public int total;

    /**
     * 下载量
     */
    public String download;

    /**
     * 简介
     */
    public String description;
    
    public String litpic; //图书封面
    
    /**
     * 图书封面
     */
    public Bitmap pic;

    /**
     * 图书封面更新Handler
     */
    public Handler updateHandler;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this node,
     * so nodes must be created on a thread that has a Looper, such as the main thread.
     */
    public Handler picHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                case 301:
                    // A 301 message without an object leaves the current cover in place and sends
                    // no update.
                    if (msg.obj != null)
                    {
                        // The old cover is recycled before it is replaced so its pixel memory is
                        // freed; the isRecycled check keeps it from being recycled twice.
                        if (pic != null && !pic.isRecycled())
                        {
                            pic.recycle();
                            pic = null;
                        }
                        pic = (Bitmap) msg.obj;

                        if (updateHandler != null)
                        {
                            // The forwarded message carries no object, so the receiver must read
                            // pic itself.
                            updateHandler.sendMessage(updateHandler.obtainMessage(301, null));
                        }
                    }
                    
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };
}
