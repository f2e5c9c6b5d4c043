/*
 * Opens an installed or trial EPUB book, saves a cover file if none exists, and refreshes the
 * shelf entry for offline books. It then builds a Navigate from the table of contents, parses the
 * stylesheet and hands the file path to Navigate for loading. getEpubString sets the book and nav
 * fields that logTableOfContents depends on, so logTableOfContents only works during that call.
 * getEpubString clears both fields after loading returns.
 */
package com.milelio.syb.logic.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.Navigate;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.css.MyCssConstants;
import com.milelio.syb.logic.model.epub.EpubBook;
import com.milelio.syb.logic.model.epub.TOCReference;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.util.EpubUtil;
import com.milelio.syb.util.Util;

import java.io.File;
import java.util.List;

/**
 * 类说明：Epub 解析 
 */
public class EpubParser
{
    /** 书籍资源定位对象 */
    private Navigate nav;

    private EpubBook book;

    /**
     * 说明：获得epub 内容缓存
     * 
     * @param bookNode
     *            void
     * @param filePath
     * @throws Error 
     */
    @SuppressWarnings("resource")
    public void getEpubString(MyBookNode bookNode, String filePath) throws Exception,Error
    {

        // The folder is SD_PATH, then the install folder for type 0 or the trial folder for any
        // other type, then the book ID and a slash.
        String path = FusionCode.SD_PATH;
        if (bookNode.type == 0)
        {
            path += FusionCode.INSTALL_PATH + (bookNode.bookId) + "/";
        }
        else
        {
            path += FusionCode.INSTALL_PATH_TRY + (bookNode.bookId) + "/";
        }
        boolean isOffBook = false;
        // A negative book ID marks an offline book. A non-numeric ID makes parseLong throw
        // NumberFormatException, which reaches the caller.
        if (Long.parseLong(bookNode.bookId) < 0)
        {
            isOffBook = true;
        }
        book = EpubUtil.open(path, isOffBook);

        String coverPath = LogicFace.getInstance().getCoverPathById(bookNode.bookId);
        // The cover is extracted only when no cover file exists yet at the path that LogicFace
        // gives for this book.
        if (!FileHelper.isFileExist(new File(coverPath)))
        {
            File file = new File(book.getCoverPath());
            Bitmap bmp = BitmapFactory.decodeFile(book.getCoverPath());
            if (bmp != null)
            {
            	
                // The division is integer, so a 21,504-byte cover gives 21 and is scaled to a
                // height of 120, while a 21,503-byte cover gives 20 and is copied unchanged.
                if (file.length() / 1024 > 20)
                {
                    FileHelper.writeFile(Util.bitmapToBytes(Util.scaleBitmapByH(bmp, 120.0F), false, false), coverPath);
                    bmp.recycle();
                }
                else
                {
                    FileHelper.CopyFile(book.getCoverPath(), coverPath);
                }
            }
        }
        // For offline books, the EPUB title and author replace the shelf values only when they are
        // present. The cover path is recorded and the node is saved.
        if (isOffBook)
        {
        	MyBookNode tempBook = BookShelfManager.getInstance().getMyBookNode(bookNode.bookId);
            String bookName;
            String authorName;
            bookName = (book.getTitle() != null) ? book.getTitle() : tempBook.bookName;
            authorName = (book.getAuthor()!= null) ? book.getAuthor() : tempBook.authorName;
            tempBook.bookName=bookName;
            tempBook.authorName=authorName;
            tempBook.coverPath = coverPath;
            BookShelfLogic.getInstance().updateBookNode(tempBook);
        }
        // Message 308 goes to the UI through the node's handler before the table of contents is
        // read.
        bookNode.sendMsgToUI(308);

        nav = new Navigate();

        // This must come after nav is created, since each entry is added to nav.
        this.logTableOfContents(book.getTocReferences(), 0);
        String cssPath = book.getCSSPath();
        if (cssPath != null)
        {
            String cssStr;
            if (isOffBook)
            {
                cssStr = FileHelper.readFile(cssPath);
            }
            else
            {
                cssStr = FileHelper.readFile(cssPath);
            }
            // The parsed rules go to the shared MyCssConstants instance before the book is loaded.
            MyCssConstants.getInstance().parseCssString(cssStr);

        }
        nav.simpleLoad(bookNode.bookId, bookNode.type, filePath, isOffBook);
        nav = null;
        book = null;


    }

    // 列出目录列表
    public void logTableOfContents(List<TOCReference> tocReferences, int depth)
    {
        // A null list ends this branch of the recursion, so entries without children need no
        // special case.
        if (tocReferences == null)
        {
            return;
        }
        
        for (TOCReference tocReference : tocReferences)
        {
            StringBuilder tocString = new StringBuilder();
            //跳过guide指向的封面页
            if (!tocReference.getUrl().equals(book.guide_Path))
            {
                // Each kept entry adds the root plus its relative URL, then its title, free flag,
                // type and chapter ID to nav, in the same order for every entry.
                tocString.append(book.getRoot() + tocReference.getUrl());
                nav.initUrl(tocString.toString());
                nav.initChapter(tocReference.getTitle());
                nav.initFreeFlags(tocReference.getFreeFlag());
                nav.initTypes(tocReference.getType());
                nav.initChapterIds(tocReference.getChapterid());


            }
            // Children are visited right after their parent, giving a depth-first listing in
            // document order.
            logTableOfContents(tocReference.getChildren(), depth + 1);
           
        }
    }

}
