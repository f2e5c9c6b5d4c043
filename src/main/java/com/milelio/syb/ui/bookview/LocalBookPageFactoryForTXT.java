/*
 * Lays out and draws pages of a plain-text book held as raw bytes in the shared buffer m_mbBuf,
 * using the byte offsets m_mbBufBegin and m_mbBufEnd to mark the page on screen. pageDown,
 * jumpPageDown and reLoadPage read paragraphs forward to the next 0x0a byte, decode them, and wrap
 * them with Paint.breakText into at most mLineCount lines stored in m_lines; pageUp walks backward
 * paragraph by paragraph to find where the previous page starts. prePage and nextPage move these
 * offsets and then refill m_lines. onDraw and jumpOnDraw paint those lines one character at a time
 * with justified spacing. UTF-16LE text gets its byte pairs swapped before decoding.
 */
package com.milelio.syb.ui.bookview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.ui.activity.BookActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class LocalBookPageFactoryForTXT extends BookPageFactory {
	
	public LocalBookPageFactoryForTXT(int width, int height) {
		super(width, height);
	}
	
	@Override
	public void initSelectDraw(Context mcContext) {
		// The cast throws ClassCastException unless the context is a BookActivity; the SelectDraw
		// is created only once and reused on later calls.
		this.context = (BookActivity) mcContext;
		if (selectDraw == null) {
			selectDraw = new SelectDraw(true);
		}
	}
	
	@Override
	public void selectOnDraw(Canvas mCanvas, MotionEvent motionEvent,
			Bitmap bitmap) throws OutOfMemoryError {
	}
	
	@Override
	public void onDraw(Canvas c) throws OutOfMemoryError {
		// With no laid-out lines, the page is built from m_mbBufBegin before drawing, so the first
		// draw needs no earlier pageDown call.
		if (m_lines.size() == 0) {
			m_mbBufEnd = m_mbBufBegin;
			m_lines = pageDown();
			isPageDown = true;
			calculatePercent();
		}
		if (m_book_bg != null) {
			c.drawBitmap(m_book_bg, 0, 0, mPaint);
		} else {
			c.drawColor(m_backColor);
		}
		int y = marginTop;
		float x = marginWidth;
		for (PageFactoryNode node : m_lines) {
			x = marginWidth;
			// y moves down before each line is drawn, so the first baseline sits at marginTop +
			// mLineHeight.
			y += mLineHeight;
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(m_textColor);
			mPaint.setTextSize(m_fontSize + fontChangeSize);
			mPaint.setFakeBoldText(false);
			// The gap is spread between characters, so full lines reach the right margin and short
			// lines keep a gap of 0.
			float spaceOfWords = calculateSpaceOfWords(mPaint, node.content);
			for (int i = 0; i < node.content.length(); i++) {
				String s = node.content.substring(i, i + 1);
				if (i > 0) {
					x += spaceOfWords;
				}
				c.drawText(s, x, y, mPaint);
				x += mPaint.measureText(node.content.substring(i, i + 1));
			}
		}
		drawSpecialText(c);
	}
	
	/**
	 * Draws the same way as onDraw but does no layout, so m_lines must already be filled, for
	 * example by jumpPageDown.
	 */
	public void jumpOnDraw(Canvas c) throws OutOfMemoryError {		
		if (m_book_bg != null) {
			c.drawBitmap(m_book_bg, 0, 0, mPaint);
		} else {
			c.drawColor(m_backColor);
		}
		int y = marginTop;
		float x = marginWidth;
		for (PageFactoryNode node : m_lines) {
			x = marginWidth;
			y += mLineHeight;
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(m_textColor);
			mPaint.setTextSize(m_fontSize + fontChangeSize);
			mPaint.setFakeBoldText(false);
			float spaceOfWords = calculateSpaceOfWords(mPaint, node.content);
			for (int i = 0; i < node.content.length(); i++) {
				String s = node.content.substring(i, i + 1);
				if (i > 0) {
					x += spaceOfWords;
				}
				c.drawText(s, x, y, mPaint);
				x += mPaint.measureText(node.content.substring(i, i + 1));
			}
		}
		drawSpecialText(c);
	}
	
	@Override
	public void prePage() throws IOException, OutOfMemoryError {
		LogicFace.isLastPage = false;
		// At the start of the book the flag is set and m_lines is left as it is, so the current
		// page is drawn again.
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
		} else {
			m_isfirstPage = false;
			m_lines.clear();
			// pageUp moves m_mbBufBegin back one page and sets m_mbBufEnd to it, so the pageDown
			// that follows lays out the previous page from that offset.
			pageUp();
			m_lines = pageDown();
			calculatePercent();
			isReload = false;
		}
	}
	
	@Override
	public void nextPage() throws IOException, OutOfMemoryError {
		LogicFace.isFirstPage = false;
		// The last page is only reported when the buffer is used up and no nextPageBitmapBean is
		// pending.
		if (m_mbBufEnd >= m_mbBufLen && nextPageBitmapBean == null) {
			m_islastPage = true;
		} else {
			m_islastPage = false;
			m_lines.clear();
			m_mbBufBegin = m_mbBufEnd;
			m_lines = pageDown();
			isNextLastPage();
			calculatePercent();
			isPageDown = true;
			isPageUp = false;
			isReload = false;
		}
	}
	
	/**
	 * 从当前结束位置向后读取一页的行
	 */
	@Override
	protected Vector<PageFactoryNode> pageDown() throws OutOfMemoryError {
		String strParagraph = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String strReturn = "";
		m_mbBufBegin = m_mbBufEnd;
		// Each pass reads one paragraph, meaning the bytes up to and including the next
		// terminating 0x0a, or up to the end of the buffer.
		while (lines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
			byte[] paraBuf = null;
			int i = m_mbBufEnd;
			while (i < m_mbBufLen) {
				byte b0 = m_mbBuf.get(i++);
				// When this loop exits, i is one past the 0x0a byte, or equals m_mbBufLen if no
				// newline follows.
				if (b0 == 0x0a && isNewline(i - 1)) {
					break;
				}
			}			
			int nParaSize;
			if ("UTF-16LE".equals(m_strCharsetName)) {
				// In UTF-16LE, 0x0a is the low byte of the newline, so one more byte is counted to
				// include its 0x00 high byte.
				nParaSize = i - m_mbBufEnd + 1;
			} else {
				nParaSize = i - m_mbBufEnd;
			}			
			byte[] paraBuf_o = new byte[nParaSize];
			if ("UTF-16LE".equals(m_strCharsetName)) {
				for (int j = 0; j < nParaSize; j++) {
					// Each pair of bytes is swapped to big-endian order, because "Unicode" decodes
					// as big-endian UTF-16 when no byte-order mark is present.
					if (j % 2 == 0) {
						if (m_mbBufEnd + j + 1 < m_mbBufLen) {
							paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd + j + 1);
						} else {
							byte[] bb = new byte[nParaSize -1];
							for (i = 0; i < paraBuf_o.length - 1; i++) {
								bb[i] = paraBuf_o[i];
							}
							paraBuf = bb;
						}
					} else {
						paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd + j - 1);
					}
				}
			} else {
				for (int j = 0; j < nParaSize; j++) {
					paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd + j);
				}
			}
			paraBuf = paraBuf != null ? paraBuf : paraBuf_o;
			// m_mbBufEnd advances by the bytes actually copied, which for a truncated UTF-16LE
			// paragraph is one fewer than nParaSize.
			m_mbBufEnd += paraBuf.length;
			try {
				if ("UTF-16LE".equals(m_strCharsetName)) {
					strParagraph = new String(paraBuf, "Unicode");
				} else {
					strParagraph = new String(paraBuf, m_strCharsetName);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The removed terminator is kept in strReturn so its bytes can be counted if part of
			// the paragraph has to be pushed back.
			if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			} else {
				strReturn = "";
			}
			while (strParagraph.length() > 0) {
				mPaint.setTextSize(m_fontSize + fontChangeSize);
				// breakText returns how many characters from the start fit within mVisibleWidth at
				// the current font size.
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				lines.add(new PageFactoryNode(0, strParagraph.substring(0, nSize), "", 0, 0, -1, -1, "", null));
				strParagraph = strParagraph.substring(nSize);
				if (lines.size() >= mLineCount) {
					break;
				}
			}
			// When the page fills mid-paragraph, m_mbBufEnd moves back by the leftover text plus
			// its terminator. For example, 30 ASCII characters plus "\n" in UTF-8, with one
			// 10-character line placed, moves back 21 bytes, so the next page starts at character
			// 10.
			if (strParagraph.length() != 0) {
				try {
					m_mbBufEnd -= (strParagraph + strReturn)
					.getBytes(m_strCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}
	
	@Override
	protected void pageUp() throws OutOfMemoryError {
		if (m_mbBufBegin < 0) {
			m_mbBufBegin = 0;
		}
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String strParagraph = "";
		while (lines.size() < mLineCount && m_mbBufBegin > 0) {
			Vector<PageFactoryNode> paraLines = new Vector<PageFactoryNode>();
			int i;
			// Scanning stops before index 0. The 0x0a right before m_mbBufBegin ends the previous
			// paragraph itself, so it is skipped; i += 1 then points just past the earlier
			// newline.
			for (i = m_mbBufBegin - 1; i > 0; i--) {
				byte b0 = m_mbBuf.get(i);
				if ("UTF-16LE".equals(m_strCharsetName)) {
					if (b0 == 0x0a	&& i != m_mbBufBegin - 2 && isNewline(i)) {
						i += 1;
						break;
					}
				} else {
					if (b0 == 0x0a	&& i != m_mbBufBegin - 1) {
						i += 1;
						break;
					}
				}
			}
			if (i < 0) {
				i = 0;
			}
			int nParaSize;
			if ("UTF-16LE".equals(m_strCharsetName)) {
				// Here i points at the 0x00 after the earlier newline, so the paragraph starts at
				// i + 1 and holds m_mbBufBegin - i - 1 bytes. If no newline was found (i == 0), it
				// starts at 0.
				nParaSize = m_mbBufBegin - i - 1;
				if (i == 0) {
					nParaSize = m_mbBufBegin;
				}
			} else {
				nParaSize = m_mbBufBegin - i;
			}
			
			byte[] paraBuf = new byte[nParaSize];
			if ("UTF-16LE".equals(m_strCharsetName)) {
				for (int j = 0; j < nParaSize; j++) {
					if (j % 2 == 0) {
						// This is the same pairwise swap as in pageDown, offset from the paragraph
						// start at i + 1, or from 0 when i == 0.
						paraBuf[j] = m_mbBuf.get(i + 1 + j + 1);
						if (i == 0) {
							paraBuf[j] = m_mbBuf.get(i + j + 1);
						}
					} else {
						paraBuf[j] = m_mbBuf.get(i + 1 + j - 1);
						if (i == 0) {
							paraBuf[j] = m_mbBuf.get(i + j - 1);
						}
					}
				}
			} else {
				for (int j = 0; j < nParaSize; j++) {
					paraBuf[j] = m_mbBuf.get(i + j);
				}
			}
			
			m_mbBufBegin -= paraBuf.length;
			try {
				if ("UTF-16LE".equals(m_strCharsetName)) {
					strParagraph = new String(paraBuf, "Unicode");
				} else {
					strParagraph = new String(paraBuf, m_strCharsetName);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strParagraph = strParagraph.replaceAll("\r\n", "");
			strParagraph = strParagraph.replaceAll("\n", "");
			
			while (strParagraph.length() > 0) {
				mPaint.setTextSize(m_fontSize + fontChangeSize);
				int nSize = mPaint.breakText(strParagraph, true,
						  mVisibleWidth, null);
				paraLines.add(new PageFactoryNode(0, strParagraph.substring(0, nSize), "", 0, 0, -1, -1, "", null));
				strParagraph = strParagraph.substring(nSize);
			}
			// Each earlier paragraph is put in front, so lines stay in reading order while the
			// scan moves backward.
			lines.addAll(0, paraLines);
		}
		// Surplus lines at the front belong to the page before, so each one removed moves
		// m_mbBufBegin forward by the encoded length of that line.
		while (lines.size() > mLineCount) {
			try {
				m_mbBufBegin += lines.get(0).content.getBytes(m_strCharsetName).length;
				lines.remove(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		isPreFirstPage();
		// Only the start offset is fixed here; the caller lays out the lines again with pageDown.
		m_mbBufEnd = m_mbBufBegin;
		isPageDown = false;
		isPageUp = true;
		return;
	}
	
	/**
	 * 跳转显示的页
	 */
	@Override
	protected Vector<PageFactoryNode> jumpPageDown() throws OutOfMemoryError {
		String strParagraph = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String strReturn = "";
		int i = m_mbBufEnd;
		// A jump that lands inside the text is moved forward to the start of the next paragraph.
		// In UTF-16LE, the + 1 skips the newline's 0x00 byte. If no newline follows, the offsets
		// go to the end and the page is empty.
		if (i > 0) {
			while (i < m_mbBufLen) {
				byte b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a && isNewline(i - 1)) {
					if ("UTF-16LE".equals(m_strCharsetName)) {
						m_mbBufBegin = m_mbBufEnd = i + 1;
					} else {
						m_mbBufBegin = m_mbBufEnd = i;
					}
					break;
				}
			}
			if (i >= m_mbBufLen) {
				m_mbBufBegin = m_mbBufEnd = m_mbBufLen;
			}
		}
		// From here on, this works like pageDown, except that m_mbBufBegin keeps the aligned
		// offset set above.
		while (lines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
			byte[] paraBuf = null;
			i = m_mbBufEnd;
			while (i < m_mbBufLen) {
				byte b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a && isNewline(i - 1)) {
					break;
				}
			}
			
			int nParaSize;
			if ("UTF-16LE".equals(m_strCharsetName)) {
				nParaSize = i - m_mbBufEnd + 1;
			} else {
				nParaSize = i - m_mbBufEnd;
			}
			byte[] paraBuf_o = new byte[nParaSize];
			if ("UTF-16LE".equals(m_strCharsetName)) {
				for (int j = 0; j < nParaSize; j++) {
					if (j % 2 == 0) {
						if (m_mbBufEnd + j + 1 < m_mbBufLen) {
							paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd + j + 1);
						} else {
							byte[] bb = new byte[nParaSize -1];
							for (i = 0; i < paraBuf_o.length - 1; i++) {
								bb[i] = paraBuf_o[i];
							}
							paraBuf = bb;
						}
					} else {
						paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd + j - 1);
					}
				}
			} else {
				for (int j = 0; j < nParaSize; j++) {
					paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd +j);
				}
			}
			paraBuf = paraBuf != null ? paraBuf : paraBuf_o;
			
			m_mbBufEnd += paraBuf.length;
			try {
				if ("UTF-16LE".equals(m_strCharsetName)) {
					strParagraph = new String(paraBuf, "Unicode");
				} else {
					strParagraph = new String(paraBuf, m_strCharsetName);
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
			
			while (strParagraph.length() > 0) {
				mPaint.setTextSize(m_fontSize + fontChangeSize);
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth,
						null);
				lines.add(new PageFactoryNode(0, strParagraph.substring(0, nSize), "", 0, 0, -1, -1, "", null));
				strParagraph = strParagraph.substring(nSize);
				if (lines.size() >= mLineCount) {
					break;
				}
			}
			if (strParagraph.length() != 0) {
				try {
					m_mbBufEnd -= (strParagraph + strReturn)
							.getBytes(m_strCharsetName).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}
	
	/**
	 * 重载当前页面内容
	 * @throws UnsupportedEncodingException
	 * @throws OutOfMemoryError
	 */
	@Override
	public void reLoadPage() throws UnsupportedEncodingException, OutOfMemoryError {
		// Rebuilds the current page from m_mbBufBegin, discarding cached bitmaps, so a change such
		// as font size wraps the same text again. Unlike pageDown, it passes encoding errors to
		// the caller.
		isReload = true;
		m_lines.clear();
		bitmapBeans.clear();
		nextPageBitmapBean = null;
		m_mbBufEnd = m_mbBufBegin;
		String strParagraph = "";
		String strReturn = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		while (lines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
			byte[] paraBuf = null;
			int i = m_mbBufEnd;
			while (i < m_mbBufLen) {
				byte b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a && isNewline(i - 1)) {
					break;
				}
			}
			
			int nParaSize;
			if ("UTF-16LE".equals(m_strCharsetName)) {
				nParaSize = i - m_mbBufEnd + 1;
			} else {
				nParaSize = i - m_mbBufEnd;
			}
			byte[] paraBuf_o = new byte[nParaSize];
			if ("UTF-16LE".equals(m_strCharsetName)) {
				for (int j = 0; j < nParaSize; j++) {
					if (j % 2 == 0) {
						if (m_mbBufEnd + j + 1 < m_mbBufLen) {
							paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd + j + 1);
						} else {
							byte[] bb = new byte[nParaSize -1];
							for (i = 0; i < paraBuf_o.length - 1; i++) {
								bb[i] = paraBuf_o[i];
							}
							paraBuf = bb;
						}
					} else {
						paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd + j - 1);
					}
				}
			} else {
				for (int j = 0; j < nParaSize; j++) {
					paraBuf_o[j] = m_mbBuf.get(m_mbBufEnd +j);
				}
			}
			paraBuf = paraBuf != null ? paraBuf : paraBuf_o;
			m_mbBufEnd += paraBuf.length;
			if ("UTF-16LE".equals(m_strCharsetName)) {
				strParagraph = new String(paraBuf, "Unicode");
			} else {
				strParagraph = new String(paraBuf, m_strCharsetName);
			}
			strReturn = "";
			if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			}
			
			while (strParagraph.length() > 0) {
				mPaint.setTextSize(m_fontSize + fontChangeSize);
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth,
						null);
				lines.add(new PageFactoryNode(0, strParagraph.substring(0, nSize), "", 0, 0, -1, -1, "", null));
				strParagraph = strParagraph.substring(nSize);
				if (lines.size() >= mLineCount) {
					break;
				}
			}
			if (strParagraph.length() != 0) {
				m_mbBufEnd -= (strParagraph + strReturn)
				.getBytes(m_strCharsetName).length;
			}
		}
		m_lines = lines;
		mPaint.setTextSize(bookNameTextSize);
		// Leaves the paint at body text size for the next draw.
		mPaint.setTextSize(m_fontSize + fontChangeSize);
	}
	
	/**
	 * Whether the 0x0a byte at pos ends a paragraph. In UTF-16LE it does only at a character start and
	 * followed by 0x00, since an ordinary character such as 上 (U+4E0A) has 0x0a as its low byte.
	 */
	private boolean isNewline(int pos) {
		if ("UTF-16LE".equals(m_strCharsetName)) {
			return pos % 2 == 0 && (pos + 1 >= m_mbBufLen || m_mbBuf.get(pos + 1) == 0x00);
		}
		// For the other charsets, any 0x0a byte is taken to end a paragraph.
		return true;
	}
	
	/**
	 * Returns the extra gap to add between characters of a full line, found by testing whether one
	 * more full-width space (U+3000) would overflow. For example, a width of 300, a text width of
	 * 290 and 11 characters give 10 / 10 = 1 pixel per gap. Lines that are not full, and empty
	 * strings, get 0.
	 */
	public float calculateSpaceOfWords(Paint paint, String str) {
		float tempSpaceOfWords = 0;
		if (!"".equals(str) && paint.measureText(str + "　") > mVisibleWidth) {
			float limitWidth = mVisibleWidth - paint.measureText(str);
			int blankSpace = str.length() - 1;
			tempSpaceOfWords = limitWidth / blankSpace;
		}
		return tempSpaceOfWords;
	}
	
}
