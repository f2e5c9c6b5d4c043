package com.milelio.syb.ui.bookview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.BookSearchLogic;
import com.milelio.syb.logic.model.PageBitmapBean;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * TXT小说PageFactory
 * 
 */
public class LocalBookPageFactory extends BookPageFactory {

	public LocalBookPageFactory(int w, int h) {
		super(w, h);
	}

	@Override
	public void searchPosition(String keyWords)
			throws UnsupportedEncodingException {
		BookSearchLogic.getInstance().searchPositionEnd = false;
		BookSearchLogic.getInstance().isThreadStoped = false;
		searchPostions.clear();
		byte[] keyBuf = keyWords.getBytes(m_strCharsetName);
		int bufCount = 0;
		int keyBufIndex = 0;
		boolean getOnePosition = false;
		for (int i = 0; i < m_mbBufLen && (m_mbBuf != null); i++) {
			if (BookSearchLogic.getInstance().searchPositionEnd) {
				return;
			}
			byte b = m_mbBuf.get(i);
			if (b == 0x0a) {
				bufCount = 0;
				keyBufIndex = 0;
				int j = i + 1;
				while (j < m_mbBufLen && m_mbBuf.get(j) != 0x07
						&& j < m_mbBufLen - 1) {// 跳过段落开头的参数
					j++;
				}
				i = j;
			} else if (b == 0x08) {
				bufCount = 0;
				keyBufIndex = 0;
				int j = i + 1;
				while (j < m_mbBufLen && m_mbBuf.get(j) != 0x08
						&& j < m_mbBufLen - 1) {// 跳过特殊标签内容
					j++;
				}
				i = j;
			} else {
				if (b == keyBuf[keyBufIndex]) {
					bufCount++;
					keyBufIndex++;
				} else {
					i -= keyBufIndex;
					bufCount = 0;
					keyBufIndex = 0;
				}
				if (bufCount == keyBuf.length) {
					searchPostions.add(i - keyBuf.length + 1);
					if (!getOnePosition) {
						getOnePosition = true;
						BookSearchLogic.getInstance().doParse(keyWords);
					}
					bufCount = 0;
					keyBufIndex = 0;
				}
			}
		}
		BookSearchLogic.getInstance().searchPositionEnd();
	}

	@Override
	public void doSearchByPosition(String keyWords)
			throws UnsupportedEncodingException {
		if (searchPostions.size() > 0 && m_mbBuf != null) {
			int startPosition = searchPostions.get(0);
			int i = startPosition;
			while (i > 0) {
				byte b0 = m_mbBuf.get(i);
				if (b0 == 0x07) {
					i++;
					break;
				}
				i--;
			}
			int pragraphStart = i;
			while (i < m_mbBufLen) {
				byte b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
			}
			if (BookSearchLogic.getInstance().isThreadStoped) {
				return;
			}
			int nParaSize = i - pragraphStart;
			byte[] buf = new byte[nParaSize];
			for (int j = nParaSize - 1; j >= 0; j--) {
				byte b = m_mbBuf.get(j + pragraphStart);
				buf[j] = b;
			}
			if (!BookSearchLogic.getInstance().isThreadStoped) {
				String strParagraph = new String(buf, m_strCharsetName);
				getKeywordsInParagraphByPosition(strParagraph, keyWords,
						pragraphStart, true);
			}
		} else if (searchPostions.size() <= 0
				&& BookSearchLogic.getInstance().searchPositionEnd) {
			BookSearchLogic.getInstance().finishParseSearch();
		}
	}

