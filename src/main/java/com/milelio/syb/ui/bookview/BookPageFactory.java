package com.milelio.syb.ui.bookview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.BookMarkDBHelper;
import com.milelio.syb.logic.book.BookSearchLogic;
import com.milelio.syb.logic.book.BookSelectDBHelper;
import com.milelio.syb.logic.book.CloudBookMarkDBHelper;
import com.milelio.syb.logic.model.BookSelect;
import com.milelio.syb.logic.model.PageBitmapBean;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.logic.model.SearchResultItem;
import com.milelio.syb.logic.model.SyncBookProgress;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.myview.MySeekBar;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BookPageFactory {

	// lines count
	protected int mLineCount;
	// 每页可以显示的行高
	public int mLineHeight;
	protected int maxLineHeight;
	public static float mVisibleWidth;
	protected int mVisibleHeight;

	public static final int FONT_DIS = (int) (4 * LogicFace.density);
	public static int marginWidth = (int) (16 * LogicFace.density);
	
	public boolean isNightMode = false;

	protected int mWidth;
	protected int mHeight;

	protected boolean isPageDown = false;
	protected boolean isPageUp = false;
	protected boolean isReload = false;

	protected boolean needSpaceLinesTop = false;
	protected boolean needSpaceLinesTopForRelaod = false;
	protected boolean needSpaceLinesBottom = false;
	protected boolean pageDownHasBitmapShowNext = false;
	protected boolean pageUpHasBitmapShowNext = false;
	protected int pageDownHasBitmapShowNextLength = 0;
	protected int pageUpHasBitmapShowNextLength = 0;
	protected int spaceLines = 0;
	protected int spaceLinesForRelaod = 0;

	// 运行画笔绘制效果
	protected Paint mPaint;
	// 下一页显示图片实体
	public PageBitmapBean nextPageBitmapBean = null;
	protected PageBitmapBean nextPageBitmapBeanForReload = null;
	// 上一页显示图片实体
	public PageBitmapBean prePageBitmapBean = null;
	protected String[] params = new String[2];

	public List<PageBitmapBean> bitmapBeans = new ArrayList<PageBitmapBean>();

	// 文件相关
	public MappedByteBuffer m_mbBuf = null;
	public int m_mbBufLen = 0;
	public int m_mbBufBegin = 0;
	public int m_mbBufEnd = 0;
	public int m_preBufBegin = 0;
	public int m_nextBufEnd = 0;
	public String m_strCharsetName = "GBK";
	// 当前页绘制背景
	public Bitmap m_book_bg = null;
	public Vector<PageFactoryNode> m_lines = new Vector<PageFactoryNode>();
	protected int m_fontSize = 24;
	public int m_textColor = Color.BLACK;
	protected int m_backColor = Color.WHITE;
	public int m_bookNameColor = Color.BLACK;
	protected int m_chapterColor = Color.BLACK;
	public int m_selectBgColor = FusionCode.SELECTBG_COLOR_1;
	protected int m_selectLineColor = Color.RED;
	public int lineSpace = (int) (8 * LogicFace.density);
	protected int paragraphSpace = (int) (10 * LogicFace.density);

	public int marginTop = (int) (20 * LogicFace.density);
	public int marginBottom = (int) (80 * LogicFace.density);
	public int downEndPosition;
	public int upStartPosition;
	protected int currentStartPosition;
	protected int currentEndPosition;
	public boolean m_isfirstPage, m_islastPage;
	protected float fixPercent = 0.0333f;
	protected Handler percentHandler;

	public int currentPoint = -1;

	protected BookActivity context;

	public int isNewBook = 1;

	protected int bookNameTextSize = (int) (12 * LogicFace.density);
	public String bookName;
	public String bookId;

	protected int bookNameX;
	protected int bookNameY;
	public String chapterName;

	public DecimalFormat df = new DecimalFormat("#0.0");

	public StringBuffer selectedString = new StringBuffer();
	public boolean isThreadStoped;
	public float fPercent;

	private int border_width;
	private boolean drawCrossLineFlag = false;
	private BookSelect drawCrossLineBookSelect = null;
	public Hashtable<Rect, BookSelect> bookSelects = new Hashtable<Rect, BookSelect>();
	public BookSelect tempBookSelect = null;
	public Hashtable<Rect, BookSelect> bookComments = new Hashtable<Rect, BookSelect>();
	private int drawSelectCount = 0;
	public SelectDraw selectDraw;
	private final int jumpLen = 18;

	public Vector<Rect> selectRects = new Vector<Rect>();

	public BookPageFactory(int w, int h) {
		mWidth = w;
		mHeight = h;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(m_fontSize + fontChangeSize);
		mPaint.setColor(m_textColor);
		mVisibleWidth = mWidth - (marginWidth << 1);

		calVisibleHandLines();

		if (notes == null) {
			notes = BitmapFactory.decodeResource(LogicFace.currentActivity.getResources(), R.drawable.notes);
		}
	}

	public void initSelectDraw(Context context) {
		this.context = (BookActivity) context;
		if (selectDraw == null) {
			selectDraw = new SelectDraw(false);
		}
	}

	public void calVisibleHandLines() {
		mVisibleHeight = mHeight - (marginTop + marginBottom);
		mLineHeight = m_fontSize + lineSpace + fontChangeSize;
		mLineCount = mVisibleHeight / mLineHeight;
		maxLineHeight = mLineHeight + paragraphSpace;

	}

	public float getContentWidth() {
		return mVisibleWidth;
	}

	public float getContentHeight() {
		return mVisibleHeight;
	}

	public boolean openbook(String installPath, String bookId) throws IOException {
		boolean canOpen = true;
		File book_file = new File(installPath + FusionCode.TEMP_PNG);

		try {
			long lLen = book_file.length();
			m_mbBufLen = (int) lLen;

			RandomAccessFile raf = new RandomAccessFile(book_file, "r");
			try {
				m_mbBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, m_mbBufLen);
			} finally {
				raf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			canOpen = false;
		} catch (Error e) {
			e.printStackTrace();
			canOpen = false;
		}

		return canOpen;
	}

	public boolean openLocalbook(String installPath) throws IOException {
		boolean canOpen = true;

		File book_file = new File(installPath);

		try {
			long lLen = book_file.length();
			m_mbBufLen = (int) lLen;

			RandomAccessFile raf = new RandomAccessFile(book_file, "r");
			try {
				m_mbBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, m_mbBufLen);
			} finally {
				raf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			canOpen = false;
		} catch (Error e) {
			e.printStackTrace();
			canOpen = false;
		}

		return canOpen;
	}

	protected ArrayList<Integer> searchPostions = new ArrayList<Integer>();

	protected void getKeywordsInParagraphByPosition(String strParagraph, String keyWords, int startPosition, boolean isFirst) throws UnsupportedEncodingException {
		int index = strParagraph.indexOf(keyWords);
		if (index != -1) {

			SearchResultItem tempItem;
			if (keyWords.length() > 30) {
				int end = keyWords.length() + index + jumpLen;
				if (end > strParagraph.length()) {
					end = strParagraph.length();
				}
				tempItem = new SearchResultItem(strParagraph.substring(index, end) + FusionCode.ELLIPSIS_TXT,
						strParagraph.substring(0, index).getBytes(m_strCharsetName).length + startPosition);
			} else {
				if (isFirst) {
					if (index > jumpLen) {
						if ((keyWords.length() + index + jumpLen) < strParagraph.length()) {
							tempItem = new SearchResultItem(FusionCode.ELLIPSIS_TXT + strParagraph.substring(index - jumpLen, keyWords.length() + index + jumpLen)
									+ FusionCode.ELLIPSIS_TXT, strParagraph.substring(0, index - jumpLen).getBytes(m_strCharsetName).length + startPosition);
						} else {
							tempItem = new SearchResultItem(FusionCode.ELLIPSIS_TXT + strParagraph.substring(index - jumpLen),
									strParagraph.substring(0, index - jumpLen).getBytes(m_strCharsetName).length + startPosition);
						}
					} else {
						if ((keyWords.length() + index + jumpLen) < strParagraph.length()) {
							tempItem = new SearchResultItem(strParagraph.substring(0, keyWords.length() + index + jumpLen) + FusionCode.ELLIPSIS_TXT, startPosition);
						} else {
							tempItem = new SearchResultItem(strParagraph.substring(0), startPosition);
						}
					}
				} else {
					if (index > jumpLen) {
						if ((keyWords.length() + index + jumpLen) < strParagraph.length()) {
							tempItem = new SearchResultItem(FusionCode.ELLIPSIS_TXT + strParagraph.substring(index - jumpLen, keyWords.length() + index + jumpLen)
									+ FusionCode.ELLIPSIS_TXT, strParagraph.substring(0, index - jumpLen).getBytes(m_strCharsetName).length + startPosition);
						} else {
							tempItem = new SearchResultItem(FusionCode.ELLIPSIS_TXT + strParagraph.substring(index - jumpLen),
									strParagraph.substring(0, index - jumpLen).getBytes(m_strCharsetName).length + startPosition);
						}
					} else {
						if ((keyWords.length() + index + jumpLen) < strParagraph.length()) {
							tempItem = new SearchResultItem(FusionCode.ELLIPSIS_TXT + strParagraph.substring(0, keyWords.length() + index + jumpLen)
									+ FusionCode.ELLIPSIS_TXT, startPosition);
						} else {
							tempItem = new SearchResultItem(FusionCode.ELLIPSIS_TXT + strParagraph.substring(0), startPosition);
						}
					}
				}
			}
			if (BookSearchLogic.getInstance().isThreadStoped) {
				return;
			}
			tempItem.keyWords = keyWords;
			BookSearchLogic.getInstance().addData(tempItem);

			if (searchPostions.size() > 0) {
				searchPostions.remove(0);
			}

			int tempLen = strParagraph.substring(0, keyWords.length() + index).getBytes(m_strCharsetName).length;
			getKeywordsInParagraphByPosition(strParagraph.substring(keyWords.length() + index), keyWords, startPosition + tempLen, false);
		}
	}

	public void searchPosition(String keyWords) throws UnsupportedEncodingException {
		BookSearchLogic.getInstance().searchPositionEnd = false;
		BookSearchLogic.getInstance().isThreadStoped = false;
		searchPostions.clear();

		byte[] keyBuf = keyWords.getBytes(m_strCharsetName);
		for (int i = keyBuf.length - 1; i >= 0; i--) {
			keyBuf[i] = (byte) ((keyBuf[i] > MyEncode.a6() && keyBuf[i] < MyEncode.a5()) ? keyBuf[i] + 1 : keyBuf[i]);
		}

		int bufCount = 0, keyBufIndex = 0;
		boolean getOnePosition = false;

		for (int i = 0; i < m_mbBufLen && m_mbBuf != null; i++) {

			if (BookSearchLogic.getInstance().searchPositionEnd) {
				return;
			}

			byte currentByte = m_mbBuf.get(i);

			// 跳过段落参数（到 \u0007 为止）
			if (currentByte == 10) {
				bufCount = 0;
				keyBufIndex = 0;
				int j = i + 1;
				while (j < m_mbBufLen && m_mbBuf.get(j) != 7 && j < m_mbBufLen - 1) {
					j++;
				}
				i = j;
				continue;
			}

			// 跳过 \b 包围的特殊标记
			if (currentByte == 8) {
				bufCount = 0;
				keyBufIndex = 0;
				int j = i + 1;
				while (j < m_mbBufLen && m_mbBuf.get(j) != 8 && j < m_mbBufLen - 1) {
					j++;
				}
				i = j;
				continue;
			}

			if (currentByte == keyBuf[keyBufIndex]) {
				bufCount++;
				keyBufIndex++;
			} else {
				i -= keyBufIndex;
				bufCount = 0;
				keyBufIndex = 0;
			}

			if (bufCount == keyBuf.length) {
				searchPostions.add((i - keyBuf.length + 1));
				if (!getOnePosition) {
					getOnePosition = true;
					BookSearchLogic.getInstance().doParse(keyWords);
				}
				bufCount = 0;
				keyBufIndex = 0;
			}
		}

		BookSearchLogic.getInstance().searchPositionEnd();
	}

	public void doSearchByPosition(String keyWords) throws UnsupportedEncodingException {

		if (searchPostions.size() > 0 && m_mbBuf != null) {
			int startPosition = searchPostions.get(0);
			int i = startPosition;
			for (; i > 0; i--) {
				if (m_mbBuf.get(i) == 7) {
					i++;
					break;
				}
			}
			int pragraphStart = i;

			while (i < m_mbBufLen) {
				if (m_mbBuf.get(i++) == 10) {
					break;
				}
			}

			if (BookSearchLogic.getInstance().isThreadStoped) {
				return;
			}

			int nParaSize = i - pragraphStart;
			byte[] buf = new byte[nParaSize];
			for (int j = nParaSize - 1; j >= 0; j--) {
				int charCode = m_mbBuf.get(j + pragraphStart);
				if (charCode > MyEncode.a6() && charCode < MyEncode.a5()) {
					charCode = charCode - 1;
				}
				buf[j] = (byte) charCode;
			}

			if (BookSearchLogic.getInstance().isThreadStoped) {
				return;
			}

			String strParagraph = new String(buf, m_strCharsetName);

			getKeywordsInParagraphByPosition(strParagraph, keyWords, pragraphStart, true);

		} else if (searchPostions.size() <= 0 && BookSearchLogic.getInstance().searchPositionEnd) {
			BookSearchLogic.getInstance().finishParseSearch();
		}
	}

	public int doSyncBookProgress(SyncBookProgress temProgress) throws UnsupportedEncodingException {

		String keyWords = temProgress.chapterId + ":" + temProgress.startP + ":";
		byte[] keyBuf = keyWords.getBytes(m_strCharsetName);
		int bufCount = 0, keyBufIndex = 0;

		int startPosition = 0;
		int pragraphStart = 0;
		int paramsLen = 0;

		for (int i = 0; i < m_mbBufLen && m_mbBuf != null;) {
			byte currentByte = m_mbBuf.get(i);

			if (currentByte == keyBuf[keyBufIndex]) {
				bufCount++;
				keyBufIndex++;
			} else {
				bufCount = 0;
				keyBufIndex = 0;
			}

			if (bufCount == keyBuf.length) {
				startPosition = i - keyBuf.length + 1;
				int temPos = i + 1;
				for (int j = i + 1; j < m_mbBufLen; j++) {
					if (m_mbBuf.get(j) == 7) {
						temPos = j;
						break;
					}
					if (j >= m_mbBufLen - 1) {
						temPos = j;
						break;
					}
				}
				paramsLen = temPos - startPosition + 1;
				break;
			}
			i++;
		}

		int i = startPosition + paramsLen;
		pragraphStart = i;

		while (i < m_mbBufLen) {
			if (m_mbBuf.get(i++) == 10) {
				break;
			}
		}

		String strParagraph = "";
		int nParaSize = i - pragraphStart;
		byte[] buf = new byte[nParaSize];
		for (int j = nParaSize - 1; j >= 0; j--) {
			int charCode = m_mbBuf.get(j + pragraphStart);
			if (charCode > MyEncode.a6() && charCode < MyEncode.a5()) {
				charCode = charCode - 1;
			}
			buf[j] = (byte) charCode;
		}

		strParagraph = new String(buf, m_strCharsetName);
		return startPosition + strParagraph.substring(0, temProgress.startPos > strParagraph.length() ? strParagraph.length() : temProgress.startPos).getBytes(m_strCharsetName).length + paramsLen;
	}

	public void parseCloudData() {
		byte[] paraBuf;
		for (int currentBuf = 0; currentBuf < m_mbBufLen; currentBuf += paraBuf.length) {
			int i = currentBuf;
			while (i < m_mbBufLen && m_mbBuf != null) {
				if (m_mbBuf.get(i++) == 10) {
					break;
				}
			}
			int nParaSize = i - currentBuf;
			paraBuf = new byte[nParaSize];
			for (int j = 0; j < nParaSize; j++) {
				paraBuf[j] = m_mbBuf.get(currentBuf + j);
			}
			try {
				String strParagraph = new String(paraBuf, m_strCharsetName);
				int position7 = strParagraph.indexOf("\u0007");
				if (position7 != -1) {
					String paramString = strParagraph.substring(0, position7);

					String[] tempParam = paramString.split(":");

					Hashtable<Integer, String> tempSizes = CloudBookMarkDBHelper.getInstance().getCloudBookmarks(bookId, 1, tempParam[0], tempParam[1]);

					if (tempSizes.size() > 0) {
						for (Integer size : tempSizes.keySet()) {
							int startPoint = currentBuf + (paramString.length() + 1) + (size > 1 ? strParagraph.substring(position7 + 1, position7 + 1 + size).getBytes(m_strCharsetName).length : 0);
							BookMarkDBHelper.getInstance().addBookmarkToDBfromCloud(tempSizes.get(size), startPoint, bookId);
							CloudBookMarkDBHelper.getInstance().deleteCloudBookmark(bookId, 1, tempParam[0], tempParam[1], size);
						}
					}

				}
			} catch (Exception e) {

			}
		}
	}

	public void initBookPro(int typeface, int fontSize, int bgColor, int textColor, int border_width, int fontChangeSize) {
		this.fontChangeSize = fontChangeSize;
		this.border_width = border_width;
		m_fontSize = fontSize;
		mPaint.setTextSize(fontSize);
		m_textColor = textColor;
		m_backColor = bgColor;
		mPaint.setColor(m_textColor);
		mLineHeight = m_fontSize + lineSpace + fontChangeSize;
		mLineCount = mVisibleHeight / mLineHeight;
		maxLineHeight = mLineHeight + paragraphSpace;
	}

	public int fontChangeSize = 0;
	private int height = 0;

	public void changeFontSize() {
		mLineHeight = m_fontSize + lineSpace + fontChangeSize;
		maxLineHeight = mLineHeight + paragraphSpace;
		mLineCount = mVisibleHeight / mLineHeight;
	}

	public void setTypeFace(Typeface typeface) {
		mPaint.setTypeface(typeface);
	}

	public void setColor(int bgColor, int textColor) {
		m_textColor = textColor;
		m_backColor = bgColor;
		mPaint.setColor(m_textColor);
	}

	public void setBgColor(int bgColor) {
		m_backColor = bgColor;
	}

	public void setTextColor(int textColor, int chapterColor) {
		m_textColor = textColor;
		m_chapterColor = chapterColor;
		mPaint.setColor(m_textColor);
	}

	public void setBg(Bitmap bg) {
		m_book_bg = bg;

		if (m_book_bg != null) {
			m_book_bg = Util.MatrixBitmap2(m_book_bg, LogicFace.screenWidth, LogicFace.screenHeight);
		}
	}

	public void setBgBitmap(Bitmap BG) {
		m_book_bg = BG;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	public void registerHandler(Handler handler) {
		percentHandler = handler;
	}

	protected byte[] readParagraphPre(int nFromPos) {
		int nEnd = nFromPos;
		int i;
		byte b0;
		for (i = nEnd - 1; i > 0; i--) {
			b0 = m_mbBuf.get(i);
			if (b0 == 0x0a && i != nEnd - 1) {
				i++;
				break;
			}
		}

		if (i < 0)
			i = 0;
		int nParaSize = nEnd - i;
		int j;
		byte[] buf = new byte[nParaSize];
		for (j = 0; j < nParaSize; j++) {
			buf[j] = m_mbBuf.get(i + j);
		}
		return buf;
	}

	protected byte[] readParagraphNext(int nFromPos) {
		int nStart = nFromPos;
		int i = nStart;
		byte b0;
		// 根据开始位置和编码方式，判断一个段落的末尾
		while (i < m_mbBufLen) {
			b0 = m_mbBuf.get(i++);
			if (b0 == 0x0a) {
				break;
			}
		}
		int nParaSize = i - nStart;
		byte[] buf = new byte[nParaSize];
		for (i = 0; i < nParaSize; i++) {
			buf[i] = m_mbBuf.get(nFromPos + i);
		}
		return buf;
	}

	protected int getLeftLineSpace(Vector<PageFactoryNode> lines) {
		int tempVisibleHeight = mVisibleHeight;
		int tempLineHeight;
		for (int i = lines.size() - 1; i >= 0; i--) {
			PageFactoryNode tempNode = lines.get(i);
			tempLineHeight = tempNode.line_height != -1 ? tempNode.line_height + fontChangeSize : mLineHeight;
			if (tempNode.pSize == 0 && isNewBook == 1) {
				tempLineHeight += paragraphSpace;
			}
			tempVisibleHeight -= tempLineHeight;
		}
		return tempVisibleHeight;
	}

	protected int getCurrentLineSpace(Vector<PageFactoryNode> lines) {
		int tempLineHeight = marginTop;
		for (int i = lines.size() - 1; i >= 0; i--) {
			PageFactoryNode tempNode = lines.get(i);
			tempLineHeight = tempLineHeight + (tempNode.line_height != -1 ? tempNode.line_height + fontChangeSize : mLineHeight);
			if (tempNode.pSize == 0 && isNewBook == 1) {
				tempLineHeight += paragraphSpace;
			}
		}
		return tempLineHeight;
	}

	protected Vector<PageFactoryNode> pageDown() throws OutOfMemoryError {
		prePageBitmapBean = null;
		String strParagraph = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String strReturn = "";
		String url = null;// 图片地址
		String title = null;// 标题
		pageDownHasBitmapShowNext = false;
		String comment = null;
		int m_fontSize = this.m_fontSize;
		int start, end;

		if ((isReload || isPageDown) && nextPageBitmapBean != null) { // 是否有等待显示图片的页面
			for (int j = 0; j < nextPageBitmapBean.lines; j++) {
				lines.add(new PageFactoryNode(1, "", params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0, -1, -1, -1, "", null));
			}
			bitmapBeans.add(nextPageBitmapBean);
			nextPageBitmapBeanForReload = nextPageBitmapBean;
			nextPageBitmapBean = null;
			pageDownHasBitmapShowNext = true;
		} else if (isPageUp && needSpaceLinesTop) {
			for (int j = 0; j < spaceLines; j++) {
				lines.add(new PageFactoryNode(1, "", params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0, -1, -1, -1, "", null));
			}
			needSpaceLinesTopForRelaod = needSpaceLinesTop;
			spaceLinesForRelaod = spaceLines;
			needSpaceLinesTop = false;
		} else if (isPageUp && needSpaceLinesBottom) {
			int lineNums = bitmapBeans.get(0).lines;
			for (int j = 0; j < lineNums; j++) {
				lines.add(new PageFactoryNode(1, "", params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0, -1, -1, -1, "", null));
			}
		}

		if (pageUpHasBitmapShowNext) {
			m_mbBufEnd -= pageUpHasBitmapShowNextLength + 2;
			pageUpHasBitmapShowNext = false;
		}

		m_mbBufBegin = m_mbBufEnd;
		// 判断后面能否显示
		while (getLeftLineSpace(lines) >= maxLineHeight && m_mbBufEnd < m_mbBufLen) {
			PageFactoryNode tempFactoryNode = null;
			boolean hasSpecial = false;
			int type = 0;// 1：图片 2：标题 0：普通
			byte b0;
			int pSize = 0;

			// 寻出一段，(关注"\b")
			int i;
			for (i = m_mbBufEnd; i < m_mbBufLen;) {
				b0 = m_mbBuf.get(i++);
				if (b0 == 10) {
					break;
				} else if (b0 == 8) {
					String specialString = null;
					int j = i;
					for (; j < m_mbBufLen; j++) {
						if (m_mbBuf.get(j) == 8) {
							break;
						}
						if (j >= m_mbBufLen - 1) {
							break;
						}
					}
					int length = j - i;
					if (i + length - 1 >= m_mbBufLen) {
						continue;
					}
					try {
						byte[] tempb = new byte[length];
						for (int x = 0; x < length; x++) {
							int tempi = m_mbBuf.get(i + x);
							tempb[x] = (byte) ((tempi > MyEncode.a6() && tempi < MyEncode.a5()) ? tempi - 1 : tempi);
						}
						specialString = new String(tempb, m_strCharsetName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (specialString != null && specialString.indexOf(FusionCode.SD_PATH) != -1) {
						hasSpecial = true;
						type = 1;
						url = specialString;
						i = i + length + 1;
						break;
					}
					if (specialString != null && specialString.indexOf("epubtitle:") != -1) {
						hasSpecial = true;
						type = 2;
						title = specialString;
						i = i + length + 1;
						break;
					}
					break;
				}
			}

			int nParaSize = i - m_mbBufEnd;

			byte[] buf = new byte[nParaSize];
			for (i = 0; i < nParaSize; i++) {
				int charCode = m_mbBuf.get(m_mbBufEnd + i);
				if (charCode > MyEncode.a6() && charCode < MyEncode.a5()) {
					charCode = charCode - 1;
				}
				buf[i] = (byte) charCode;
			}

			byte[] paraBuf = buf;
			start = m_mbBufEnd;
			end = -1;
			m_mbBufEnd += paraBuf.length;

			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
				if (hasSpecial) {
					if (type == 1) {
						strParagraph = strParagraph.replace("\b" + url + "\b", "");
					} else if (type == 2) {
						strParagraph = strParagraph.replaceAll("\b", "");
						strParagraph = strParagraph.replaceAll("epubtitle:", "");
					}
				} else {
					// 建立每段所需数据
					int position7 = strParagraph.indexOf("\u0007");
					String paramString;
					if (position7 != -1) {
						paramString = strParagraph.substring(0, position7);
						start += strParagraph.substring(0, position7 + 1).getBytes(m_strCharsetName).length;
						strParagraph = strParagraph.substring(position7 + 1);
						if (paramString.indexOf(":") != -1)
							params = paramString.split(":");
						else
							params = new String[7];
					} else if (!"\n".equals(strParagraph)) {
						String headString = getHeadString();
						int position71 = headString.indexOf("\u0007");
						if (position71 != -1) {
							paramString = headString.substring(0, position71);
							if (paramString.indexOf(":") != -1) {
								params = paramString.split(":");
								pSize = headString.substring(position71 + 1).length();
							} else {
								params = new String[7];
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			} else {
				strReturn = "";
			}

			int tempFontSize;
			int lineNeed;
			while (strParagraph.length() > 0) {
				if (params.length > 2 && !" ".equals(params[2]) && params[2] != null) {
					tempFontSize = params[2].endsWith("px") ? (int) (Integer.parseInt(params[2].replace("px", "")) * LogicFace.density) : m_fontSize;
				} else {
					tempFontSize = m_fontSize;
				}
				tempFontSize += fontChangeSize;
				mPaint.setTextSize(tempFontSize);

				int nSize;
				if (pSize == 0 && isNewBook == 1) {
					if (!strParagraph.startsWith("　")) {
						nSize = mPaint.breakText(strParagraph, true, mVisibleWidth - mPaint.measureText("　　"), null);
					} else {
						nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
					}
				} else {
					nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				}

				// 获取一行
				String content = strParagraph.substring(0, nSize);
				if (type == 2) {
					lines.add(new PageFactoryNode(2, content, params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0, -1,
							-1, -1, "", null));
				} else {
					try {
						end = start + content.getBytes(m_strCharsetName).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					tempFactoryNode = new PageFactoryNode(0, content, params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0,
							pSize, start, end, comment, params);
					lines.add(tempFactoryNode);

					start = end;
				}
				pSize += nSize;
				strParagraph = strParagraph.substring(nSize);
				lineNeed = tempFactoryNode != null ? (tempFactoryNode.line_height != -1 ? tempFactoryNode.line_height + fontChangeSize : mLineHeight) : mLineHeight;
				if (strParagraph.length() == 0) {
					lineNeed += paragraphSpace;
				}
				if (getLeftLineSpace(lines) < lineNeed) {
					break;
				}
			}

			if (strParagraph.length() != 0) {
				try {
					if (type == 2) {
						m_mbBufEnd -= ("\b" + title + "\b").getBytes(m_strCharsetName).length;
						for (int k = lines.size() - 1; k >= 0; k--) {
							if (lines.get(k).type == 2) {
								lines.remove(k);
								lines.add(
										k,
										new PageFactoryNode(0, "", params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0,
												0, -1, -1, "", params));
							}
						}
					} else {
						m_mbBufEnd -= (strParagraph + strReturn).getBytes(m_strCharsetName).length;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				if (hasSpecial && type == 1) {
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeFile(url);
					} catch (Error e) {
						e.printStackTrace();
						System.gc();
					}
					if (bitmap != null) {
						int bitmapW = bitmap.getWidth();
						int bitmapH = bitmap.getHeight();
						if (bitmapW > mVisibleWidth) {
							bitmap = Util.scaleBitmapByW(bitmap, mVisibleWidth);
							bitmapW = bitmap.getWidth();
							bitmapH = bitmap.getHeight();
						}

						int currentLines = lines.size();
						PageBitmapBean pageBitmapBean = new PageBitmapBean();
						pageBitmapBean.bitmap = bitmap;
						bitmap = null;

						pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - bitmapW) / 2.0f);
						pageBitmapBean.y = ((getCurrentLineSpace(lines) + paragraphSpace));
						pageBitmapBean.filePath = url;
						int n = bitmapH / mLineHeight;
						int a = bitmapH % mLineHeight;
						if (a > 0) {
							n++;
						}
						pageBitmapBean.lines = n;
						showBitmapPD(lines, url, pageBitmapBean, bitmapW, bitmapH, currentLines, n);
					}
				}
			}
		}
		return lines;
	}

	public String getHeadString() {
		int i = m_mbBufBegin - 1;
		byte b0;
		for (; i > 0; i--) {
			b0 = m_mbBuf.get(i);
			if (b0 == 0x0a && i != m_mbBufBegin - 1) {
				i++;
				break;
			}
		}
		if (i < 0)
			i = 0;
		int nParaSize = m_mbBufBegin - i;
		byte[] buf = new byte[nParaSize];
		for (int j = 0; j < nParaSize; j++) {
			int tempi = m_mbBuf.get(i + j);
			buf[j] = (byte) ((tempi > MyEncode.a6() && tempi < MyEncode.a5()) ? tempi - 1 : tempi);
		}
		String tempString = "";
		try {
			tempString = new String(buf, m_strCharsetName);
		} catch (Exception e) {
		}
		return tempString;
	}

	public String[] getBookMark() {
		return null;
	}

	public void showBitmapPD(Vector<PageFactoryNode> lines, String url, PageBitmapBean pageBitmapBean, int bitmapW, int bitmapH, int currentLines, int n) throws OutOfMemoryError {
		if (getLeftLineSpace(lines) >= bitmapH) {
			bitmapBeans.add(pageBitmapBean);

			for (int j = 0; j < n; j++) {
				lines.add(new PageFactoryNode(1, "", params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0, -1, -1, -1, "",
						null));
			}
		} else {
			if (bitmapH <= mVisibleHeight) {
				nextPageBitmapBean = pageBitmapBean;
				nextPageBitmapBean.y = marginTop;

				try {
					pageDownHasBitmapShowNextLength = url.getBytes(m_strCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				int leftLines = getLeftLineSpace(lines) / mLineHeight;
				for (int j = 0; j < leftLines; j++) {
					lines.add(new PageFactoryNode(1, "", params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0, -1, -1, -1, "",
							null));
				}

				if (isPageUp) {
					pageUpHasBitmapShowNext = true;
					try {
						pageUpHasBitmapShowNextLength = url.getBytes(m_strCharsetName).length;
						return;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				return;
			}
			pageBitmapBean.bitmap = Util.scaleBitmapByH(pageBitmapBean.bitmap, mVisibleHeight);
			pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - pageBitmapBean.bitmap.getWidth()) / 2.0f);
			pageBitmapBean.y = (getCurrentLineSpace(lines) + paragraphSpace);
			int i = bitmapH / mLineHeight;
			int a = bitmapH % mLineHeight;
			if (a > 0) {
				i++;
			}
			pageBitmapBean.lines = i;
			showBitmapPD(lines, url, pageBitmapBean, pageBitmapBean.bitmap.getWidth(), pageBitmapBean.bitmap.getHeight(), currentLines, i);
		}
	}

	protected void pageUp() throws OutOfMemoryError {
		if (m_mbBufBegin < 0)
			m_mbBufBegin = 0;
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String strParagraph = "";
		String paramString = "";
		int type = 0;// 0: 非特殊段 1：图片 2：标题
		String url = null;
		String title = null;
		pageUpHasBitmapShowNext = false;
		needSpaceLinesTop = false;
		needSpaceLinesBottom = false;
		spaceLines = 0;
		int m_fontSize = this.m_fontSize;

		// 如果有图片在的话，显示该图片底在最下方
		if (isPageUp && prePageBitmapBean != null) {
			for (int h = 0; h < prePageBitmapBean.lines; h++) {
				lines.add(0, new PageFactoryNode(0, "", "", 0, -1, -1, -1, "", params));
			}
			bitmapBeans.add(prePageBitmapBean);
			prePageBitmapBean = null;
			needSpaceLinesBottom = true;
		}

		if (pageDownHasBitmapShowNext) {
			m_mbBufBegin -= (pageDownHasBitmapShowNextLength + 2);
		}
		int pSize = 0;

		while (getLeftLineSpace(lines) >= maxLineHeight && m_mbBufBegin > 0) {
			byte b0;
			boolean hasSpecial = false;
			type = 0;

			Vector<PageFactoryNode> paraLines = new Vector<PageFactoryNode>();

			pSize = 0;
			// 读取上一段内容
			int i = m_mbBufBegin - 1;
			for (; i >= 0; i--) {
				b0 = m_mbBuf.get(i);
				if (b0 == 0x0a && i != m_mbBufBegin - 1) {
					i++;
					break;
				} else if (b0 == 0x08) {
					String specialString = null;
					int j = i - 1;
					for (; j >= 0; j--) {
						if (m_mbBuf.get(j) == 8) {
							break;
						}
					}
					int length = i - j - 1;
					if (i - length - 1 < 0) {
						continue;
					}

					try {
						byte[] tempb = new byte[length];

						for (int x = 0; x < length; x++) {
							int tempi = m_mbBuf.get((i - length + x));
							tempb[x] = (byte) ((tempi > MyEncode.a6() && tempi < MyEncode.a5()) ? tempi - 1 : tempi);
						}
						specialString = new String(tempb, m_strCharsetName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (specialString != null && specialString.indexOf(FusionCode.SD_PATH) != -1) {
						hasSpecial = true;
						type = 1;
						url = specialString;
						i = i - length - 1;
						break;
					}
					if (specialString != null && specialString.indexOf("epubtitle:") != -1) {
						hasSpecial = true;
						type = 2;
						title = specialString;
						i = i - length - 1;
						break;
					}
					i--;
					break;
				}
			}

			if (i < 0)
				i = 0;
			int nParaSize = m_mbBufBegin - i;
			int j;
			byte[] buf = new byte[nParaSize];
			for (j = 0; j < nParaSize; j++) {
				b0 = m_mbBuf.get(i + j);
				buf[j] = (byte) ((b0 > MyEncode.a6() && b0 < MyEncode.a5()) ? b0 - 1 : b0);
			}

			byte[] paraBuf = buf;
			m_mbBufBegin -= paraBuf.length;
			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
				if (hasSpecial) {
					if (type == 1) {
						strParagraph = strParagraph.replace("\b" + url + "\b", "");
					} else if (type == 2) {
						strParagraph = strParagraph.replaceAll("\b", "");
						strParagraph = strParagraph.replaceAll("epubtitle:", "");
					}
				} else {
					// 建立每段所需数据
					int position7 = strParagraph.indexOf("\u0007");
					if (position7 != -1) {
						paramString = strParagraph.substring(0, position7);
						strParagraph = strParagraph.substring(position7 + 1);
						if (paramString.indexOf(":") != -1)
							params = paramString.split(":");
						else
							params = new String[7];
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strParagraph = strParagraph.replaceAll("\r\n", "");
			strParagraph = strParagraph.replaceAll("\n", "");

			int tempFontSize;
			while (strParagraph.length() > 0) {
				int nSize;
				if (params.length > 2 && !" ".equals(params[2]) && params[2] != null) {
					tempFontSize = params[2].endsWith("px") ? (int) (Integer.parseInt(params[2].replace("px", "")) * LogicFace.density) : m_fontSize;
				} else {
					tempFontSize = m_fontSize;
				}
				tempFontSize += fontChangeSize;
				mPaint.setTextSize(tempFontSize);

				if (pSize == 0 && isNewBook == 1) {
					nSize = mPaint.breakText(strParagraph, true, mVisibleWidth - mPaint.measureText("　　"), null);
				} else {
					nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				}
				if (type == 2) {
					paraLines.add(new PageFactoryNode(2, strParagraph.substring(0, nSize), "", 0, pSize, -1, -1, "", null));
				} else {
					paraLines.add(new PageFactoryNode(0, strParagraph.substring(0, nSize), "", 0, pSize, -1, -1, "", params));
				}
				pSize += nSize;
				strParagraph = strParagraph.substring(nSize);
			}
			lines.addAll(0, paraLines);

			if (hasSpecial && type == 1) { // 图片
				int currentLines = lines.size();
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(url);
				} catch (Error e) {
					e.printStackTrace();
					System.gc();
				}
				if (bitmap != null) {
					int bitmapW = bitmap.getWidth();
					int bitmapH = bitmap.getHeight();
					if (bitmapW > mVisibleWidth) {
						bitmap = Util.scaleBitmapByW(bitmap, mVisibleWidth);
						bitmapW = bitmap.getWidth();
						bitmapH = bitmap.getHeight();
					}
					PageBitmapBean pageBitmapBean = new PageBitmapBean();
					pageBitmapBean.bitmap = bitmap;
					pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - bitmapW) / 2.0f);
					pageBitmapBean.y = (marginTop + getLeftLineSpace(lines) - bitmapH);
					pageBitmapBean.y = ((LogicFace.screenHeight - marginBottom - bitmapH)) - getCurrentLineSpace(lines);
					pageBitmapBean.filePath = url;
					int n = bitmapH / mLineHeight;
					int a = bitmapH % mLineHeight;
					if (a > 0) {
						n++;
					}
					pageBitmapBean.lines = n;
					showBitmapPU(lines, url, pageBitmapBean, currentLines, bitmapW, bitmapH, n);
				}
			}
		}

		if (type != 1) { // 内容超出页面时，从顶部移除多余的行
			int stepCount = 0;
			while (getLeftLineSpace(lines) < 0 && m_mbBufBegin != 0) {
				try {
					if (type == 2) {
						m_mbBufBegin += ("\b" + title + "\b").getBytes(m_strCharsetName).length;
						for (int k = lines.size() - 1; k >= 0; k--) {
							if (lines.get(k).type == 2) {
								lines.remove(k);
							}
						}
					} else {
						if (stepCount == 0) {
							m_mbBufBegin += ((lines.get(0).content + paramString + (isNewBook == 1 ? "\u0007" : ""))).getBytes(m_strCharsetName).length;
						} else {
							m_mbBufBegin += lines.get(0).content.getBytes(m_strCharsetName).length;
						}
						stepCount++;
						lines.remove(0);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		isPreFirstPage();

		m_mbBufEnd = m_mbBufBegin;
		isPageDown = false;
		isPageUp = true;
	}

	public void showBitmapPU(Vector<PageFactoryNode> lines, String url, PageBitmapBean pageBitmapBean, int currentLines, int bitmapW, int bitmapH, int n)
			throws OutOfMemoryError {
		if (getLeftLineSpace(lines) >= bitmapH) {
			for (int h = 0; h < n; h++) {
				lines.add(0, new PageFactoryNode(0, "", "", 0, -1, -1, -1, "", params));
			}
		} else {
			if (bitmapH <= mVisibleHeight) {
				prePageBitmapBean = pageBitmapBean;
				prePageBitmapBean.y = ((LogicFace.screenHeight - marginBottom - bitmapH));

				int leftLines = getLeftLineSpace(lines) / mLineHeight;
				for (int h = 0; h < leftLines; h++) {
					lines.add(0, new PageFactoryNode(0, "", "", 0, -1, -1, -1, "", params));
				}
				needSpaceLinesTop = true;
				spaceLines = leftLines;

				String speString = "\b" + url + "\b";
				try {
					m_mbBufBegin += speString.getBytes(m_strCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return;
			}
			pageBitmapBean.bitmap = Util.scaleBitmapByH(pageBitmapBean.bitmap, mVisibleHeight);
			pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - pageBitmapBean.bitmap.getWidth()) / 2.0f);
			pageBitmapBean.y = (mLineHeight * currentLines + marginTop + paragraphSpace);
			int i = bitmapH / mLineHeight;
			int a = bitmapH % mLineHeight;
			if (a > 0) {
				i++;
			}
			pageBitmapBean.lines = i;
			showBitmapPU(lines, url, pageBitmapBean, currentLines, pageBitmapBean.bitmap.getWidth(), pageBitmapBean.bitmap.getHeight(), i);
		}
	}

	protected void isPreFirstPage() {
		if (m_mbBufBegin > 0) {
			m_preBufBegin = m_mbBufBegin;
			Vector<String> lines = new Vector<String>();
			String strParagraph = "";
			while (lines.size() < mLineCount && m_preBufBegin > 0) {
				Vector<String> paraLines = new Vector<String>();
				byte[] paraBuf = readParagraphPre(m_preBufBegin);
				m_preBufBegin -= paraBuf.length;
				if (m_preBufBegin <= 0) {
					LogicFace.isFirstPage = true;
					return;
				}

				try {
					strParagraph = new String(paraBuf, m_strCharsetName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strParagraph = strParagraph.replaceAll("\r\n", "");
				strParagraph = strParagraph.replaceAll("\n", "");

				int nSize;
				while (strParagraph.length() > 0) {
					mPaint.setTextSize(m_fontSize + fontChangeSize);
					nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
					paraLines.add(strParagraph.substring(0, nSize));
					strParagraph = strParagraph.substring(nSize);
				}
				lines.addAll(0, paraLines);
			}
			LogicFace.isFirstPage = false;

		} else
			LogicFace.isFirstPage = true;
	}

	protected void isNextLastPage() {
		if (m_mbBufEnd < m_mbBufLen) {
			m_nextBufEnd = m_mbBufEnd;
			Vector<String> lines = new Vector<String>();
			String strParagraph = "";
			String strReturn = "";
			while (lines.size() < mLineCount && m_nextBufEnd < m_mbBufLen) {
				byte[] paraBuf = readParagraphNext(m_nextBufEnd);
				m_nextBufEnd += paraBuf.length;
				if (m_nextBufEnd >= m_mbBufLen) {
					LogicFace.isLastPage = true;
					LogicFace.getInstance().readCompleteNotify(true);
					return;
				}

				try {
					strParagraph = new String(paraBuf, m_strCharsetName);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (strParagraph.indexOf("\r\n") != -1) {
					strReturn = "\r\n";
					strParagraph = strParagraph.replaceAll("\r\n", "");
				} else if (strParagraph.indexOf("\n") != -1) {
					strReturn = "\n";
					strParagraph = strParagraph.replaceAll("\n", "");
				}

				while (strParagraph.length() > 0) {
					mPaint.setTextSize(m_fontSize + fontChangeSize);
					int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
					lines.add(strParagraph.substring(0, nSize));
					strParagraph = strParagraph.substring(nSize);

					if (lines.size() >= mLineCount) {
						break;
					}
				}
				if (strParagraph.length() != 0) {
					try {
						m_nextBufEnd -= (strParagraph + strReturn).getBytes(m_strCharsetName).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			LogicFace.isLastPage = false;
			LogicFace.getInstance().readCompleteNotify(false);
		} else
			LogicFace.isLastPage = true;
	}

	public void prePage() throws IOException, OutOfMemoryError {
		nextPageBitmapBeanForReload = null;
		needSpaceLinesTopForRelaod = false;

		LogicFace.isLastPage = false;
		LogicFace.getInstance().readCompleteNotify(false);

		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;

			m_isfirstPage = true;
		} else {
			m_isfirstPage = false;
			nextPageBitmapBean = null;
			pageUpHasBitmapShowNext = false;
			m_lines.clear();
			bitmapBeans.clear();
			pageUp();
			m_lines = pageDown();
			calculatePercent();
			isReload = false;
		}
	}

	public void jumpNextPage() throws IOException {
		nextPageBitmapBeanForReload = null;
		needSpaceLinesTopForRelaod = false;
		prePageBitmapBean = null;
		LogicFace.isFirstPage = false;

		if (m_mbBufEnd >= m_mbBufLen) {
			m_mbBufEnd = m_mbBufLen - 100;
		} else {
			m_islastPage = false;
		}

		m_lines.clear();
		bitmapBeans.clear();
		nextPageBitmapBean = null;
		m_mbBufBegin = m_mbBufEnd;
		m_lines = jumpPageDown();
		isNextLastPage();
		calculatePercent();
		isPageDown = true;
		isPageUp = false;
		isReload = false;
	}

	protected Vector<PageFactoryNode> jumpPageDown() {
		prePageBitmapBean = null;
		String strParagraph = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String strReturn = "";
		String url = null;// 图片地址
		String title = null;// 标题

		int type = 0;// 1：图片 2：标题 0：普通

		pageDownHasBitmapShowNext = false;

		String comment = null;
		int m_fontSize = this.m_fontSize;

		int start, end;

		// 跳到下一个段落或特殊标记之后
		if (m_mbBufEnd > 0) {
			for (int i = m_mbBufEnd; i < m_mbBufLen;) {
				byte b0 = m_mbBuf.get(i++);

				byte b1 = 0;
				if (i < m_mbBufLen) {
					b1 = m_mbBuf.get(i);
				}

				if (b0 == -17 && b1 == -67) {
					m_mbBufEnd = i + 2;
					m_mbBufBegin = m_mbBufEnd;
					break;
				} else if (b0 == 10) {
					m_mbBufEnd = i;
					m_mbBufBegin = m_mbBufEnd;
					break;
				} else if (b0 == 8) {
					String specialString = null;
					int j = i;
					for (; j < m_mbBufLen; j++) {
						if (m_mbBuf.get(j) == 8) {
							break;
						}
						if ((j - i) >= 100) {
							break;
						}
						if (j >= m_mbBufLen - 1) {
							break;
						}
					}
					int length = j - i;
					if (i + length - 1 >= m_mbBufLen) {
						continue;
					}

					try {
						byte[] tempb = new byte[length];
						for (int x = 0; x < length; x++) {
							int tempi = m_mbBuf.get(i + x);
							tempb[x] = (byte) ((tempi > MyEncode.a6() && tempi < MyEncode.a5()) ? tempi - 1 : tempi);
						}
						specialString = new String(tempb, m_strCharsetName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (specialString != null && specialString.indexOf(FusionCode.SD_PATH) != -1) {
						int temPos = i + length + 1;
						m_mbBufEnd = temPos;
						m_mbBufBegin = m_mbBufEnd;
						break;
					}
					if (specialString != null && specialString.indexOf("epubtitle:") != -1) {
						int temPos = i + length + 1;
						m_mbBufEnd = temPos;
						m_mbBufBegin = m_mbBufEnd;
						break;
					}

					m_mbBufEnd = i;
					m_mbBufBegin = m_mbBufEnd;
					break;
				}
			}
		}

		while (getLeftLineSpace(lines) > maxLineHeight && m_mbBufEnd < m_mbBufLen) {
			PageFactoryNode tempFactoryNode = null;
			byte b0;
			boolean hasSpecial = false;
			type = 0;

			int pSize = 0;
			// 寻出一段，关注"\b"
			int i = m_mbBufEnd;
			for (; i < m_mbBufLen;) {
				b0 = m_mbBuf.get(i++);
				if (b0 == 10) {
					break;
				} else if (b0 == 8) {
					String specialString = null;
					int j = i;
					for (; j < m_mbBufLen; j++) {
						if (m_mbBuf.get(j) == 8) {
							break;
						}
						if (j >= m_mbBufLen - 1) {
							break;
						}
					}
					int length = j - i;
					if (i + length - 1 >= m_mbBufLen) {
						continue;
					}

					try {
						byte[] tempb = new byte[length];
						for (int x = 0; x < length; x++) {
							int tempi = m_mbBuf.get(i + x);
							tempb[x] = (byte) ((tempi > MyEncode.a6() && tempi < MyEncode.a5()) ? tempi - 1 : tempi);
						}
						specialString = new String(tempb, m_strCharsetName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (specialString != null && specialString.indexOf(FusionCode.SD_PATH) != -1) {
						hasSpecial = true;
						type = 1;
						url = specialString;
						i = i + length + 1;
						break;
					}
					if (specialString != null && specialString.indexOf("epubtitle:") != -1) {
						hasSpecial = true;
						type = 2;
						title = specialString;
						i = i + length + 1;
						break;
					}
					break;
				}
			}

			int nParaSize = i - m_mbBufEnd;

			byte[] buf = new byte[nParaSize];
			for (i = 0; i < nParaSize; i++) {
				b0 = m_mbBuf.get(m_mbBufEnd + i);
				buf[i] = (byte) ((b0 > MyEncode.a6() && b0 < MyEncode.a5()) ? b0 - 1 : b0);
			}
			byte[] paraBuf = buf;
			start = m_mbBufEnd;
			end = -1;

			m_mbBufEnd += paraBuf.length;
			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
				if (hasSpecial) {
					if (type == 1) {
						strParagraph = strParagraph.replace("\b" + url + "\b", "");
					} else if (type == 2) {
						strParagraph = strParagraph.replaceAll("\b", "");
						strParagraph = strParagraph.replaceAll("epubtitle:", "");
					}
				} else {
					// 建立每段所需数据
					int position7 = strParagraph.indexOf("\u0007");
					String paramString;
					if (position7 != -1) {
						paramString = strParagraph.substring(0, position7);
						start += strParagraph.substring(0, position7 + 1).getBytes(m_strCharsetName).length;
						strParagraph = strParagraph.substring(position7 + 1);
						if (paramString.indexOf(":") != -1)
							params = paramString.split(":");
						else
							params = new String[7];
					} else if (!"\n".equals(strParagraph)) {
						String headString = getHeadString();
						int position71 = headString.indexOf("\u0007");
						if (position71 != -1) {
							paramString = headString.substring(0, position71);
							if (paramString.indexOf(":") != -1) {
								params = paramString.split(":");
								pSize = headString.substring(position71 + 1).length();
							} else {
								params = new String[7];
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			} else {
				strReturn = "";
			}

			int tempFontSize;
			int lineNeed;
			while (strParagraph.length() > 0) {

				if (params.length > 2 && !" ".equals(params[2]) && params[2] != null) {
					tempFontSize = params[2].endsWith("px") ? (int) (Integer.parseInt(params[2].replace("px", "")) * LogicFace.density) : m_fontSize;
				} else {
					tempFontSize = m_fontSize;
				}
				tempFontSize += fontChangeSize;
				mPaint.setTextSize(tempFontSize);
				int nSize;
				if (pSize == 0 && isNewBook == 1) {
					if (!strParagraph.startsWith("　")) {
						nSize = mPaint.breakText(strParagraph, true, mVisibleWidth - mPaint.measureText("　　"), null);
					} else {
						nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
					}
				} else {
					nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				}
				// 获取一行
				String content = strParagraph.substring(0, nSize);
				if (type == 2) {
					lines.add(new PageFactoryNode(2, content, params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0, -1,
							-1, -1, "", null));
				} else {
					try {
						end = start + content.getBytes(m_strCharsetName).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					tempFactoryNode = new PageFactoryNode(0, content, params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0,
							pSize, start, end, comment, params);

					lines.add(tempFactoryNode);

					start = end;
				}

				pSize += nSize;
				strParagraph = strParagraph.substring(nSize);
				lineNeed = tempFactoryNode != null ? (tempFactoryNode.line_height != -1 ? tempFactoryNode.line_height + fontChangeSize : mLineHeight) : mLineHeight;
				if (strParagraph.length() == 0) {
					lineNeed += paragraphSpace;
				}
				if (getLeftLineSpace(lines) < lineNeed) {
					break;
				}
			}

			if (strParagraph.length() != 0) {
				try {
					if (type == 2) {
						m_mbBufEnd -= ("\b" + title + "\b").getBytes(m_strCharsetName).length;
						for (int k = lines.size() - 1; k >= 0; k--) {
							if (lines.get(k).type == 2) {
								lines.remove(k);
								lines.add(
										k,
										new PageFactoryNode(0, "", params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0,
												0, -1, -1, "", params));
							}
						}
					} else {
						m_mbBufEnd -= (strParagraph + strReturn).getBytes(m_strCharsetName).length;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				if (hasSpecial && type == 1) {
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeFile(url);
					} catch (Error e) {
						e.printStackTrace();
						System.gc();
					}
					if (bitmap != null) {
						int bitmapW = bitmap.getWidth();
						int bitmapH = bitmap.getHeight();
						if (bitmapW > mVisibleWidth) {
							bitmap = Util.scaleBitmapByW(bitmap, mVisibleWidth);
							bitmapW = bitmap.getWidth();
							bitmapH = bitmap.getHeight();
						}

						int currentLines = lines.size();
						PageBitmapBean pageBitmapBean = new PageBitmapBean();
						pageBitmapBean.bitmap = bitmap;
						pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - bitmapW) / 2.0f);
						pageBitmapBean.y = (getCurrentLineSpace(lines) + paragraphSpace);
						pageBitmapBean.filePath = url;
						int n = bitmapH / mLineHeight;
						int a = bitmapH % mLineHeight;
						if (a > 0) {
							n++;
						}
						pageBitmapBean.lines = n;
						showBitmapPD(lines, url, pageBitmapBean, bitmapW, bitmapH, currentLines, n);
					}
				}
			}
		}

		return lines;
	}

	public void nextPage() throws IOException, OutOfMemoryError {
		nextPageBitmapBeanForReload = null;
		needSpaceLinesTopForRelaod = false;

		prePageBitmapBean = null;
		LogicFace.isFirstPage = false;

		if (m_mbBufEnd >= m_mbBufLen && nextPageBitmapBean == null) {
			m_islastPage = true;
			LogicFace.getInstance().readCompleteNotify(true);
		} else {
			m_islastPage = false;
			m_lines.clear();
			bitmapBeans.clear();
			m_mbBufBegin = m_mbBufEnd;

			m_lines = pageDown();
			isNextLastPage();
			calculatePercent();
			isPageDown = true;
			isPageUp = false;
			isReload = false;
			pageUpHasBitmapShowNext = false;
		}
	}

	public void reLoadPage() throws UnsupportedEncodingException, OutOfMemoryError {

		isReload = true;

		m_lines.clear();
		bitmapBeans.clear();
		nextPageBitmapBean = null;

		m_mbBufEnd = m_mbBufBegin;
		String strParagraph = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String strReturn = "";
		String url = null;// 图片地址
		String title = null;// 标题

		int type = 0;// 1：图片 2：标题 0：普通

		pageDownHasBitmapShowNext = false;

		String comment = null;

		int m_fontSize = this.m_fontSize;

		int start, end;
		if (isPageDown && nextPageBitmapBeanForReload != null) {
			int bitmapH = nextPageBitmapBeanForReload.bitmap.getHeight();
			int n = bitmapH / mLineHeight;
			int a = bitmapH % mLineHeight;
			if (a > 0) {
				n++;
			}
			bitmapBeans.add(nextPageBitmapBeanForReload);
			for (int j = 0; j < n; j++) {
				lines.add(new PageFactoryNode(1, "", "", 0, 0, -1, -1, "", null));
			}
		} else if (isPageUp && needSpaceLinesTopForRelaod) {
			for (int j = 0; j < spaceLinesForRelaod; j++) {
				lines.add(new PageFactoryNode(1, "", "", 0, 0, -1, -1, "", null));
			}
		}

		while (getLeftLineSpace(lines) >= maxLineHeight && m_mbBufEnd < m_mbBufLen) {
			PageFactoryNode tempFactoryNode = null;
			byte b0;
			boolean hasSpecial = false;
			type = 0;

			int pSize = 0;

			int i = m_mbBufEnd;
			for (; i < m_mbBufLen;) {
				b0 = m_mbBuf.get(i++);
				if (b0 == 10) {
					break;
				} else if (b0 == 8) {
					String specialString = null;
					int j = i;
					for (; j < m_mbBufLen; j++) {
						if (m_mbBuf.get(j) == 8) {
							break;
						}
						if (j >= m_mbBufLen - 1) {
							break;
						}
					}
					int length = j - i;
					if (i + length - 1 >= m_mbBufLen) {
						continue;
					}

					try {
						byte[] tempb = new byte[length];
						for (int x = 0; x < length; x++) {
							int tempi = m_mbBuf.get(i + x);
							tempb[x] = (byte) ((tempi > MyEncode.a6() && tempi < MyEncode.a5()) ? tempi - 1 : tempi);
						}
						specialString = new String(tempb, m_strCharsetName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (specialString != null && specialString.indexOf(FusionCode.SD_PATH) != -1) {
						hasSpecial = true;
						type = 1;
						url = specialString;
						i = i + length + 1;
						break;
					}
					if (specialString != null && specialString.indexOf("epubtitle:") != -1) {
						hasSpecial = true;
						type = 2;
						title = specialString;
						i = i + length + 1;
						break;
					}
					break;
				}
			}

			int nParaSize = i - m_mbBufEnd;

			byte[] buf = new byte[nParaSize];
			for (i = 0; i < nParaSize; i++) {
				b0 = m_mbBuf.get(m_mbBufEnd + i);
				buf[i] = (byte) ((b0 > MyEncode.a6() && b0 < MyEncode.a5()) ? b0 - 1 : b0);
			}
			byte[] paraBuf = buf;
			start = m_mbBufEnd;
			end = -1;
			m_mbBufEnd += paraBuf.length;
			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
				if (hasSpecial) {
					if (type == 1) {
						strParagraph = strParagraph.replace("\b" + url + "\b", "");
					} else if (type == 2) {
						strParagraph = strParagraph.replaceAll("\b", "");
						strParagraph = strParagraph.replaceAll("epubtitle:", "");
					}
				} else {
					// 建立每段所需数据
					int position7 = strParagraph.indexOf("\u0007");
					String paramString;
					if (position7 != -1) {
						paramString = strParagraph.substring(0, position7);
						start += strParagraph.substring(0, position7 + 1).getBytes(m_strCharsetName).length;
						strParagraph = strParagraph.substring(position7 + 1);
						if (paramString.indexOf(":") != -1)
							params = paramString.split(":");
						else
							params = new String[7];
					} else if (!"\n".equals(strParagraph)) {
						String headString = getHeadString();
						int position71 = headString.indexOf("\u0007");
						if (position71 != -1) {
							paramString = headString.substring(0, position71);
							if (paramString.indexOf(":") != -1) {
								params = paramString.split(":");
								pSize = headString.substring(position71 + 1).length();
							} else {
								params = new String[7];
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			} else {
				strReturn = "";
			}
			int tempFontSize;
			while (strParagraph.length() > 0) {
				if (params.length > 2 && !" ".equals(params[2]) && params[2] != null) {
					tempFontSize = params[2].endsWith("px") ? (int) (Integer.parseInt(params[2].replace("px", "")) * LogicFace.density) : m_fontSize;
				} else {
					tempFontSize = m_fontSize;
				}
				tempFontSize += fontChangeSize;
				mPaint.setTextSize(tempFontSize);

				int nSize;
				if (pSize == 0 && isNewBook == 1) {
					if (!strParagraph.startsWith("　")) {
						nSize = mPaint.breakText(strParagraph, true, mVisibleWidth - mPaint.measureText("　　"), null);
					} else {
						nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
					}
				} else {
					nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				}

				// 获取一行
				String content = strParagraph.substring(0, nSize);
				if (type == 2) {
					lines.add(new PageFactoryNode(2, content, params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0, -1,
							-1, -1, "", null));
				} else {
					try {
						end = start + content.getBytes(m_strCharsetName).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					tempFactoryNode = new PageFactoryNode(0, content, params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0,
							pSize, start, end, comment, params);
					lines.add(tempFactoryNode);
					start = end;
				}
				pSize += nSize;
				strParagraph = strParagraph.substring(nSize);
				if (getLeftLineSpace(lines) < (tempFactoryNode != null ? (tempFactoryNode.line_height == -1 ? maxLineHeight : tempFactoryNode.line_height + fontChangeSize)
						: maxLineHeight)) {
					break;
				}
			}

			if (strParagraph.length() != 0) {
				try {
					if (type == 2) {
						m_mbBufEnd -= ("\b" + title + "\b").getBytes(m_strCharsetName).length;
						for (int k = lines.size() - 1; k >= 0; k--) {
							if (lines.get(k).type == 2) {
								lines.remove(k);
								lines.add(
										k,
										new PageFactoryNode(0, "", params[0] != null ? params[0] : "", params[1] != null ? Integer.parseInt(params[1].replace("\u0007", "")) : 0,
												0, -1, -1, "", params));
							}
						}
					} else {
						m_mbBufEnd -= (strParagraph + strReturn).getBytes(m_strCharsetName).length;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				if (hasSpecial && type == 1) {
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeFile(url);
					} catch (Error e) {
						e.printStackTrace();
						System.gc();
					}
					if (bitmap != null) {
						int bitmapW = bitmap.getWidth();
						int bitmapH = bitmap.getHeight();
						if (bitmapW > mVisibleWidth) {
							bitmap = Util.scaleBitmapByW(bitmap, mVisibleWidth);
							bitmapW = bitmap.getWidth();
							bitmapH = bitmap.getHeight();
						}

						int currentLines = lines.size();
						PageBitmapBean pageBitmapBean = new PageBitmapBean();
						pageBitmapBean.bitmap = bitmap;
						pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - bitmapW) / 2.0f);
						pageBitmapBean.y = (getCurrentLineSpace(lines) + paragraphSpace);
						pageBitmapBean.filePath = url;
						int n = bitmapH / mLineHeight;
						int a = bitmapH % mLineHeight;
						if (a > 0) {
							n++;
						}
						pageBitmapBean.lines = n;
						showBitmapPD(lines, url, pageBitmapBean, bitmapW, bitmapH, currentLines, n);
					}
				}
			}
		}
		m_lines = lines;
		mPaint.setTextSize(bookNameTextSize);
	}

	public void showBitmapReload(Vector<PageFactoryNode> lines, String url, PageBitmapBean pageBitmapBean, int bitmapW, int bitmapH, int currentLines, int n)
			throws OutOfMemoryError {
		if (mVisibleHeight - mLineHeight * currentLines >= bitmapH) {
			bitmapBeans.add(pageBitmapBean);
			for (int j = 0; j < n; j++) {
				lines.add(new PageFactoryNode(1, "", "", 0, 0, -1, -1, "", null));
			}
		} else {
			if (bitmapH > mVisibleHeight) {
				pageBitmapBean.bitmap = Util.scaleBitmapByH(pageBitmapBean.bitmap, mVisibleHeight);
				pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - pageBitmapBean.bitmap.getWidth()) / 2.0f);
				pageBitmapBean.y = (mLineHeight * currentLines + marginTop);
				int i = bitmapH / mLineHeight;
				int a = bitmapH % mLineHeight;
				if (a > 0) {
					i++;
				}
				pageBitmapBean.lines = i;
				showBitmapReload(lines, url, pageBitmapBean, pageBitmapBean.bitmap.getWidth(), pageBitmapBean.bitmap.getHeight(), currentLines, i);
			} else {
				nextPageBitmapBean = pageBitmapBean;
				nextPageBitmapBean.y = marginTop;
				pageDownHasBitmapShowNextLength = url.length();
				int leftLines = getLeftLineSpace(lines) / mLineHeight;
				for (int j = 0; j < leftLines; j++) {
					lines.add(new PageFactoryNode(1, "", "", 0, 0, -1, -1, "", null));
				}
			}
		}
	}

	private static Bitmap bitmapWhite = null, bitmapBlack = null;
	private Bitmap notes;

	private void draw(Canvas c, PageBitmapBean bitmapBean) {
		if (c != null) {
			if (bitmapWhite == null) {
				bitmapWhite = BitmapFactory.decodeResource(context.getResources(), R.drawable.fangda_white);
			}
			if (bitmapBlack == null) {
				bitmapBlack = BitmapFactory.decodeResource(context.getResources(), R.drawable.fangda_black);
			}
			Bitmap tempBitmap;
			if (SettingManager.getInstance().settingNode.mode == 0) {
				tempBitmap = bitmapWhite;
			} else {
				tempBitmap = bitmapBlack;
			}
			c.drawBitmap(tempBitmap, bitmapBean.x + bitmapBean.bitmap.getWidth() - tempBitmap.getWidth(), bitmapBean.y + bitmapBean.bitmap.getHeight() - tempBitmap.getHeight()
					+ height, mPaint);
		}
	}

	public void onDraw(Canvas c) throws OutOfMemoryError {
		BookSelect tempBookSelect = null;
		if (m_lines.size() == 0) {
			m_mbBufEnd = m_mbBufBegin;
			m_lines = pageDown();
			isPageDown = true;
			calculatePercent();
		}

		drawCrossLineFlag = false;
		drawCrossLineBookSelect = null;
		drawSelectCount = 0;

		bookSelects.clear();
		bookComments.clear();
		selectRects.clear();

		if (m_book_bg != null) {
			c.drawBitmap(m_book_bg, 0, 0, mPaint);
		} else {
			c.drawColor(m_backColor);
		}
		int y = marginTop;
		int m_fontSize;

		m_fontSize = this.m_fontSize;

		for (int i = 0; i < bitmapBeans.size(); i++) {
			PageBitmapBean tempBean = bitmapBeans.get(i);
			c.drawBitmap(tempBean.bitmap, tempBean.x, tempBean.y + height, mPaint);
			draw(c, tempBean);
		}

		int lineIndex = 0;
		int tempFontSize, tempMargin;
		int marginWidth = BookPageFactory.marginWidth;
		for (PageFactoryNode node : m_lines) {
			tempFontSize = (node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize;
			tempMargin = BookPageFactory.marginWidth;
			y += node.line_height != -1 ? node.line_height + fontChangeSize : mLineHeight;

			if (node.pSize == 0 && isNewBook == 1) {
				y += paragraphSpace;
			}

			if (node.type == 2) {
				mPaint.setColor(m_chapterColor);
				mPaint.setTextSize(m_fontSize + fontChangeSize);
				mPaint.setFakeBoldText(true);
			} else {
				if (isNightMode) {
					mPaint.setColor(FusionCode.TEXT_COLOR_NIGHT);
					if (SettingManager.getInstance().settingNode.bg == 4) {
						mPaint.setColor(FusionCode.TEXT_COLOR_LIGHT);
					}
				} else {
					mPaint.setColor(!"".equals(node.color) ? Color.parseColor(node.color) : m_textColor);
				}
				mPaint.setTextSize(tempFontSize);
				mPaint.setTextAlign(node.text_align);
				mPaint.setFakeBoldText(false);
			}

			int textWidth = (int) mPaint.measureText(node.content);
			if (node.aliginType == 0) {
				tempMargin = BookPageFactory.marginWidth;
				if (node.pSize == 0 && isNewBook == 1 && !node.content.startsWith("　")) {
					node.content = "　　" + node.content;
				}
				node.drawText(c, tempMargin, y, mPaint, m_textColor, isNightMode);
			} else if (node.aliginType == 1) { // 居中模式
				tempMargin = (mWidth - textWidth) / 2;
				node.drawText(c, mWidth / 2, y, mPaint, m_textColor, isNightMode);
			} else if (node.aliginType == 2) { // 居右模式
				tempMargin = mWidth - BookPageFactory.marginWidth - textWidth;
				node.drawText(c, mWidth - BookPageFactory.marginWidth, y, mPaint, m_textColor, isNightMode);
			}
			selectRects.add(new Rect(0, (y - tempFontSize + FONT_DIS), mWidth, y + FONT_DIS));

			drawBookselect(c, y, node, tempBookSelect, lineIndex, tempMargin, tempFontSize);

			lineIndex++;
		}
		drawSpecialText(c);
	}

	public void drawBookselect(Canvas c, int y, PageFactoryNode node, BookSelect tempBookSelect, int currentLine, int tempMarginWidth, int tempFontSize) {
		boolean hasDrawed = false;
		int lineHeight = (int) (2 * LogicFace.density);
		int currentLineDrawCount = 0;

		if (BookSelectDBHelper.getInstance().bookSelectList.size() > 0) {
			for (int j = 0; j < BookSelectDBHelper.getInstance().bookSelectList.size(); j++) {
				BookSelect tempBookSelect1 = BookSelectDBHelper.getInstance().bookSelectList.get(j);

				int start = -1;
				int end = -1;

				int pointLeftY = y + FONT_DIS;
				int pointRightY = y + FONT_DIS;
				int pointLeftX, pointRightX;

				if (!((node.htmlName + ":" + node.tagPCount).equals(tempBookSelect1.startP)) && !((node.htmlName + ":" + node.tagPCount).equals(tempBookSelect1.endP))) {
					if (drawCrossLineFlag && !hasDrawed) {
						if (j == BookSelectDBHelper.getInstance().bookSelectList.size() - 1) {
							pointLeftX = tempMarginWidth;
							pointRightX = (int) (tempMarginWidth + mPaint.measureText(node.content.substring(0)) + node.content.substring(0).length() * node.spaceOfWords);
							mPaint.setColor(Color.RED);
							c.drawRect(pointLeftX, pointLeftY, pointRightX, pointRightY + lineHeight, mPaint);
							bookSelects.put(new Rect(pointLeftX, y - tempFontSize, pointRightX, pointLeftY), drawCrossLineBookSelect);
						}
					}
				} else {
					if ((node.htmlName + ":" + node.tagPCount).equals(tempBookSelect1.startP) && tempBookSelect1.startSize >= node.pSize
							&& tempBookSelect1.startSize < node.pSize + node.content.length()) {
						start = tempBookSelect1.startSize - node.pSize;
					}

					if ((node.htmlName + ":" + node.tagPCount).equals(tempBookSelect1.endP) && tempBookSelect1.endSize > node.pSize
							&& tempBookSelect1.endSize <= node.pSize + node.content.length()) {
						end = tempBookSelect1.endSize - node.pSize;
					}

					if (start == -1 && end == -1) {
						if (drawCrossLineFlag && !hasDrawed) {
							if (j == BookSelectDBHelper.getInstance().bookSelectList.size() - 1) {
								pointLeftX = tempMarginWidth;
								pointRightX = (int) (tempMarginWidth + mPaint.measureText(node.content.substring(0)) + node.content.substring(0).length() * node.spaceOfWords);
								mPaint.setColor(Color.RED);
								c.drawRect(pointLeftX, pointLeftY, pointRightX, pointRightY + lineHeight, mPaint);
								bookSelects.put(new Rect(pointLeftX, y - tempFontSize, pointRightX, pointLeftY), drawCrossLineBookSelect);
							}
						}
					} else {
						drawSelectCount++;
						currentLineDrawCount++;

						if (start != -1 && end != -1) {
							pointLeftX = (int) (tempMarginWidth + mPaint.measureText(node.content.substring(0, start)) + node.content.substring(0, start).length()
									* node.spaceOfWords);
							pointRightX = (int) (tempMarginWidth + mPaint.measureText(node.content.substring(0, end)) + node.content.substring(0, end).length() * node.spaceOfWords);
							mPaint.setColor(Color.RED);
							c.drawRect(pointLeftX, pointLeftY, pointRightX, pointRightY + lineHeight, mPaint);

							bookSelects.put(new Rect(pointLeftX, y - tempFontSize, pointRightX, pointLeftY), tempBookSelect1);
							if (tempBookSelect1.type == 1) {
								addNotes(pointRightX, pointRightY, c, tempBookSelect1);
							}

							hasDrawed = true;
						} else if (start != -1) {
							pointLeftX = (int) (tempMarginWidth + mPaint.measureText(node.content.substring(0, start)) + node.content.substring(0, start).length()
									* node.spaceOfWords);
							pointRightX = (int) (tempMarginWidth + mPaint.measureText(node.content.substring(0)) + node.content.substring(0).length() * node.spaceOfWords);

							mPaint.setColor(Color.RED);
							c.drawRect(pointLeftX, pointLeftY, pointRightX, pointRightY + lineHeight, mPaint);

							bookSelects.put(new Rect(pointLeftX, y - tempFontSize, pointRightX, pointLeftY), tempBookSelect1);

							drawCrossLineFlag = true;
							drawCrossLineBookSelect = tempBookSelect1;

							hasDrawed = true;
							if (start == 0) {
								return;
							}
						} else if (end != -1) {
							pointLeftX = tempMarginWidth;
							pointRightX = (int) (tempMarginWidth + mPaint.measureText(node.content.substring(0, end)) + node.content.substring(0, end).length() * node.spaceOfWords);
							mPaint.setColor(Color.RED);
							c.drawRect(pointLeftX, pointLeftY, pointRightX, pointRightY + lineHeight, mPaint);

							bookSelects.put(new Rect(pointLeftX, y - tempFontSize, pointRightX, pointLeftY), tempBookSelect1);
							if (tempBookSelect1.type == 1) {
								addNotes(pointRightX, pointRightY, c, tempBookSelect1);
							}
							drawCrossLineFlag = false;
							hasDrawed = true;

							if (drawSelectCount == 1 || (drawSelectCount - currentLineDrawCount) == 0) {
								int ty = marginTop, tempMargin = tempMarginWidth;
								PageFactoryNode tnode;
								int textWidth;
								for (int i = 0; i < currentLine; i++) {
									tnode = m_lines.get(i);
									textWidth = (int) (mPaint.measureText(tnode.content) + tnode.content.length() * tnode.spaceOfWords);
									if (tnode.aliginType == 0) {
										tempMargin = marginWidth;
										if (tnode.pSize == 0 && isNewBook == 1 && !tnode.content.startsWith("　")) {
											tnode.content = "　　" + tnode.content;
										}
									} else if (tnode.aliginType == 1) { // 居中模式
										tempMargin = (mWidth - textWidth) / 2;
									} else if (tnode.aliginType == 2) { // 居右模式
										tempMargin = mWidth - marginWidth - textWidth;
									}
									ty += tnode.line_height != -1 ? tnode.line_height + fontChangeSize : mLineHeight;
									if (tnode.pSize == 0 && isNewBook == 1) {
										ty += paragraphSpace;
									}
									pointLeftX = tempMargin;
									pointRightX = (int) (tempMargin + mPaint.measureText(tnode.content.substring(0)) + tnode.content.substring(0).length() * tnode.spaceOfWords);

									mPaint.setColor(Color.RED);
									c.drawRect(pointLeftX, FONT_DIS + ty, pointRightX, FONT_DIS + ty + lineHeight, mPaint);
									bookSelects.put(new Rect(pointLeftX, ty - tempFontSize + FONT_DIS, pointRightX, FONT_DIS + ty), tempBookSelect1);
								}
							}

							if (end >= node.content.length()) {
								return;
							}
						}
					}
				}
			}
		}
	}

	private void addNotes(int left, int top, Canvas c, BookSelect tempBookSelect1) {
		int noteY = (int) (top + 3 * LogicFace.density);
		c.drawBitmap(notes, left, noteY - (notes.getHeight() >> 1), mPaint);
		bookComments.put(new Rect(left - 20, noteY - (notes.getHeight() >> 1) - 20, notes.getWidth() + left + 20, noteY + (notes.getHeight() >> 1) + 20), tempBookSelect1);
	}

	public void selectOnDraw(Canvas c, MotionEvent e, Bitmap bitmap) throws OutOfMemoryError {
		if (isNewBook == 0) {
			return;
		}
		BookSelect tempBookSelect = null;
		selectedString = null;
		selectedString = new StringBuffer();
		drawCrossLineFlag = false;
		drawCrossLineBookSelect = null;

		drawSelectCount = 0;

		bookSelects.clear();
		bookComments.clear();
		if (m_book_bg != null) {
			c.drawBitmap(m_book_bg, 0, 0, mPaint);
		} else {
			c.drawColor(m_backColor);
		}

		for (int i = 0; i < bitmapBeans.size(); i++) {
			PageBitmapBean tempBean = bitmapBeans.get(i);
			c.drawBitmap(tempBean.bitmap, tempBean.x, tempBean.y + height, mPaint);
			draw(c, tempBean);
		}

		PageFactoryNode node;
		int tempFontSize, tempMargin;
		int y = marginTop;

		int m_fontSize;

		m_fontSize = this.m_fontSize;
		int lineIndex = 0;
		String tempString;
		int marginWidth = BookPageFactory.marginWidth;

		if (!selectDraw.action_downInUp && !selectDraw.action_downInDown) {
			tempString = selectDraw.selectOnLongClickDraw(m_lines, e, c);
			if (tempString != null) {
				selectedString.append(tempString);
			}
		}

		int textWidth;
		for (int i = 0; i < m_lines.size(); i++) {
			node = m_lines.get(i);
			tempFontSize = (node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize;

			tempMargin = BookPageFactory.marginWidth;
			y = y + (node.line_height != -1 ? node.line_height + fontChangeSize : mLineHeight);
			if (node.pSize == 0 && isNewBook == 1) {
				y += paragraphSpace;
			}

			if (selectDraw.action_downInUp || selectDraw.action_downInDown) {
				tempString = selectDraw.selectOnMoveDraw(node, y, e, c, lineIndex, m_lines);
				if (tempString != null) {
					selectedString.append(tempString);
				}
			}

			if (node.type == 2) {
				mPaint.setColor(m_chapterColor);
				mPaint.setTextSize(m_fontSize + fontChangeSize);
				mPaint.setFakeBoldText(true);
			} else {
				if (isNightMode) {
					mPaint.setColor(FusionCode.TEXT_COLOR_NIGHT);
					if (SettingManager.getInstance().settingNode.bg == 4) {
						mPaint.setColor(FusionCode.TEXT_COLOR_LIGHT);
					}
				} else {
					mPaint.setColor(!"".equals(node.color) ? Color.parseColor(node.color) : m_textColor);
				}
				mPaint.setTextSize(tempFontSize);
				mPaint.setTextAlign(node.text_align);
				mPaint.setFakeBoldText(false);
			}

			textWidth = (int) (mPaint.measureText(node.content) + node.content.length() * node.spaceOfWords);
			if (node.aliginType == 0) {
				tempMargin = BookPageFactory.marginWidth;
				if (node.pSize == 0 && isNewBook == 1 && !node.content.startsWith("　")) {
					node.content = "　　" + node.content;
				}
				node.drawText(c, tempMargin, y, mPaint, m_textColor, isNightMode);
			} else if (node.aliginType == 1) { // 居中模式
				tempMargin = (mWidth - textWidth) / 2;
				node.drawText(c, mWidth / 2, y, mPaint, m_textColor, isNightMode);
			} else if (node.aliginType == 2) { // 居右模式
				tempMargin = mWidth - BookPageFactory.marginWidth - textWidth;
				node.drawText(c, mWidth - BookPageFactory.marginWidth, y, mPaint, m_textColor, isNightMode);
			}

			drawBookselect(c, y, node, tempBookSelect, lineIndex, tempMargin, tempFontSize);

			lineIndex++;
		}
		drawSpecialText(c);
		selectDraw.drawRollBitmap(c, y);
	}

	public class SelectDraw {
		public String[] rollbox_up_textInfo = new String[3], rollbox_down_textInfo = new String[3];
		private LinearLayout linearLayout_opt_menu, linearLayout_comments, realRelativeLayout_comment_opt;
		private TextView textView_comments;
		private ImageView imageView_opt_arrow, imageView_comments_arrow;
		private Button button_copy, button_bookselect, button_comment, button_share, button_menu_search, button_comment_del, button_comment_share;

		private Rect rollbox_up_rect = new Rect(0, 0, 0, 0), rollbox_down_rect = new Rect(0, 0, 0, 0);

		public int up_x, up_y_line, down_y_line, down_x, up_y, down_y;
		public boolean canDelSelect;
		public int showMenuType;
		private int opt_menu_height, comments_height, comments_opt_height, comments_width, comments_arrow_width, comments_arrow_height, comment_opt_button_width;
		public boolean isLongClickShow, isOptMenuShow, isCommentShow;

		private int arrow_width, arrow_height;

		private boolean isWHinited;

		private int C_TOP = (int) (27 * LogicFace.density), C_BOTTOM = (int) (22 * LogicFace.density);
		private int C_LEFT = (int) (24 * LogicFace.density);
		private boolean isCrossLine;

		public static final int TEXT_RECT_DIS = 3;
		public static final int ADD_DIS = 20;

		private boolean canMoveHorizontal = true;

		private Bitmap rollBox_up, rollBox_down;
		private int rollBox_w, rollBox_h;

		private boolean is_rollup_cross = false, is_rolldown_cross = false;

		public boolean action_downInUp, action_downInDown;

		public boolean isTxtFlag = false;
		private Paint defaultPaint = new Paint();
		private Rect defaultRect = new Rect();

		public SelectDraw(boolean isTxtFlag) {
			this.isTxtFlag = isTxtFlag;

			if (rollBox_up == null) {
				rollBox_up = BitmapFactory.decodeResource(LogicFace.currentActivity.getResources(), R.drawable.rollbox_up);
			}
			if (rollBox_down == null) {
				rollBox_down = BitmapFactory.decodeResource(LogicFace.currentActivity.getResources(), R.drawable.rollbox_down);
				rollBox_w = rollBox_down.getWidth();
				rollBox_h = rollBox_down.getHeight();
			}

			initView();
		}

		private void initView() {
			linearLayout_opt_menu = (LinearLayout) context.findViewById(R.id.linearLayout_opt_menu);

			linearLayout_comments = (LinearLayout) context.findViewById(R.id.linearLayout_comments);
			textView_comments = (TextView) context.findViewById(R.id.textview_comments);
			realRelativeLayout_comment_opt = (LinearLayout) context.findViewById(R.id.relativelayout_comments_opt);

			imageView_opt_arrow = (ImageView) context.findViewById(R.id.opt_menu_arrow);
			imageView_comments_arrow = (ImageView) context.findViewById(R.id.comments_arrow);

			button_copy = (Button) context.findViewById(R.id.button_copy);
			button_bookselect = (Button) context.findViewById(R.id.button_bookselect);
			button_comment = (Button) context.findViewById(R.id.button_comment);
			button_share = (Button) context.findViewById(R.id.button_share);
			button_menu_search = (Button) context.findViewById(R.id.button_menu_search);

			button_copy.setOnClickListener(context);
			button_bookselect.setOnClickListener(context);
			button_comment.setOnClickListener(context);
			button_share.setOnClickListener(context);
			button_menu_search.setOnClickListener(context);

			textView_comments.setOnClickListener(context);
			button_comment_del = (Button) context.findViewById(R.id.button_comment_del);
			button_comment_share = (Button) context.findViewById(R.id.button_comment_share);
			button_comment_del.setOnClickListener(context);
			button_comment_share.setOnClickListener(context);
		}

		private void initOptMenuWH() {
			opt_menu_height = linearLayout_opt_menu.getHeight();
			arrow_width = imageView_opt_arrow.getWidth();
			arrow_height = imageView_opt_arrow.getHeight();
		}

		private void initCommentsWH() {
			textView_comments.setText(tempBookSelect.comment);
			linearLayout_comments.invalidate();

			if (comments_opt_height == 0) {
				comments_opt_height = realRelativeLayout_comment_opt.getHeight();
			}
			if (comment_opt_button_width == 0) {
				comment_opt_button_width = button_comment_del.getWidth();
			}

			int textW;
			int linecount = 0;

			String tempString = tempBookSelect.comment;
			textW = (int) defaultPaint.measureText(tempString);
			defaultPaint.getTextBounds(tempString, 0, tempString.length(), defaultRect);

			if (textW > mVisibleWidth) {
				comments_width = (int) (mVisibleWidth + ADD_DIS * LogicFace.density * 2);
				int size;

				while (tempString.length() > 0) {
					size = defaultPaint.breakText(tempString, true, mVisibleWidth, null);
					tempString = tempString.substring(size);
					linecount++;
				}
				comments_height = (int) (defaultRect.height() * linecount + 40 * LogicFace.density * 2) + comments_opt_height;
			} else {
				comments_width = (int) (textW + ADD_DIS * LogicFace.density * 2);
				comments_height = (int) (defaultRect.height() + 40 * LogicFace.density * 2) + comments_opt_height;
			}

			if (comments_arrow_width == 0) {
				comments_arrow_width = imageView_comments_arrow.getWidth();
				comments_arrow_height = imageView_comments_arrow.getHeight();
			}

			if (comments_height > (mHeight >> 1) - 40) {
				comments_height = (mHeight >> 1) - 40;
			}
		}

		public boolean downInRollbox(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();

			action_downInUp = false;
			action_downInDown = false;

			if (rollbox_up_rect.contains(x, y)) {
				action_downInUp = true;
				return true;
			}
			if (rollbox_down_rect.contains(x, y)) {
				action_downInDown = true;
				return true;
			}
			return false;
		}

		public void hideLongclickShow() {
			isLongClickShow = false;
			rollbox_up_rect.set(0, 0, 0, 0);
			rollbox_down_rect.set(0, 0, 0, 0);
		}

		public String selectOnLongClickDraw(Vector<PageFactoryNode> lines, MotionEvent e, Canvas c) {
			String tempContent = null;
			int touchY, tempY, tempDis, minDis = mHeight, tempFontSize;
			PageFactoryNode node;

			touchY = (int) e.getY();

			PageFactoryNode tempNode;

			int currentY = marginTop;
			int currentLine = 0;
			int y = 0;

			for (int i = 0; i < lines.size(); i++) {
				tempNode = lines.get(i);
				currentY += tempNode.line_height != -1 ? tempNode.line_height + fontChangeSize : mLineHeight;
				if (tempNode.pSize == 0 && isNewBook == 1) {
					currentY += paragraphSpace;
				}
				tempFontSize = (tempNode.font_size != -1 ? tempNode.font_size : m_fontSize) + fontChangeSize;
				tempY = FONT_DIS + currentY - (tempFontSize >> 1);

				tempDis = Math.abs(touchY - tempY);
				if (tempDis < minDis) {
					minDis = tempDis;
					currentLine = i;
					y = currentY;
				}
			}
			node = lines.get(currentLine);

			if (node.type == 0 && !"".equals(node.content)) {
				selectedString = null;
				selectedString = new StringBuffer();

				mPaint.setColor(m_textColor);
				tempFontSize = (node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize;
				mPaint.setTextSize(tempFontSize);
				mPaint.setTextAlign(node.text_align);
				mPaint.setFakeBoldText(false);

				float textWidth = mPaint.measureText(node.content) + node.spaceOfWords * node.content.length();
				mPaint.setColor(m_selectBgColor);

				int tempMarginWidth = BookPageFactory.marginWidth;
				if (node.aliginType == 0) {
					tempMarginWidth = BookPageFactory.marginWidth;
					if (node.pSize == 0 && isNewBook == 1 && !isTxtFlag && !node.content.startsWith("　")) {
						node.content = "　　" + node.content;
					}
				} else if (node.aliginType == 1) { // 居中模式
					tempMarginWidth = (mWidth - (int) textWidth) / 2;
				} else if (node.aliginType == 2) { // 居右模式
					tempMarginWidth = mWidth - BookPageFactory.marginWidth - (int) textWidth;
				}

				c.drawRect(tempMarginWidth, (y - (node.font_size != -1 ? node.font_size : m_fontSize) - fontChangeSize), tempMarginWidth + textWidth, FONT_DIS + y, mPaint);

				up_x = tempMarginWidth;
				up_y = (y - (node.font_size != -1 ? node.font_size : m_fontSize) - fontChangeSize);
				down_x = tempMarginWidth + (int) textWidth;
				down_y = FONT_DIS + y;

				down_y_line = up_y_line = currentLine;

				rollbox_up_textInfo[0] = node.htmlName;
				rollbox_up_textInfo[1] = node.tagPCount + "";
				rollbox_up_textInfo[2] = node.pSize + "";

				currentStartPosition = 0;

				rollbox_down_textInfo[0] = node.htmlName;
				rollbox_down_textInfo[1] = node.tagPCount + "";
				rollbox_down_textInfo[2] = (node.pSize + node.content.length()) + "";
				currentEndPosition = node.content.length() - 1;

				upStartPosition = node.start;
				downEndPosition = node.end;

				isLongClickShow = true;
				isOptMenuShow = true;
				showOptMenu(up_x, up_y, down_x, down_y, false, 0);
				Util.vibrate(context, 50L);
				tempContent = node.content;
			}
			return tempContent;
		}

		public int changeUpX(int mx, int tempMargin, int currentLine, int type, PageFactoryNode temPageFactoryNode, int endPosition) {
			int startPosition = currentStartPosition;

			Vector<Rect> wordsRect = new Vector<Rect>();
			String content = temPageFactoryNode.content;
			int len = content.length();
			String tempWord;

			int tempLeft = tempMargin;
			int left, right;
			for (int i = 0; i < len; i++) {
				tempWord = content.substring(i, i + 1);
				left = tempLeft;
				right = (int) (left + mPaint.measureText(tempWord) + temPageFactoryNode.spaceOfWords);
				wordsRect.add(new Rect(left + 1, 0, right, 0));
				tempLeft += (right - left);
			}

			int i = 0;
			for (Rect tempRect : wordsRect) {
				if (i == 0 && mx < tempRect.centerX()) {
					startPosition = i;
					break;
				}

				if (i > 0 && i == (wordsRect.size() - 1) && mx >= wordsRect.get(i - 1).centerX()) {
					startPosition = i;
					break;
				}

				if (i > 0 && mx >= wordsRect.get(i - 1).centerX() && mx < tempRect.centerX()) {
					startPosition = i;
					break;
				}
				i++;
			}

			if (type == 0 && startPosition > endPosition) {
				startPosition = endPosition;
			}

			currentStartPosition = startPosition;
			return startPosition;
		}

		public int changeDownX(int mx, int tempMargin, int currentLine, int type, PageFactoryNode temPageFactoryNode, int startPosition) {
			int endPosition = currentEndPosition;

			Vector<Rect> wordsRect = new Vector<Rect>();
			String content = temPageFactoryNode.content;
			int len = content.length();
			String tempWord;

			int tempLeft = tempMargin;
			int left, right;
			for (int i = 0; i < len; i++) {
				tempWord = content.substring(i, i + 1);
				left = tempLeft;
				right = (int) (left + mPaint.measureText(tempWord) + temPageFactoryNode.spaceOfWords);
				wordsRect.add(new Rect(left + 1, 0, right, 0));
				tempLeft += (right - left);
			}

			int i = 0;
			for (Rect tempRect : wordsRect) {
				if ((i == 0 && wordsRect.size() == 1) || (i == 0 && mx < wordsRect.get(i + 1).centerX())) {
					endPosition = i;
					break;
				}

				if (i == wordsRect.size() - 1 && mx > tempRect.centerX()) {
					endPosition = i;
					break;
				}

				if (i < wordsRect.size() - 1 && mx >= tempRect.centerX() && mx < wordsRect.get(i + 1).centerX()) {
					endPosition = i;
					break;
				}

				i++;
			}

			if (type == 0 && endPosition < startPosition) {
				endPosition = startPosition;
			}

			currentEndPosition = endPosition;
			return endPosition;
		}

		public void changeY(int mx, int my, Vector<PageFactoryNode> lines, int currentLine, boolean isUp, int type, int startPosition, int endPosition) {
			int tempY;
			if (isUp) {
				tempY = my + (rollBox_h >> 1);
			} else {
				tempY = my - (rollBox_h >> 1);
			}
			int i = 0;
			for (Rect tempRect : selectRects) {
				if ((i == 0 && tempY < tempRect.bottom) || (i > 0 && i == (selectRects.size() - 1) && tempY >= selectRects.get(i - 1).bottom)
						|| (i > 0 && tempY >= selectRects.get(i - 1).bottom && tempY < tempRect.bottom)) {
					break;
				}
				i++;
			}
			if (currentLine != i && lines.get(i).type != 1) {
				if (isUp) {
					if (i >= down_y_line) {
						i = down_y_line;
						if (up_x >= down_x) {
							i = down_y_line - 1;
						}
					}
					up_y = selectRects.get(i).top;
					is_rollup_cross = true;
					up_y_line = i;
				} else {
					if (i <= up_y_line) {
						i = up_y_line;
						if (up_x >= down_x) {
							i = up_y_line + 1;
						}
					}
					down_y = selectRects.get(i).bottom;
					is_rolldown_cross = true;
					down_y_line = i;
				}
			}
			canMoveHorizontal = true;
		}

		public String selectOnMoveDraw(PageFactoryNode node, int y, MotionEvent e, Canvas c, int lineIndex, Vector<PageFactoryNode> lines) {
			int mx = (int) e.getX();
			int my = (int) e.getY();
			int tempFontSize;
			int tempLineHeight;

			boolean needUpdateUpX = false, needUpdateDownX = false;
			Rect textRect, lineRect;

			String s = null;
			textRect = new Rect(0, (y - (node.font_size != -1 ? node.font_size : m_fontSize) - fontChangeSize - TEXT_RECT_DIS), mWidth + TEXT_RECT_DIS, FONT_DIS + y + TEXT_RECT_DIS);
			int startPosition = 0, endPosition = node.content.length();
			mPaint.setTextSize((node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize);
			mPaint.setTextAlign(node.text_align);
			int tempMarginWidth = BookPageFactory.marginWidth;
			if (node.aliginType == 0) {
				if (node.pSize == 0 && isNewBook == 1 && !isTxtFlag) {
					if (!node.content.startsWith("　")) {
						node.content = "　　" + node.content;
					}
				} else {
					tempMarginWidth = BookPageFactory.marginWidth;
				}
			} else if (node.aliginType == 1) {
				tempMarginWidth = (int) ((mWidth - mPaint.measureText(node.content)) / 2);
			} else if (node.aliginType == 2) {
				tempMarginWidth = (int) (mWidth - BookPageFactory.marginWidth - mPaint.measureText(node.content));
			}

			tempLineHeight = node.line_height != -1 ? node.line_height + fontChangeSize : mLineHeight;
			tempFontSize = (node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize;

			if (!(textRect.bottom < up_y || textRect.top > down_y)) {

				if (textRect.contains(up_x, up_y) && textRect.contains(down_x, down_y)) {
					lineRect = new Rect(0, y - tempFontSize - TEXT_RECT_DIS, mWidth, FONT_DIS + y + TEXT_RECT_DIS);
					isCrossLine = false;

					startPosition = currentStartPosition;
					endPosition = currentEndPosition;

					if (action_downInUp) {
						if (is_rollup_cross) {
							startPosition = changeUpX(mx, tempMarginWidth, lineIndex, 1, node, endPosition);
							needUpdateUpX = true;
							is_rollup_cross = false;
						}
						int move_dis_x = mx - up_x;
						int move_dis_y = my - (up_y - (rollBox_h >> 1));

						if (Math.abs(move_dis_x) > tempFontSize >> 2) {
							startPosition = changeUpX(mx, tempMarginWidth, lineIndex, 0, node, endPosition);
							needUpdateUpX = true;
						}

						if (Math.abs(move_dis_y) > tempLineHeight >> 1 && move_dis_y < 0) {
							changeY(mx, my, lines, lineIndex, true, 0, startPosition, endPosition);
						}

					} else if (action_downInDown) {
						if (is_rolldown_cross) {
							endPosition = changeDownX(mx, tempMarginWidth, lineIndex, 2, node, startPosition);
							needUpdateDownX = true;
							is_rolldown_cross = false;
						}

						int move_dis_x = mx - down_x;
						int move_dis_y = my - (down_y + (rollBox_h >> 1));

						if (Math.abs(move_dis_x) > tempFontSize >> 2) {
							endPosition = changeDownX(mx, tempMarginWidth, lineIndex, 0, node, startPosition);
							needUpdateDownX = true;
						}

						if (Math.abs(move_dis_y) > tempLineHeight >> 1 && move_dis_y > 0) {
							changeY(mx, my, lines, lineIndex, false, 0, startPosition, endPosition);
						}
					}
				} else if (textRect.contains(up_x, up_y)) {

					isCrossLine = true;

					lineRect = new Rect(0, y - tempFontSize - TEXT_RECT_DIS, mWidth, FONT_DIS + y + TEXT_RECT_DIS);

					startPosition = currentStartPosition;

					if (action_downInUp) {
						if (is_rollup_cross) {
							startPosition = changeUpX(mx, tempMarginWidth, lineIndex, 1, node, endPosition);
							needUpdateUpX = true;
							is_rollup_cross = false;
						}
						int move_dis_x = mx - up_x;
						int move_dis_y = my - (up_y - (rollBox_h >> 1));
						if (Math.abs(move_dis_x) > tempFontSize >> 2 && canMoveHorizontal) {
							startPosition = changeUpX(mx, tempMarginWidth, lineIndex, 1, node, endPosition);
							needUpdateUpX = true;
						}

						if (Math.abs(move_dis_y) > tempLineHeight >> 1) {
							if (move_dis_y < 0) {
								changeY(mx, my, lines, lineIndex, true, 0, startPosition, endPosition);
							} else if (move_dis_y >= 0) {
								changeY(mx, my, lines, lineIndex, true, 0, startPosition, endPosition);
							}
						}
					}
				} else if (textRect.contains(down_x, down_y)) {

					isCrossLine = true;

					lineRect = new Rect(0, y - tempFontSize - TEXT_RECT_DIS, mWidth, FONT_DIS + y + TEXT_RECT_DIS);

					endPosition = currentEndPosition;

					if (action_downInDown) {
						if (is_rolldown_cross) {
							endPosition = changeDownX(mx, tempMarginWidth, lineIndex, 2, node, startPosition);
							needUpdateDownX = true;
							is_rolldown_cross = false;
						}

						int move_dis_x = mx - down_x;
						int move_dis_y = my - (down_y + (rollBox_h >> 1));

						if (Math.abs(move_dis_x) > tempFontSize >> 2 && canMoveHorizontal) {
							endPosition = changeDownX(mx, tempMarginWidth, lineIndex, 2, node, startPosition);
							needUpdateDownX = true;
						}

						if (Math.abs(move_dis_y) > tempLineHeight >> 1) {
							if (move_dis_y < 0) {
								changeY(mx, my, lines, lineIndex, false, 0, startPosition, endPosition);
							} else if (move_dis_y >= 0) {
								changeY(mx, my, lines, lineIndex, false, 0, startPosition, endPosition);
							}
						}
					}
				}
				s = drawRect(node, y, c, needUpdateUpX, needUpdateDownX, startPosition, endPosition, tempMarginWidth);
			}

			return s;
		}

		public String drawRect(PageFactoryNode node, int y, Canvas c, boolean needUpdateUpX, boolean needUpdateDownX, int startPosition, int endPosition, int tempMarginWidth) {
			mPaint.setTextSize((node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize);
			mPaint.setTextAlign(node.text_align);
			mPaint.setFakeBoldText(false);

			if (startPosition <= 0) {
				startPosition = 0;
			} else if (startPosition >= node.content.length()) {
				startPosition = node.content.length() - 1;
			}

			int selectLeft, selectRight;
			if (startPosition == 0) {
				selectLeft = tempMarginWidth;
			} else {
				String tempText = node.content.substring(0, startPosition);
				selectLeft = (int) (tempMarginWidth + mPaint.measureText(tempText) + tempText.length() * node.spaceOfWords);
			}

			int i = endPosition + 1;

			if (i >= node.content.length()) {
				i = node.content.length();
			} else if (i <= startPosition) {
				i = startPosition + 1;
			}

			String tempText = node.content.substring(startPosition, i);
			mPaint.setColor(m_selectBgColor);
			selectRight = (int) (selectLeft + mPaint.measureText(tempText) + tempText.length() * node.spaceOfWords);

			c.drawRect(selectLeft, y - (node.font_size != -1 ? node.font_size : m_fontSize) - fontChangeSize, selectRight, FONT_DIS + y, mPaint);

			if (needUpdateUpX) {
				up_x = selectLeft;
				rollbox_up_textInfo[0] = node.htmlName;
				rollbox_up_textInfo[1] = node.tagPCount + "";
				rollbox_up_textInfo[2] = (node.pSize + startPosition) + "";
				if (startPosition == 0) {
					upStartPosition = node.start;
				} else {
					try {
						upStartPosition = node.start + node.content.substring(0, startPosition).getBytes(m_strCharsetName).length;
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
			}
			if (needUpdateDownX) {
				down_x = selectRight;
				rollbox_down_textInfo[0] = node.htmlName;
				rollbox_down_textInfo[1] = node.tagPCount + "";
				rollbox_down_textInfo[2] = (node.pSize + i) + "";
				try {
					downEndPosition = node.start + node.content.substring(0, i).getBytes(m_strCharsetName).length;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			return tempText;
		}

		public void drawRollBitmap(Canvas c, int y) {
			if (isLongClickShow) {
				int rollbox_up_x = up_x - (rollBox_w >> 1), rollbox_up_y = up_y - rollBox_h;
				int rollbox_down_x = down_x - (rollBox_w >> 1), rollbox_down_y = down_y;

				c.drawBitmap(rollBox_up, rollbox_up_x, rollbox_up_y, mPaint);
				c.drawBitmap(rollBox_down, rollbox_down_x, rollbox_down_y, mPaint);

				rollbox_up_rect = null;
				rollbox_up_rect = new Rect(rollbox_up_x - 20, rollbox_up_y - 20, rollBox_up.getWidth() + rollbox_up_x + 20, rollBox_up.getHeight() + rollbox_up_y + 20);

				rollbox_down_rect = null;
				rollbox_down_rect = new Rect(rollbox_down_x - 20, rollbox_down_y - 20, rollBox_down.getWidth() + rollbox_down_x + 20, rollBox_down.getHeight() + rollbox_down_y + 20);
			}
		}

		public void hideOptMenu() {
			isOptMenuShow = false;
			canDelSelect = false;
			linearLayout_opt_menu.setVisibility(View.GONE);
			imageView_opt_arrow.setVisibility(View.GONE);
		}

		public void hideComment() {
			isCommentShow = false;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout_comments.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			linearLayout_comments.setLayoutParams(lp);
			linearLayout_comments.invalidate();
			linearLayout_comments.setVisibility(View.GONE);
			imageView_comments_arrow.setVisibility(View.GONE);
		}

		public void getSelectBook(Rect rect) {
			tempBookSelect = bookSelects.get(rect);
		}

		public void showComments(Rect rect) {
			tempBookSelect = bookComments.get(rect);
			isCommentShow = true;
			initCommentsWH();

			int top, left, right, bottom, arrowTop, arrowLeft;

			if (rect.top >= mHeight - rect.bottom) {
				top = rect.top - comments_height - C_TOP;
				arrowTop = rect.top - comments_arrow_height;
				bottom = (int) (mHeight - (arrowTop + C_BOTTOM) + 7 * LogicFace.density);
				imageView_comments_arrow.setBackgroundResource(R.drawable.arrow_down);
			} else {
				bottom = 0;
				top = rect.bottom;
				arrowTop = (int) (top + 7 * LogicFace.density);
				imageView_comments_arrow.setBackgroundResource(R.drawable.arrow_up);
			}

			arrowLeft = rect.left + (rect.width() >> 1) - (comments_arrow_width >> 1);
			if (comments_width > mVisibleWidth + (C_LEFT << 1)) {
				left = marginWidth - C_LEFT;
			} else {
				left = rect.left + (rect.width() >> 1) - (comments_width >> 1);
				if (left < marginWidth) {
					left = marginWidth - C_LEFT;
				} else if (left + comments_width > mWidth - border_width) {
					left = mWidth - BookActivity.bg_border0.getWidth() - comments_width + C_LEFT;
				}
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout_comments.getLayoutParams();
			right = 0;
			if (rect.top >= mHeight - rect.bottom) {
				lp.height = -1;
			} else {
				lp.height = -2;
			}

			int tempRight = mWidth - left - right;
			float tempWidth = comment_opt_button_width * 2 + 10 * LogicFace.density;
			if (tempRight < tempWidth) {
				left = (int) (mWidth - (tempWidth));
			}

			if (arrowLeft < left + comments_arrow_width * LogicFace.density) {
				arrowLeft = (int) (left + comments_arrow_width * LogicFace.density);
			} else if (arrowLeft > mWidth - comments_arrow_width * LogicFace.density) {
				arrowLeft = (int) (mWidth - comments_arrow_width * LogicFace.density);
			}
			lp.setMargins(left, top, right, bottom);
			linearLayout_comments.setLayoutParams(lp);
			linearLayout_comments.setVisibility(View.VISIBLE);
			linearLayout_comments.invalidate();

			RelativeLayout.LayoutParams lp_arrow = (RelativeLayout.LayoutParams) imageView_comments_arrow.getLayoutParams();
			lp_arrow.setMargins(arrowLeft, arrowTop, 0, 0);
			imageView_comments_arrow.setLayoutParams(lp_arrow);
			imageView_comments_arrow.setVisibility(View.VISIBLE);
			imageView_comments_arrow.invalidate();
		}

		public void showOptMenu(int upX, int upY, int downX, int downY, boolean canDel, int type) {
			isOptMenuShow = true;
			canDelSelect = canDel;
			if (canDel) {
				isCrossLine = false;
			}

			int top, left;
			int arrowTop;

			boolean isCenter = false;
			if (!isWHinited) {
				initOptMenuWH();
			}

			int tempDis = rollBox_h;
			if (type == 1)
				tempDis = 0;
			showMenuType = type;

			int upDistance = upY - tempDis;
			int downDistance = mHeight - (downY + tempDis);

			if (upDistance >= downDistance) {
				top = (upDistance - arrow_height - opt_menu_height);
				arrowTop = (top + opt_menu_height - (int) (2 * LogicFace.density));
				if (top <= 0) {
					isCenter = true;
					top = mHeight - opt_menu_height >> 1;
					arrowTop = (top + opt_menu_height - (int) (2 * LogicFace.density));
				}
				imageView_opt_arrow.setBackgroundResource(R.drawable.menu_arrow_down);
			} else {
				top = downY + tempDis + arrow_height;
				arrowTop = (top - arrow_height + (int) (3 * LogicFace.density));
				imageView_opt_arrow.setBackgroundResource(R.drawable.menu_arrow_up);
				if (top + opt_menu_height >= mHeight) {
					isCenter = true;
					top = mHeight - opt_menu_height >> 1;
					arrowTop = (top + opt_menu_height - (int) (2 * LogicFace.density));
					imageView_opt_arrow.setBackgroundResource(R.drawable.menu_arrow_down);
				}
			}

			if (isCrossLine || isCenter) {
				left = mWidth - border_width - arrow_width >> 1;
			} else {
				left = upX + (downX - upX - arrow_width >> 1);
			}

			if (canDel) {
				button_bookselect.setText(R.string.reading_del);
			} else {
				button_bookselect.setText(R.string.reading_bookselect);
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) linearLayout_opt_menu.getLayoutParams();
			lp.width = -1;
			lp.setMargins((int) (15 * LogicFace.density), top, (int) (15 * LogicFace.density), 0);
			linearLayout_opt_menu.setLayoutParams(lp);
			linearLayout_opt_menu.setVisibility(View.VISIBLE);
			linearLayout_opt_menu.invalidate();

			RelativeLayout.LayoutParams lp_arrow = (RelativeLayout.LayoutParams) imageView_opt_arrow.getLayoutParams();

			if (left < (int) (30 * LogicFace.density)) {
				left = (int) (35 * LogicFace.density);
			} else if (left > LogicFace.screenWidth - (int) (30 * LogicFace.density) - arrow_width) {
				left = LogicFace.screenWidth - (int) (35 * LogicFace.density) - arrow_width;
			}

			lp_arrow.setMargins(left, arrowTop, 0, 0);
			imageView_opt_arrow.setLayoutParams(lp_arrow);
			imageView_opt_arrow.setVisibility(View.VISIBLE);
			imageView_opt_arrow.invalidate();

		}

		public void recycle() {
			context = null;
			if (rollBox_up != null && !rollBox_up.isRecycled()) {
				rollBox_up.recycle();
				rollBox_up = null;
			}
			if (rollBox_down != null && !rollBox_down.isRecycled()) {
				rollBox_down.recycle();
				rollBox_down = null;
			}

			rollbox_up_textInfo = null;
			rollbox_down_textInfo = null;

			linearLayout_opt_menu = null;
			textView_comments = null;
			linearLayout_comments = null;
			realRelativeLayout_comment_opt = null;
			imageView_opt_arrow = null;
			imageView_comments_arrow = null;
			defaultPaint = null;
			defaultRect = null;

			button_copy = null;
			button_bookselect = null;
			button_comment = null;
			button_share = null;
			button_menu_search = null;
			button_comment_del = null;
			button_comment_share = null;

			System.gc();
		}
	}

	protected void calculatePercent() {
		fPercent = (float) (m_mbBufBegin * 1.0 / m_mbBufLen);

		MySeekBar.currentPercent = df.format(fPercent * 100) + "%";
		if (MySeekBar.currentPercent.equals("100.0%")) {
			MySeekBar.currentPercent = "99.9%";
		}

		int tempPoint = 0;
		if (fPercent < fixPercent) {
			tempPoint = 1;
		} else if (fPercent > 29 * fixPercent) {
			tempPoint = 30;
		} else {
			for (int i = 1; i <= 28; i++) {
				if (fPercent >= i * fixPercent && fPercent < (i + 1) * fixPercent) {
					tempPoint = i + 1;
				}
			}
		}
		if (tempPoint != currentPoint) {
			percentHandler.sendMessage(percentHandler.obtainMessage(330, tempPoint));
			currentPoint = tempPoint;
		}

		if (context != null) {
			context.updateChapterName();
		}
	}

	public void initBookName(String bookName) {
		this.bookName = bookName;
		mPaint.setTextSize(bookNameTextSize);
		bookNameX = marginWidth;
		mPaint.setTextSize(m_fontSize + fontChangeSize);
		bookNameY = (int) (7 * LogicFace.density);
	}

	public void setChapterName(String chapterName) {
		if (chapterName != null && !chapterName.equals(this.chapterName)) {
			this.chapterName = chapterName;
		}
		if (chapterName != null) {
			this.chapterName = chapterName;
		}
	}

	public void clear() {
		drawCrossLineBookSelect = null;
		selectedString = null;
		context = null;
		params = null;

		if (mPaint != null) {
			mPaint = null;
		}

		percentHandler = null;

		if (bitmapBeans != null) {
			for (int i = 0; i < bitmapBeans.size(); i++) {
				bitmapBeans.get(i).bitmap.recycle();
			}
			bitmapBeans.clear();
			bitmapBeans = null;
		}

		if (m_book_bg != null && !m_book_bg.isRecycled()) {
			m_book_bg.recycle();
			m_book_bg = null;
		}

		if (notes != null && !notes.isRecycled()) {
			notes.recycle();
			notes = null;
		}

		if (nextPageBitmapBean != null) {

			if (nextPageBitmapBean.bitmap != null && !nextPageBitmapBean.bitmap.isRecycled()) {
				nextPageBitmapBean.bitmap.recycle();
				nextPageBitmapBean.bitmap = null;
			}
			nextPageBitmapBean = null;
		}

		if (nextPageBitmapBeanForReload != null) {

			if (nextPageBitmapBeanForReload.bitmap != null && !nextPageBitmapBeanForReload.bitmap.isRecycled()) {
				nextPageBitmapBeanForReload.bitmap.recycle();
				nextPageBitmapBeanForReload.bitmap = null;
			}
			nextPageBitmapBeanForReload = null;
		}

		if (prePageBitmapBean != null) {

			if (prePageBitmapBean.bitmap != null && !prePageBitmapBean.bitmap.isRecycled()) {
				prePageBitmapBean.bitmap.recycle();
				prePageBitmapBean.bitmap = null;
			}
			prePageBitmapBean = null;
		}

		if (m_lines != null) {
			m_lines.clear();
			m_lines = null;
		}

		if (selectDraw != null) {
			selectDraw.recycle();
			selectDraw = null;
		}
		context = null;
		if (bookSelects != null) {
			bookSelects.clear();
			bookSelects = null;
		}
		if (bookComments != null) {
			bookComments.clear();
			bookComments = null;
		}

		if (selectRects != null) {
			selectRects.clear();
			selectRects = null;
		}

		if (searchPostions != null) {
			searchPostions.clear();
			searchPostions = null;
		}
	}

	public void drawInSelectMode(Canvas c, String keyWords) throws OutOfMemoryError {
		BookSelect tempBookSelect = null;
		drawCrossLineFlag = false;
		drawCrossLineBookSelect = null;
		drawSelectCount = 0;

		bookSelects.clear();
		bookComments.clear();
		selectRects.clear();

		StringBuffer currentContent = new StringBuffer();
		for (PageFactoryNode node : m_lines) {
			if (node.type != 2) {
				if (node.pSize == 0 && isNewBook == 1 && !node.content.startsWith("　")) {
					node.content = "　　" + node.content;
				}
				currentContent.append(node.content);
			}
		}

		int startLine = 0, endLine = 0;
		int startIndexInLine = 0, endIndexInLine = 0;
		int startIndex = currentContent.toString().indexOf(keyWords), endIndex = startIndex + keyWords.length();
		int currentStart = 0;

		for (int i = 0; i < m_lines.size(); i++) {
			if (m_lines.get(i).type != 2) {
				String tempNodeString = m_lines.get(i).content;
				if (startIndex >= currentStart && startIndex <= (tempNodeString.length() + currentStart)) {
					startLine = i;
					startIndexInLine = startIndex - currentStart;
				}

				if (endIndex >= currentStart && endIndex <= (tempNodeString.length() + currentStart)) {
					endLine = i;
					endIndexInLine = endIndex - currentStart;
				}

				currentStart += tempNodeString.length();
			}
		}

		if (m_book_bg != null) {
			c.drawBitmap(m_book_bg, 0, 0, mPaint);
		} else {
			c.drawColor(m_backColor);
		}

		int y = marginTop;
		int m_fontSize;

		m_fontSize = this.m_fontSize;

		for (int i = 0; i < bitmapBeans.size(); i++) {
			PageBitmapBean tempBean = bitmapBeans.get(i);
			c.drawBitmap(tempBean.bitmap, tempBean.x, tempBean.y + height, mPaint);
			draw(c, tempBean);
		}

		int lineIndex = 0;
		int tempFontSize, tempMargin;
		int marginWidth = BookPageFactory.marginWidth;
		for (PageFactoryNode node : m_lines) {
			tempFontSize = (node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize;
			tempMargin = BookPageFactory.marginWidth;
			y += node.line_height != -1 ? node.line_height + fontChangeSize : mLineHeight;

			if (node.pSize == 0 && isNewBook == 1) {
				y += paragraphSpace;
			}
			mPaint.setTextSize((node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize);
			mPaint.setTextAlign(node.text_align);
			mPaint.setFakeBoldText(false);
			node.calculateSpaceOfWords(mPaint);

			drawKeyWordsBG(c, keyWords, node, startLine, endLine, startIndexInLine, endIndexInLine, lineIndex, y);

			if (node.type == 2) {
				mPaint.setColor(m_chapterColor);
				mPaint.setTextSize(m_fontSize + fontChangeSize);
				mPaint.setFakeBoldText(true);
			} else {
				if (isNightMode) {
					mPaint.setColor(FusionCode.TEXT_COLOR_NIGHT);
					if (SettingManager.getInstance().settingNode.bg == 4) {
						mPaint.setColor(FusionCode.TEXT_COLOR_LIGHT);
					}
				} else {
					mPaint.setColor(!"".equals(node.color) ? Color.parseColor(node.color) : m_textColor);
				}
				mPaint.setTextSize(tempFontSize);
				mPaint.setTextAlign(node.text_align);
				mPaint.setFakeBoldText(false);
			}

			int textWidth = (int) (mPaint.measureText(node.content) + node.content.length() * node.spaceOfWords);
			if (node.aliginType == 0) {
				tempMargin = BookPageFactory.marginWidth;
				if (node.pSize == 0 && isNewBook == 1 && !node.content.startsWith("　")) {
					node.content = "　　" + node.content;
				}
				node.drawText(c, tempMargin, y, mPaint, m_textColor, isNightMode);
			} else if (node.aliginType == 1) { // 居中模式
				tempMargin = (mWidth - textWidth) / 2;
				node.drawText(c, mWidth / 2, y, mPaint, m_textColor, isNightMode);
			} else if (node.aliginType == 2) { // 居右模式
				tempMargin = mWidth - BookPageFactory.marginWidth - textWidth;
				node.drawText(c, mWidth - BookPageFactory.marginWidth, y, mPaint, m_textColor, isNightMode);
			}

			drawBookselect(c, y, node, tempBookSelect, lineIndex, tempMargin, tempFontSize);

			selectRects.add(new Rect(0, (y - tempFontSize + FONT_DIS), mWidth, y + FONT_DIS));
			lineIndex++;
		}
		drawSpecialText(c);
	}

	protected void drawSpecialText(Canvas c) {
		mPaint.setFakeBoldText(false);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(bookNameTextSize);
		mPaint.setColor(m_bookNameColor);

		chapterName = chapterName.trim();
		if (mPaint.measureText(chapterName) > mVisibleWidth) {
			int position = mPaint.breakText(chapterName, true, mVisibleWidth, null);
			chapterName = chapterName.substring(0, position - 1) + "...";
		}

		c.drawText(chapterName, bookNameX, (m_fontSize >> 1) + bookNameY, mPaint);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		c.drawText(MySeekBar.currentPercent, marginWidth + mVisibleWidth, mHeight - bookNameY, mPaint);
	}

	private void drawKeyWordsBG(Canvas canvas, String keyWords, PageFactoryNode node, int startLine, int endLine, int startIndexInLine, int endIndexInLine, int currentLine, int y) {
		if ((currentLine >= startLine) && (currentLine <= endLine)) {
			mPaint.setTextSize((node.font_size != -1 ? node.font_size : m_fontSize) + fontChangeSize);
			mPaint.setTextAlign(node.text_align);
			mPaint.setFakeBoldText(false);

			int tempMarginWidth = marginWidth;
			float textWidth = mPaint.measureText(node.content) + node.content.length() * node.spaceOfWords;
			if (node.aliginType == 0) {
				tempMarginWidth = marginWidth;
				if (node.pSize == 0 && isNewBook == 1 && !node.content.startsWith("　")) {
					node.content = "　　" + node.content;
				}
			} else if (node.aliginType == 1) { // 居中模式
				tempMarginWidth = (mWidth - (int) textWidth) / 2;
			} else if (node.aliginType == 2) { // 居右模式
				tempMarginWidth = mWidth - marginWidth - (int) textWidth;
			}

			float selectLeft, selectRight;
			if (startLine == currentLine) {
				if (startLine == endLine) {
					if (startIndexInLine <= 0) {
						selectLeft = tempMarginWidth;
					} else {
						selectLeft = tempMarginWidth + mPaint.measureText(node.content.substring(0, startIndexInLine)) + node.content.substring(0, startIndexInLine).length()
								* node.spaceOfWords;
					}
					if (endIndexInLine >= node.content.length()) {
						selectRight = tempMarginWidth + mPaint.measureText(node.content) + node.content.length() * node.spaceOfWords;
					} else {
						selectRight = tempMarginWidth + mPaint.measureText(node.content.substring(0, endIndexInLine)) + node.content.substring(0, endIndexInLine).length()
								* node.spaceOfWords;
					}
				} else {
					if (startIndexInLine <= 0) {
						selectLeft = tempMarginWidth;
					} else {
						selectLeft = tempMarginWidth + mPaint.measureText(node.content.substring(0, startIndexInLine)) + node.content.substring(0, startIndexInLine).length()
								* node.spaceOfWords;
					}
					selectRight = tempMarginWidth + mPaint.measureText(node.content) + node.content.length() * node.spaceOfWords;
				}
			} else {
				if (endLine == currentLine) {
					selectLeft = tempMarginWidth;
					selectRight = tempMarginWidth + mPaint.measureText(node.content.substring(0, endIndexInLine)) + node.content.substring(0, endIndexInLine).length()
							* node.spaceOfWords;
				} else {
					selectLeft = tempMarginWidth;
					selectRight = tempMarginWidth + mPaint.measureText(node.content) + node.content.length() * node.spaceOfWords;
				}
			}
			mPaint.setColor(m_selectBgColor);
			canvas.drawRect(selectLeft, y - (node.font_size != -1 ? node.font_size : m_fontSize) - fontChangeSize, selectRight, FONT_DIS + y, mPaint);
		}
	}
}
