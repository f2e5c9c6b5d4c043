/*
 * Singleton relay that lets other code drive the reader screen by posting numbered messages to two
 * registered handlers. Both handlers must be registered before any send method runs, because the
 * sends use them without a null check.
 */
package com.milelio.syb.logic.book;

import android.os.Handler;

public class BookChapterLogic {
	private static BookChapterLogic instance = null;
	private Handler parentHandler;
	private Handler bookHandler;

	public static BookChapterLogic getInstance() {
		if (null == instance) {
			instance = new BookChapterLogic();
		}
		return instance;
	}
	
	private BookChapterLogic() {
	
	}
	/**
	 * 功能: 注册父类handler
	 * @param parentHandler
	 */
	public void registerParentHandler(Handler parentHandler) {
		this.parentHandler = parentHandler;
	}

	/**
	 * 功能: 注册发消息handler
	 * @param bookHandler
	 */
	public void registerBookHandler(Handler bookHandler) {
		this.bookHandler = bookHandler;
	}
	
	public void finishParent() {
		parentHandler.sendEmptyMessage(0);
	}

	/**
	 * Posts 342 after 300 ms and 341 after 800 ms, both carrying startPoint, so the 342 message
	 * reaches the handler first.
	 */
	public void jumpChapter(int startPoint) {
		bookHandler.sendMessageDelayed(bookHandler.obtainMessage(342, startPoint), 300);
    	bookHandler.sendMessageDelayed(bookHandler.obtainMessage(341, startPoint), 800);
	}

	public void hideOuterMenu() {
		bookHandler.sendMessageDelayed(bookHandler.obtainMessage(342), 300);
	}

	/**
	 * 346 goes out after one second, while showTryDialogNoDelay sends 347 at once.
	 */
	public void showTryDialog() {
		bookHandler.sendMessageDelayed(bookHandler.obtainMessage(346), 1000);
	}
	public void showTryDialogNoDelay() {
		bookHandler.sendMessage(bookHandler.obtainMessage(347));
	}
}