	// 向下翻页
	@Override
	protected Vector<PageFactoryNode> pageDown() throws OutOfMemoryError {
		prePageBitmapBean = null;// 清除上页bean
		String strParagraph = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String url = null;
		String title = null;
		pageDownHasBitmapShowNext = false;
		PageFactoryNode tempFactoryNode = null;
		String strReturn = "";
		String comment = null;
		int m_fontSize = this.m_fontSize;
		if ((isReload || isPageDown) && nextPageBitmapBean != null) {
			PageFactoryNode node = null;
			for (int j = 0; j < nextPageBitmapBean.lines; j++) {
				node = new PageFactoryNode(1, "",
						(params[0] == null ? "" : params[0]),
						(params[1] == null ? 0 : Integer.parseInt(params[1]
								.replace("\u0007", ""))), -1, -1, -1, "", null);
				lines.add(node);
			}
			bitmapBeans.add(nextPageBitmapBean);
			nextPageBitmapBeanForReload = nextPageBitmapBean;
			nextPageBitmapBean = null;
			pageDownHasBitmapShowNext = true;
		} else if (isPageUp && needSpaceLinesTop) {
			PageFactoryNode node = null;
			for (int j = 0; j < spaceLines; j++) {
				node = new PageFactoryNode(1, "",
						(params[0] == null ? "" : params[0]),
						(params[1] == null ? 0 : Integer.parseInt(params[1]
								.replace("\u0007", ""))), -1, -1, -1, "", null);
				lines.add(node);
			}
			needSpaceLinesTopForRelaod = needSpaceLinesTop;
			spaceLinesForRelaod = spaceLines;
			needSpaceLinesTop = false;
		} else if (isPageUp && needSpaceLinesBottom) {
			PageFactoryNode node = null;
			int lineNums = bitmapBeans.get(0).lines;
			for (int j = 0; j < lineNums; j++) {
				node = new PageFactoryNode(1, "",
						(params[0] == null ? "" : params[0]),
						(params[1] == null ? 0 : Integer.parseInt(params[1]
								.replace("\u0007", ""))), -1, -1, -1, "", null);
				lines.add(node);
			}
		}
		if (pageUpHasBitmapShowNext) {
			m_mbBufEnd -= (pageUpHasBitmapShowNextLength + 2);
			pageUpHasBitmapShowNext = false;
		}
		m_mbBufBegin = m_mbBufEnd;

		while (getLeftLineSpace(lines) >= maxLineHeight
				&& m_mbBufEnd < m_mbBufLen) {
			boolean hasSpecial = false;
			int specialType = 0;
			int i;
			int pSize = 0;
			for (i = m_mbBufEnd; i < m_mbBufLen;) {
				byte b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
				if (b0 == 0x08) {
					String specialString = null;
					int j = i;
					while (j < m_mbBufLen && m_mbBuf.get(j) != 0x08
							&& j < m_mbBufLen - 1) {
						j++;
					}
					int length = j - i;
					if ((i + length - 1) < m_mbBufLen) {
						try {
							byte[] tempb = new byte[length];
							for (int x = 0; x < length; x++) {
								tempb[x] = m_mbBuf.get(i + x);
							}
							specialString = new String(tempb, m_strCharsetName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (specialString != null
								&& specialString.indexOf(FusionCode.SD_PATH) != -1) {
							hasSpecial = true;
							url = specialString;
							specialType = 1;
							i = i + length + 1;
							break;
						} else if (specialString != null
								&& specialString.indexOf("epubtitle:") != -1) {
							hasSpecial = true;
							title = specialString;
							specialType = 2;
							i = i + length + 1;
							break;
						} else {
							break;
						}
					}

				}

			}
			int nParaSize = i - m_mbBufEnd;
			byte[] buf = new byte[nParaSize];
			for (i = 0; i < nParaSize; i++) {
				byte b = m_mbBuf.get(m_mbBufEnd + i);
				buf[i] = b;
			}
			byte[] paraBuf = buf;
			int start = m_mbBufEnd;
			int end = -1;
			m_mbBufEnd += paraBuf.length;

			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
				if (hasSpecial) {
					if (specialType == 1) {
						strParagraph = strParagraph.replace("\b" + url + "\b",
								"");
					} else if (specialType == 2) {
						strParagraph = strParagraph.replaceAll("\b", "");
						strParagraph = strParagraph.replaceAll("epubtitle:", "");
					}
				} else {
					int position = strParagraph.indexOf("\u0007");
					String p = "";
					if (position != -1) {
						p = strParagraph.substring(0, position);
						strParagraph = strParagraph.substring(position + 1);
						if (p.indexOf(":") != -1) {
							params = p.split(":");
						} else {
							params = new String[7];
						}
					} else {
						if (!"\n".equals(strParagraph)) {
							String headString = getHeadString();
							int position2 = headString.indexOf("\u0007");
							String head = "";
							if (position2 != -1) {
								head = headString.substring(0, position2);
								if (head.indexOf(":") != -1) {
									params = head.split(":");
									pSize = headString.substring(position2 + 1)
											.length();
								} else {
									params = new String[7];
								}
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
			boolean continueFlag = true;
			while (continueFlag) {
				tempFactoryNode = null;
				continueFlag = false;
				if (strParagraph.length() > 0) {
					float tempSize = (params.length > 2
							&& !" ".equals(params[2]) && params[2] != null) ? (params[2]
							.endsWith("px") ? Integer.parseInt(params[2]
							.replace("px", ""))
							* LogicFace.density
							: m_fontSize)
							: m_fontSize;
					tempSize += fontChangeSize;
					mPaint.setTextSize((int) tempSize);
					int nSize;
					if (pSize == 0 && isNewBook == 1) {
						if (!strParagraph.startsWith("　")) {
							nSize = mPaint.breakText(strParagraph, true,
									mVisibleWidth
											- mPaint.measureText("　　"), null);
						} else {
							nSize = mPaint.breakText(strParagraph, true,
									mVisibleWidth, null);
						}
					} else {
						nSize = mPaint.breakText(strParagraph, true,
								mVisibleWidth, null);
					}

					String content = strParagraph.substring(0, nSize);
					if (specialType == 2) {
						PageFactoryNode node = new PageFactoryNode(2, content,
								(params[0] == null ? "" : params[0]),
								(params[1] == null ? 0 : Integer.parseInt(params[1]
										.replace("\u0007", ""))), -1, -1, -1, "",
								null);
						lines.add(node);
					} else {
						try {
							end = start + content.toString().getBytes(m_strCharsetName).length;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						tempFactoryNode = new PageFactoryNode(0, content,
								(params[0] == null ? "" : params[0]),
								(params[1] == null ? 0 : Integer.parseInt(params[1]
										.replace("\u0007", ""))), pSize, start, end,
								comment, params);
						lines.add(tempFactoryNode);
						start = end + 1;
					}

					pSize += nSize;
					strParagraph = strParagraph.substring(nSize);
					int lineHeight = tempFactoryNode != null
							&& tempFactoryNode.line_height != -1 ? tempFactoryNode.line_height
							+ fontChangeSize : mLineHeight;
					if (strParagraph.length() == 0) {
						lineHeight += paragraphSpace;
					}
					if (getLeftLineSpace(lines) >= lineHeight) {
						continueFlag = true;
					}
				}
			}
			if (strParagraph.length() != 0) {
				try {
					if (specialType == 2) {
						String specialString = "\b" + title + "\b";
						m_mbBufEnd -= specialString.getBytes(m_strCharsetName).length;
						for (int k = lines.size() - 1; k >= 0; k--) {
							if (lines.get(k).type == 2) {
								lines.remove(k);
								lines.add(k,
										new PageFactoryNode(
												0,
												"",
												(params[0] == null ? ""
														: params[0]),
												(params[1] == null ? 0
														: Integer
																.parseInt(params[1]
																		.replace(
																				"\u0007",
																				""))),
																0, -1, -1,
																	"", params));
							}
						}
					} else {
						String temp = strParagraph + strReturn;
						m_mbBufEnd -= temp.getBytes(m_strCharsetName).length;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (hasSpecial && specialType == 1) {
				// 特殊项是图片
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
					pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - bitmapW) / 2F);
					pageBitmapBean.y = getCurrentLineSpace(lines)
							+ paragraphSpace;
					pageBitmapBean.filePath = url;
					int n = bitmapH / mLineHeight;
					if (bitmapH % mLineHeight > 0) {
						n++;
					}
					pageBitmapBean.lines = n;
					showBitmapPD(lines, url, pageBitmapBean, bitmapW, bitmapH,
							currentLines, n);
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
		String p = "";
		String strParagraph = "";
		int specialType = 0;
		String url = null;
		String title = null;
		pageUpHasBitmapShowNext = false;
		needSpaceLinesTop = false;
		needSpaceLinesBottom = false;
		spaceLines = 0;
		int m_fontSize = this.m_fontSize;
		if (isPageUp && prePageBitmapBean != null) {
			for (int h = 0; h < prePageBitmapBean.lines; h++) {
				PageFactoryNode node = new PageFactoryNode(0, "", "", 0, -1,
						-1, -1, "", params);
				lines.add(0, node);
			}
			bitmapBeans.add(prePageBitmapBean);
			prePageBitmapBean = null;
			needSpaceLinesBottom = true;
		}
		if (pageDownHasBitmapShowNext) {
			m_mbBufBegin -= (pageDownHasBitmapShowNextLength + 2);
		}
		while (getLeftLineSpace(lines) >= maxLineHeight && m_mbBufBegin > 0) {
			boolean hasSpecial = false;
			specialType = 0;
			int i;
			Vector<PageFactoryNode> paraLines = new Vector<PageFactoryNode>();
			int pSize = 0;
			for (i = m_mbBufBegin - 1; i >= 0; i--) {
				byte b0 = m_mbBuf.get(i);
				if (b0 == 0x0a && i != m_mbBufBegin - 1) {
					i++;
					break;
				}
				if (b0 == 0x08) {
					String specialString = null;
					int j = i - 1;
					while (j >= 0 && m_mbBuf.get(j) != 0x08) {
						j--;
					}
					int length = i - 1 - j;
					if ((i - 1 - length) >= 0) {
						try {
							byte[] tempb = new byte[length];
							for (int x = 0; x < length; x++) {
								tempb[x] = m_mbBuf.get(i - length + x);
							}
							specialString = new String(tempb, m_strCharsetName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (specialString != null
								&& specialString.indexOf(FusionCode.SD_PATH) != -1) {
							hasSpecial = true;
							specialType = 1;
							url = specialString;
							i = i - length - 1;
							break;
						} else if (specialString != null
								&& specialString.indexOf("epubtitle:") != -1) {
							hasSpecial = true;
							specialType = 2;
							title = specialString;
							i = i - length - 1;
							break;
						} else {
							i--;
							break;
						}
					}

				}

			}
			if (i < 0)
				i = 0;
			int nParaSize = m_mbBufBegin - i;
			byte[] buf = new byte[nParaSize];
			for (int j = 0; j < nParaSize; j++) {
				byte b = m_mbBuf.get(i + j);
				buf[j] = b;
			}
			byte[] paraBuf = buf;
			m_mbBufBegin -= (paraBuf.length);
			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
				if (hasSpecial) {
					if (specialType == 1) {
						strParagraph = strParagraph.replace("\b" + url + "\b",
								"");
					} else if (specialType == 2) {
						strParagraph = strParagraph.replaceAll("\b", "");
						strParagraph = strParagraph.replaceAll("epubtitle:", "");
					}
				} else {
					int position = strParagraph.indexOf("\u0007");
					if (position != -1) {
						p = strParagraph.substring(0, position);
						strParagraph = strParagraph.substring(position + 1);
						if (p.indexOf(":") != -1) {
							params = p.split(":");
						} else {
							params = new String[7];
						}
					}
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strParagraph = strParagraph.replaceAll("\r\n", "");
			strParagraph = strParagraph.replaceAll("\n", "");
			while (strParagraph.length() > 0) {
				float tempSize = (params.length > 2
						&& !" ".equals(params[2]) && params[2] != null) ? (params[2]
						.endsWith("px") ? Integer.parseInt(params[2].replace(
						"px", ""))
						* LogicFace.density
						: m_fontSize)
						: m_fontSize;
				tempSize += fontChangeSize;
				mPaint.setTextSize((int) tempSize);
				int nSize;
				if (pSize == 0 && isNewBook == 1) {
					if (!strParagraph.startsWith("　")) {
						nSize = mPaint.breakText(strParagraph, true,
								mVisibleWidth - mPaint.measureText("　　"), null);
					} else {
						nSize = mPaint.breakText(strParagraph, true,
								mVisibleWidth, null);
					}
				} else {
					nSize = mPaint.breakText(strParagraph, true, mVisibleWidth,
							null);
				}

				if (specialType == 2) {
					paraLines.add(new PageFactoryNode(2, strParagraph
							.substring(0, nSize), "", 0, pSize, -1, -1, "",
							null));
				} else {
					paraLines.add(new PageFactoryNode(0, strParagraph
							.substring(0, nSize), "", 0, pSize, -1, -1, "",
							params));
				}

				pSize += nSize;
				strParagraph = strParagraph.substring(nSize);
			}
			lines.addAll(0, paraLines);
			if (hasSpecial && specialType == 1) {
				// 特殊项是图片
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

					pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - bitmapW) / 2F);
					pageBitmapBean.y = marginTop + getLeftLineSpace(lines)
							- bitmapH;
					pageBitmapBean.y = LogicFace.screenHeight - marginBottom
							- bitmapH - getCurrentLineSpace(lines);
					pageBitmapBean.filePath = url;
					int n = bitmapH / mLineHeight;
					if (bitmapH % mLineHeight > 0) {
						n++;
					}
					pageBitmapBean.lines = n;
					showBitmapPU(lines, url, pageBitmapBean, currentLines,
							bitmapW, bitmapH, n);
				}
			}
		}
		if (specialType != 1) {
			int l = 0;
			while (getLeftLineSpace(lines) < 0 && m_mbBufBegin != 0) {
				try {
					if (specialType == 2) {
						String specialString = "\b" + title + "\b";
						m_mbBufBegin += specialString.getBytes(m_strCharsetName).length;
						for (int k = lines.size() - 1; k >= 0; k--) {
							if (lines.get(k).type == 2) {
								lines.remove(k);
							}
						}
					} else {
						if (l == 0) {
							String temp = lines.get(0).content + p + "\u0007";
							m_mbBufBegin += temp.getBytes(m_strCharsetName).length;
						} else {
							int indexTemp = lines.get(0).content.getBytes(m_strCharsetName).length;
							m_mbBufBegin += indexTemp;
						}
						l++;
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

	// 重新加载本页内容
	@Override
	public void reLoadPage() throws UnsupportedEncodingException,
			OutOfMemoryError {
		isReload = true;
		m_lines.clear();
		bitmapBeans.clear();
		nextPageBitmapBean = null;
		m_mbBufEnd = m_mbBufBegin;
		String strParagraph = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		String url = null;
		String title = null;
		pageDownHasBitmapShowNext = false;
		PageFactoryNode tempFactoryNode = null;
		String strReturn = "";
		String comment = null;
		int m_fontSize = this.m_fontSize;
		if (isPageDown && nextPageBitmapBeanForReload != null) {
			int bitmapH = nextPageBitmapBeanForReload.bitmap.getHeight();
			int n = bitmapH / mLineHeight;
			if (bitmapH % mLineHeight > 0) {
				n++;
			}
			bitmapBeans.add(nextPageBitmapBeanForReload);

			for (int j = 0; j < n; j++) {
				PageFactoryNode node = new PageFactoryNode(1, "", "", 0, 0, -1,
						-1, "", null);// 特殊插入
				lines.add(node);
			}
		} else if (isPageUp && needSpaceLinesTopForRelaod) {
			for (int j = 0; j < spaceLinesForRelaod; j++) {
				PageFactoryNode node = new PageFactoryNode(1, "", "", 0, 0, -1,
						-1, "", null);// 特殊插入
				lines.add(node);
			}
		}
		while (getLeftLineSpace(lines) >= maxLineHeight
				&& m_mbBufEnd < m_mbBufLen) {
			boolean hasSpecial = false;
			int specialType = 0;
			int i;
			int pSize = 0;
			for (i = m_mbBufEnd; i < m_mbBufLen;) {
				byte b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
				if (b0 == 0x08) {
					String specialString = null;
					int j = i;
					while (j < m_mbBufLen && m_mbBuf.get(j) != 0x08
							&& j < m_mbBufLen - 1) {
						j++;
					}
					int length = j - i;
					if ((i + length - 1) < m_mbBufLen) {
						try {
							byte[] tempb = new byte[length];
							for (int x = 0; x < length; x++) {
								tempb[x] = m_mbBuf.get(i + x);
							}
							specialString = new String(tempb, m_strCharsetName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (specialString != null
								&& specialString.indexOf(FusionCode.SD_PATH) != -1) {
							hasSpecial = true;
							url = specialString;
							specialType = 1;
							i = i + length + 1;
							break;
						} else if (specialString != null
								&& specialString.indexOf("epubtitle:") != -1) {
							hasSpecial = true;
							title = specialString;
							specialType = 2;
							i = i + length + 1;
							break;
						} else {
							break;
						}
					}

				}

			}
			int nParaSize = i - m_mbBufEnd;
			byte[] buf = new byte[nParaSize];
			for (i = 0; i < nParaSize; i++) {
				byte b = m_mbBuf.get(m_mbBufEnd + i);
				buf[i] = b;
			}
			byte[] paraBuf = buf;
			int start = m_mbBufEnd;
			int end = -1;
			m_mbBufEnd += paraBuf.length;

			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
				if (hasSpecial) {
					if (specialType == 1) {
						strParagraph = strParagraph.replace("\b" + url + "\b",
								"");
					} else if (specialType == 2) {
						strParagraph = strParagraph.replaceAll("\b", "");
						strParagraph = strParagraph.replaceAll("epubtitle:", "");
					}
				} else {
					int position = strParagraph.indexOf("\u0007");
					String p = "";
					if (position != -1) {
						p = strParagraph.substring(0, position);
						strParagraph = strParagraph.substring(position + 1);
						if (p.indexOf(":") != -1) {
							params = p.split(":");
						} else {
							params = new String[7];
						}
					} else {
						if (!"\n".equals(strParagraph)) {
							String headString = getHeadString();
							int position2 = headString.indexOf("\u0007");
							String head = "";
							if (position2 != -1) {
								head = headString.substring(0, position2);
								if (head.indexOf(":") != -1) {
									params = head.split(":");
									pSize = headString.substring(position2 + 1)
											.length();
								} else {
									params = new String[7];
								}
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
			boolean continueFlag = true;
			while (continueFlag) {
				tempFactoryNode = null;
				continueFlag = false;
				if (strParagraph.length() > 0) {
					float tempSize = (params.length > 2
							&& !" ".equals(params[2]) && params[2] != null) ? (params[2]
							.endsWith("px") ? Integer.parseInt(params[2]
							.replace("px", ""))
							* LogicFace.density
							: m_fontSize)
							: m_fontSize;
					tempSize += fontChangeSize;
					mPaint.setTextSize((int) tempSize);
					int nSize;
					if (pSize == 0 && isNewBook == 1) {
						if (!strParagraph.startsWith("　")) {
							nSize = mPaint.breakText(strParagraph, true,
									mVisibleWidth
											- mPaint.measureText("　　"), null);
						} else {
							nSize = mPaint.breakText(strParagraph, true,
									mVisibleWidth, null);
						}
					} else {
						nSize = mPaint.breakText(strParagraph, true,
								mVisibleWidth, null);
					}
					String content = strParagraph.substring(0, nSize);
					if (specialType == 2) {
						PageFactoryNode node = new PageFactoryNode(2, content,
								(params[0] == null ? "" : params[0]),
								(params[1] == null ? 0 : Integer.parseInt(params[1]
										.replace("\u0007", ""))), -1, -1, -1, "",
								null);
						lines.add(node);
					} else {
						try {
							end = start + content.toString().getBytes(m_strCharsetName).length;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						tempFactoryNode = new PageFactoryNode(0, content,
								(params[0] == null ? "" : params[0]),
								(params[1] == null ? 0 : Integer.parseInt(params[1]
										.replace("\u0007", ""))), pSize, start, end,
								comment, params);
						lines.add(tempFactoryNode);
						start = end + 1;
					}

					pSize += nSize;
					strParagraph = strParagraph.substring(nSize);
					int lineHeight = tempFactoryNode != null ? tempFactoryNode.line_height == -1 ? maxLineHeight
							: tempFactoryNode.line_height + fontChangeSize
							: maxLineHeight;
					if (getLeftLineSpace(lines) >= lineHeight) {
						continueFlag = true;
					}
				}
			}
			if (strParagraph.length() != 0) {
				try {
					if (specialType == 2) {
						String specialString = "\b" + title + "\b";
						m_mbBufEnd -= specialString.getBytes(m_strCharsetName).length;
						for (int k = lines.size() - 1; k >= 0; k--) {
							if (lines.get(k).type == 2) {
								lines.remove(k);
								lines.add(k,
										new PageFactoryNode(
												0,
												"",
												(params[0] == null ? ""
														: params[0]),
												(params[1] == null ? 0
														: Integer
																.parseInt(params[1]
																		.replace(
																				"\u0007",
																				""))),
																0, -1, -1,
																	"", params));
							}
						}
					} else {
						String temp = strParagraph + strReturn;
						m_mbBufEnd -= temp.getBytes(m_strCharsetName).length;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (hasSpecial && specialType == 1) {
				// 特殊项是图片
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
					pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - bitmapW) / 2F);
					pageBitmapBean.y = getCurrentLineSpace(lines)
							+ paragraphSpace;
					pageBitmapBean.filePath = url;
					int n = bitmapH / mLineHeight;
					if (bitmapH % mLineHeight > 0) {
						n++;
					}
					pageBitmapBean.lines = n;
					showBitmapPD(lines, url, pageBitmapBean, bitmapW, bitmapH,
							currentLines, n);
				}
			}
		}
		m_lines = lines;
		mPaint.setTextSize(bookNameTextSize);
	}

	// 获取下一页列表的方法
	// 返回值是下一页的列表
	// m_lines这个列表 是当前页的列表
	@Override
	protected Vector<PageFactoryNode> jumpPageDown() {
		prePageBitmapBean = null;// 清除上页bean
		String strParagraph = "";
		Vector<PageFactoryNode> lines = new Vector<PageFactoryNode>();
		pageDownHasBitmapShowNext = false;
		PageFactoryNode tempFactoryNode = null;
		String strReturn = "";
		String url = null;
		String title = null;
		String comment = null;
		int m_fontSize = this.m_fontSize;
		if (m_mbBufEnd > 0) {
			for (int i = m_mbBufEnd; i < m_mbBufLen; i++) {
				byte c = m_mbBuf.get(i);
				if (c == 0x0a) {
					m_mbBufEnd = i + 1;
					m_mbBufBegin = m_mbBufEnd;
					break;
				}
				if (c == 0x08) {
					String specialString = null;
					int j = i + 1;
					while (j < m_mbBufLen && m_mbBuf.get(j) != 0x08
							&& j - (i + 1) < 100 && j < m_mbBufLen - 1) {
						j++;
					}
					int length = j - (i + 1);
					if ((i + 1 + length - 1) < m_mbBufLen) {
						try {
							byte[] tempb = new byte[length];
							for (int x = 0; x < length; x++) {
								tempb[x] = m_mbBuf.get(i + 1 + x);
							}
							specialString = new String(tempb, m_strCharsetName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (specialString != null
								&& specialString.indexOf(FusionCode.SD_PATH) != -1) {
							m_mbBufEnd = i + 1 + length + 1;
							m_mbBufBegin = m_mbBufEnd;
							break;
						} else if (specialString != null
								&& specialString.indexOf("epubtitle:") != -1) {
							m_mbBufEnd = i + 1 + length + 1;
							m_mbBufBegin = m_mbBufEnd;
							break;
						} else {
							m_mbBufEnd = i + 1;
							m_mbBufBegin = m_mbBufEnd;
							break;
						}
					}

				}
			}
		}

		while (getLeftLineSpace(lines) > maxLineHeight
				&& m_mbBufEnd < m_mbBufLen) {
			boolean hasSpecial = false;
			int specialType = 0;
			int i;
			int pSize = 0;
			for (i = m_mbBufEnd; i < m_mbBufLen;) {
				byte b0 = m_mbBuf.get(i++);
				if (b0 == 0x0a) {
					break;
				}
				if (b0 == 0x08) {
					String specialString = null;
					int j = i;
					while (j < m_mbBufLen && m_mbBuf.get(j) != 0x08
							&& j < m_mbBufLen - 1) {
						j++;
					}
					int length = j - i;
					if ((i + length - 1) < m_mbBufLen) {
						try {
							byte[] tempb = new byte[length];
							for (int x = 0; x < length; x++) {
								tempb[x] = m_mbBuf.get(i + x);
							}
							specialString = new String(tempb, m_strCharsetName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (specialString != null
								&& specialString.indexOf(FusionCode.SD_PATH) != -1) {
							hasSpecial = true;
							url = specialString;
							specialType = 1;
							i = i + length + 1;
							break;
						} else if (specialString != null
								&& specialString.indexOf("epubtitle:") != -1) {
							hasSpecial = true;
							title = specialString;
							specialType = 2;
							i = i + length + 1;
							break;
						} else {
							break;
						}
					}

				}

			}
			int nParaSize = i - m_mbBufEnd;
			byte[] buf = new byte[nParaSize];
			for (i = 0; i < nParaSize; i++) {
				byte b = m_mbBuf.get(m_mbBufEnd + i);
				buf[i] = b;
			}
			byte[] paraBuf = buf;
			int start = m_mbBufEnd;
			int end = -1;
			m_mbBufEnd += paraBuf.length;

			try {
				strParagraph = new String(paraBuf, m_strCharsetName);
				if (hasSpecial) {
					if (specialType == 1) {
						strParagraph = strParagraph.replace("\b" + url + "\b",
								"");
					} else if (specialType == 2) {
						strParagraph = strParagraph.replaceAll("\b", "");
						strParagraph = strParagraph.replaceAll("epubtitle:", "");
					}
				} else {
					int position = strParagraph.indexOf("\u0007");
					String p = "";
					if (position != -1) {
						p = strParagraph.substring(0, position);
						strParagraph = strParagraph.substring(position + 1);
						if (p.indexOf(":") != -1) {
							params = p.split(":");
						} else {
							params = new String[7];
						}
					} else {
						if (!"\n".equals(strParagraph)) {
							String headString = getHeadString();
							int position2 = headString.indexOf("\u0007");
							String head = "";
							if (position2 != -1) {
								head = headString.substring(0, position2);
								if (head.indexOf(":") != -1) {
									params = head.split(":");
									pSize = headString.substring(position2 + 1)
											.length();
								} else {
									params = new String[7];
								}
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
			boolean continueFlag = true;
			while (continueFlag) {
				tempFactoryNode = null;
				continueFlag = false;
				if (strParagraph.length() > 0) {
					float tempSize = (params.length > 2
							&& !" ".equals(params[2]) && params[2] != null) ? (params[2]
							.endsWith("px") ? Integer.parseInt(params[2]
							.replace("px", ""))
							* LogicFace.density
							: m_fontSize)
							: m_fontSize;
					tempSize += fontChangeSize;
					mPaint.setTextSize((int) tempSize);
					int nSize;
					if (pSize == 0 && isNewBook == 1) {
						if (!strParagraph.startsWith("　")) {
							nSize = mPaint.breakText(strParagraph, true,
									mVisibleWidth
											- mPaint.measureText("　　"), null);
						} else {
							nSize = mPaint.breakText(strParagraph, true,
									mVisibleWidth, null);
						}
					} else {
						nSize = mPaint.breakText(strParagraph, true,
								mVisibleWidth, null);
					}
					String content = strParagraph.substring(0, nSize);
					if (specialType == 2) {
						PageFactoryNode node = new PageFactoryNode(2, content,
								(params[0] == null ? "" : params[0]),
								(params[1] == null ? 0 : Integer.parseInt(params[1]
										.replace("\u0007", ""))), -1, -1, -1, "",
								null);
						lines.add(node);
					} else {
						try {
							end = start + content.toString().getBytes(m_strCharsetName).length;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						tempFactoryNode = new PageFactoryNode(0, content,
								(params[0] == null ? "" : params[0]),
								(params[1] == null ? 0 : Integer.parseInt(params[1]
										.replace("\u0007", ""))), pSize, start, end,
								comment, params);
						lines.add(tempFactoryNode);
						start = end + 1;
					}

					pSize += nSize;
					strParagraph = strParagraph.substring(nSize);
					int lineHeight = tempFactoryNode != null ? tempFactoryNode.line_height == -1 ? maxLineHeight
							: tempFactoryNode.line_height + fontChangeSize
							: maxLineHeight;
					if (getLeftLineSpace(lines) >= lineHeight) {
						continueFlag = true;
					}
				}
			}
			if (strParagraph.length() != 0) {
				try {
					if (specialType == 2) {
						String specialString = "\b" + title + "\b";
						m_mbBufEnd -= specialString.getBytes(m_strCharsetName).length;
						for (int k = lines.size() - 1; k >= 0; k--) {
							if (lines.get(k).type == 2) {
								lines.remove(k);
								lines.add(k,
										new PageFactoryNode(
												0,
												"",
												(params[0] == null ? ""
														: params[0]),
												(params[1] == null ? 0
														: Integer
																.parseInt(params[1]
																		.replace(
																				"\u0007",
																				""))),
																0, -1, -1,
																	"", params));
							}
						}
					} else {
						String temp = strParagraph + strReturn;
						m_mbBufEnd -= temp.getBytes(m_strCharsetName).length;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (hasSpecial && specialType == 1) {
				// 特殊项是图片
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
					pageBitmapBean.x = (int) (marginWidth + (mVisibleWidth - bitmapW) / 2F);
					pageBitmapBean.y = getCurrentLineSpace(lines)
							+ paragraphSpace;
					pageBitmapBean.filePath = url;
					int n = bitmapH / mLineHeight;
					if (bitmapH % mLineHeight > 0) {
						n++;
					}
					pageBitmapBean.lines = n;
					showBitmapPD(lines, url, pageBitmapBean, bitmapW, bitmapH,
							currentLines, n);
				}
			}
		}
		return lines;
	}

}
