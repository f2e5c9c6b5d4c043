/*
 * Feeds a shelf of MyBookNode entries into either a GridView or a ListView, depending on which
 * constructor builds the adapter, and draws each entry as a cover, a title and download controls.
 * getView picks a layout from the view mode and the entry's mediaType. It fills the cover from
 * disk for default books and from ImageManager otherwise, and falls back to placeholder art chosen
 * by file extension when no bitmap is ready. It then maps the entry's numeric status onto the
 * progress bar and the pause, resume and error icons through setGridItemUI or setListItemUI.
 * Covers that arrive later reach their row through a callback that finds the image view by the tag
 * getView sets, and a Handler reposts notifyDataSetChanged when a list row's finished mediaType
 * "1" entry is switched to "0".
 */
package com.milelio.syb.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.img.ImageManager.ImageCallback;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.util.ImageDisk;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves exactly one widget: the constructor sets the field for its own widget and
 * type, and the other widget field stays null for the adapter's lifetime.
 */
public class BookShelfAdapter extends BaseAdapter {

  /**
   * Starts empty, so getCount returns 0 until setBookNodesList runs. The same list object is also
   * the lock getView holds while it reads an entry and builds its row.
   */
  private List<MyBookNode> bookNodes = new ArrayList<MyBookNode>();
  private GridView my_grid;
  private ListView my_list;
  /**
   * The pattern gives one decimal place and at least one integer digit, so 0.5 stays 0.5 and 99.96
   * rounds to 100.0.
   */
  private DecimalFormat df = new DecimalFormat("#0.0");
  private int type = 0;// 0:grid 1:list
  /**
   * When false, entries that are not default books never ask ImageManager for a cover and always
   * fall back to placeholder art.
   */
  public boolean needImg = true;

  /**
   * Read from LogicFace.currentActivity in both constructors, so that activity must already be set
   * when the adapter is created.
   */
  LayoutInflater inflator = null;

  /**
   * Bound to the looper of the thread that constructs the adapter. A message sent from getView
   * therefore runs notifyDataSetChanged later on that thread, outside the getView call that sent
   * it.
   */
  private Handler refresh = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      notifyDataSetChanged();
    }
  };

  /**
   * Grid mode. Cover callbacks search my_grid for the tagged image view.
   */
  public BookShelfAdapter(GridView my_grid) {
    inflator = (LayoutInflater) LogicFace.currentActivity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.my_grid = my_grid;
    this.type = 0;
  }

  /**
   * List mode. Cover callbacks search my_list for the tagged image view.
   */
  public BookShelfAdapter(ListView my_list) {
    inflator = (LayoutInflater) LogicFace.currentActivity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.my_list = my_list;
    this.type = 1;
  }

  /**
   * Stores the caller's list reference, so later edits by the caller appear here. It does not call
   * notifyDataSetChanged, so the caller must trigger a redraw after swapping lists.
   */
  public void setBookNodesList(List<MyBookNode> bookNodes) {
    this.bookNodes = bookNodes;
  }

  @Override
  public int getCount() {
    return bookNodes.size();
  }

  @Override
  public Object getItem(int position) {
    // Throws IndexOutOfBoundsException for a position outside the list, unlike getBookItem.
    return bookNodes.get(position);
  }

  /**
   * A position at or past the end yields a fresh empty MyBookNode instead of null, so callers can
   * read fields without a null check. A negative position still throws from get.
   */
  public MyBookNode getBookItem(int position) {
    if (position < bookNodes.size()) {
      return bookNodes.get(position);
    }
    return new MyBookNode();
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, so they shift whenever entries are inserted, removed or reordered.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (type == 0) {
      ViewHolderGrid holder = new ViewHolderGrid();
      MyBookNode node = null;
      // Locks the list object currently held, so code synchronizing on the same list cannot change
      // it while one entry is read and drawn.
      synchronized (bookNodes) {
        if (bookNodes.size() > 0) {
          if (position < bookNodes.size()) {
            node = bookNodes.get(position);
            Bitmap temp = null;
            // mediaType is tested against "0" first and then "1". A null mediaType throws
            // NullPointerException here, and any other value builds nothing.
            if (node.mediaType.equals("0")) {
              convertView = inflator.inflate(R.layout.shelf_grid_item, null);
              holder.imageView = (ImageView) convertView
                  .findViewById(R.id.image_item);
              holder.bookNameTextView = (TextView) convertView
                  .findViewById(R.id.textview_bookname);
              holder.progressBar = (ProgressBar) convertView
                  .findViewById(R.id.progressbar);
              holder.pause = (ImageView) convertView
                  .findViewById(R.id.down_stop);
              holder.resume = (ImageView) convertView
                  .findViewById(R.id.down_continue);
              holder.error = (ImageView) convertView
                  .findViewById(R.id.down_error);
              holder.textView_percent = (TextView) convertView
                  .findViewById(R.id.textview_percent);
              // bookId must be a decimal integer string, otherwise parseInt throws
              // NumberFormatException out of getView. The sign of the id also picks placeholder
              // art and title color below.
              int bookId = Integer.parseInt(node.bookId);
              // Reading progress shows only for positive ids with a nonzero page count, which also
              // keeps the division below from dividing by zero.
              if (bookId > 0 && node.pageLen > 0) {
                holder.textView_percent.setVisibility(View.VISIBLE);
                // Example: currentPageStart 250 with pageLen 1000 gives 25.0, shown as 25.0%. 9996
                // of 10000 gives 99.96, which the format rounds to 100.0.
                String tempPercent = df.format((node.currentPageStart * 1.0
                    / node.pageLen * 1.0 * 100));
                // A book marked complete, or one whose rounded value is exactly 100.0, shows a
                // plain 100 without the decimal.
                if (node.readComplete == 1 || tempPercent.equals("100.0")) {
                  tempPercent = "100";
                }
                holder.textView_percent.setText(tempPercent + "%");
              } else {
                holder.textView_percent.setVisibility(View.INVISIBLE);
              }
              // Default books load their cover from coverPath on disk, and needImg does not affect
              // them.
              if (node.isDefaultBook) {
                temp = ImageDisk.getIntance().getBitmap(node.coverPath);
              } else {
                if (needImg) {
                  // A null result leads to the placeholder below. The callback is the route by
                  // which a later bitmap reaches the view; the grid passes book_cover itself as
                  // the key.
                  temp = ImageManager.getInstance().getShelfBitmap(
                      node.book_cover, new ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                          // The lookup happens when the callback fires, because by then the row
                          // may have been rebuilt or scrolled away. It succeeds only if imageUrl
                          // equals the tag on a cover still in the grid, which getView sets to
                          // bookId; otherwise the bitmap is dropped.
                          ImageView imageViewByTag = (ImageView) my_grid
                              .findViewWithTag(imageUrl);
                          if (imageViewByTag != null) {
                            imageViewByTag.setImageBitmap(bitmap);
                          }
                        }
                      }, node.bookId);
                }
              }
              // The placeholder checks run in order: an html path wins, then txt, then epub but
              // only for negative ids. Everything else, including an epub with a positive id, gets
              // the generic cover.
              if (temp == null) {
                if (node.savePath.endsWith(FusionCode.FILE_HTML)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimghtml);
                } else if (node.savePath.endsWith(FusionCode.FILE_TXT)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimgtext);
                } else if (bookId < 0
                    && node.savePath.endsWith(FusionCode.FILE_EPUB)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimgepnb);
                } else {
                  holder.imageView.setImageResource(R.drawable.cover_default);
                }
                // With no real cover, the title is drawn over the placeholder, framed by
                // LogicFace.leftc and rightc. It is white for negative ids and black otherwise.
                holder.bookNameTextView
                    .setText(LogicFace.leftc + node.bookName
                        + LogicFace.rightc);
                holder.bookNameTextView.setVisibility(View.VISIBLE);
                if (bookId < 0) {
                  holder.bookNameTextView.setTextColor(Color.WHITE);
                } else {
                  holder.bookNameTextView.setTextColor(Color.BLACK);
                }
                holder.bookNameTextView.invalidate();
              } else {
                holder.imageView.setImageBitmap(temp);
                holder.bookNameTextView.setVisibility(View.INVISIBLE);
              }

              // A finished entry sets progress to 100, then hides the bar and all three icons.
              // Every other status shows the bar and lets the switch below pick the icons.
              if (node.status == 18) {// 完成
                holder.progressBar.setProgress(100);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.pause.setVisibility(View.INVISIBLE);
                holder.resume.setVisibility(View.INVISIBLE);
                holder.error.setVisibility(View.INVISIBLE);
              } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                // Active states cap the bar at 99 so it never looks full before status 18. For
                // example, downloadPercent 100 while status is 1 draws 99. Statuses 3, 5 and 6
                // become state 3, and 7, 16 and 17 become state 7 at 95. Statuses 8 and 9 pass
                // downloadPercent uncapped and show resume.
                switch (node.status) {
                case 0:// 等待下载
                  setGridItemUI(holder,
                      Math.min(node.downloadPercent, 99), 0);
                  break;
                case 1:// 下载中
                  setGridItemUI(holder,
                      Math.min(node.downloadPercent, 99), 1);
                  break;
                case 2:// 下载错误
                  setGridItemUI(holder,
                      Math.min(node.downloadPercent, 99), 2);
                  break;

                case 3:// 解析中
                case 5:// 解析完成
                case 6:// 解析错误
                  setGridItemUI(holder, 92, 3);
                  break;

                case 7:// 封面下载
                case 16:
                case 17:
                  setGridItemUI(holder, 95, 7);
                  break;

                case 8:// 暂停
                case 9:// 停止
                  setGridItemUI(holder, node.downloadPercent, 9);
                  break;

                // An unlisted status leaves the icons as the freshly inflated layout defines them,
                // with the bar visible.
                default:
                  break;
                }
              }
            } else if (node.mediaType.equals("1")) {
              // 影片
              convertView = inflator.inflate(R.layout.shelf_grid_video_item,
                  null);
              holder.imageView = (ImageView) convertView
                  .findViewById(R.id.image_item);
              holder.bookNameTextView = (TextView) convertView
                  .findViewById(R.id.textview_bookname);
              holder.progressBar = (ProgressBar) convertView
                  .findViewById(R.id.progressbar);
              holder.pause = (ImageView) convertView
                  .findViewById(R.id.down_stop);
              holder.resume = (ImageView) convertView
                  .findViewById(R.id.down_continue);
              holder.error = (ImageView) convertView
                  .findViewById(R.id.down_error);
              // Parsed only for the placeholder and title-color choices, since this layout has no
              // percent label.
              int bookId = Integer.parseInt(node.bookId);
              if (node.isDefaultBook) {
                temp = ImageDisk.getIntance().getBitmap(node.coverPath);
              } else {
                if (needImg) {
                  temp = ImageManager.getInstance().getShelfBitmap(
                      node.book_cover, new ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                          ImageView imageViewByTag = (ImageView) my_grid
                              .findViewWithTag(imageUrl);
                          if (imageViewByTag != null) {
                            imageViewByTag.setImageBitmap(bitmap);
                          }
                        }
                      }, node.bookId);
                }
              }
              if (temp == null) {
                if (node.savePath.endsWith(FusionCode.FILE_HTML)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimghtml);
                } else if (node.savePath.endsWith(FusionCode.FILE_TXT)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimgtext);
                } else if (bookId < 0
                    && node.savePath.endsWith(FusionCode.FILE_EPUB)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimgepnb);
                } else {
                  holder.imageView.setImageResource(R.drawable.cover_default);
                }
                holder.bookNameTextView
                    .setText(LogicFace.leftc + node.bookName
                        + LogicFace.rightc);
                holder.bookNameTextView.setVisibility(View.VISIBLE);
                if (bookId < 0) {
                  holder.bookNameTextView.setTextColor(Color.WHITE);
                } else {
                  holder.bookNameTextView.setTextColor(Color.BLACK);
                }
                holder.bookNameTextView.invalidate();
              } else {
                holder.imageView.setImageBitmap(temp);
                holder.bookNameTextView.setVisibility(View.INVISIBLE);
              }

              if (node.status == 18) {// 完成
                holder.progressBar.setProgress(100);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.pause.setVisibility(View.INVISIBLE);
                holder.resume.setVisibility(View.INVISIBLE);
                holder.error.setVisibility(View.INVISIBLE);
                // A finished mediaType "1" entry that BookShelfManager no longer reports as a
                // video file is switched to "0" and saved through BookShelfLogic, so later renders
                // use the book layout. The grid path sends no refresh message for this change.
                if (node.mediaType.equals("1")) {
                  if (!BookShelfManager.getInstance().isVideoFile(
                      node.bookId)) {
                    node.mediaType = "0";
                    BookShelfLogic.getInstance().updateBookNode(node);
                  }
                }

              } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                switch (node.status) {
                case 0:// 等待下载
                  setGridItemUI(holder,
                      Math.min(node.downloadPercent, 99), 0);
                  break;
                case 1:// 下载中
                  setGridItemUI(holder,
                      Math.min(node.downloadPercent, 99), 1);
                  break;
                case 2:// 下载错误
                  setGridItemUI(holder,
                      Math.min(node.downloadPercent, 99), 2);
                  break;

                case 3:// 解析中
                case 5:// 解析完成
                case 6:// 解析错误
                  setGridItemUI(holder, 92, 3);
                  break;

                case 7:// 封面下载
                case 16:
                case 17:
                  setGridItemUI(holder, 95, 7);
                  break;

                case 8:// 暂停
                case 9:// 停止
                  setGridItemUI(holder, node.downloadPercent, 9);
                  break;

                default:
                  break;
                }
              }

            }
          }
        }
      }
      // Tags are set only when a layout was inflated. The cover gets bookId so cover callbacks can
      // find it, and the three control icons carry the row position.
      if (node != null && holder != null && holder.imageView != null) {
        holder.imageView.setTag(node.bookId);
        holder.pause.setTag(position);
        holder.resume.setTag(position);
        holder.error.setTag(position);
      }
    } else {
      // List rows follow the same sequence as grid cells, adding author and category text and
      // putting the reading percent inside the title.
      ViewHolderList holder = new ViewHolderList();
      MyBookNode node = null;
      synchronized (bookNodes) {
        if (bookNodes.size() > 0) {
          if (position < bookNodes.size()) {
            node = bookNodes.get(position);
            Bitmap temp = null;
            if (node.mediaType.equals("0")) {
              convertView = inflator.inflate(R.layout.shelf_list_item, null);
              holder.imageView = (ImageView) convertView
                  .findViewById(R.id.image_item);
              holder.bookNameTextView = (TextView) convertView
                  .findViewById(R.id.textview_bookname);
              holder.authorNameTextView = (TextView) convertView
                  .findViewById(R.id.textview_authorname);
              holder.catTextView = (TextView) convertView
                  .findViewById(R.id.textview_cat);
              holder.progressBar = (ProgressBar) convertView
                  .findViewById(R.id.progressbar);
              holder.textView_percent = (TextView) convertView
                  .findViewById(R.id.textview_percent);

              holder.pause = (ImageView) convertView
                  .findViewById(R.id.down_stop);
              holder.resume = (ImageView) convertView
                  .findViewById(R.id.down_continue);
              holder.error = (ImageView) convertView
                  .findViewById(R.id.down_error);

              int bookId = Integer.parseInt(node.bookId);
              if (bookId > 0 && node.pageLen > 0 && type != 1) {
                holder.textView_percent.setVisibility(View.VISIBLE);
                String tempPercent = df.format((node.currentPageStart * 1.0
                    / node.pageLen * 1.0 * 100));
                if (node.readComplete == 1 || tempPercent.equals("100.0")) {
                  tempPercent = "100";
                }
                holder.textView_percent.setText(tempPercent + "%");
              } else {
                holder.textView_percent.setVisibility(View.INVISIBLE);
              }

              // As in the grid, default books read their cover from disk regardless of needImg.
              if (node.isDefaultBook) {
                temp = ImageDisk.getIntance().getBitmap(node.coverPath);
              } else {
                if (needImg) {
                  temp = ImageManager.getInstance().getShelfBitmap(
                      node.book_cover + "shelf", new ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                          ImageView imageViewByTag = (ImageView) my_list
                              .findViewWithTag(imageUrl);
                          if (imageViewByTag != null) {
                            imageViewByTag.setImageBitmap(bitmap);
                          }
                        }
                      }, node.bookId);
                }
              }

              // Same placeholder order as the grid. In the list, the title text stays visible
              // whether or not a real cover is found.
              if (temp == null) {
                if (node.savePath.endsWith(FusionCode.FILE_HTML)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimghtml);
                } else if (node.savePath.endsWith(FusionCode.FILE_TXT)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimgtext);
                } else if (bookId < 0
                    && node.savePath.endsWith(FusionCode.FILE_EPUB)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimgepnb);
                } else {
                  holder.imageView.setImageResource(R.drawable.cover_default);
                }
              } else {
                holder.imageView.setImageBitmap(temp);
              }
              // Defaults to 0.0 for entries without a positive id or page count, so the title
              // still ends in (0.0%).
              String tempPercent = "0.0";
              if (bookId > 0 && node.pageLen > 0) {
                tempPercent = df.format((node.currentPageStart * 1.0
                    / node.pageLen * 1.0 * 100));
                if (node.readComplete == 1 || tempPercent.equals("100.0")) {
                  tempPercent = "100";
                }
              }

              // Example: bookName Abc with 25.0 gives Abc(25.0%). start is 3 and end is 10, so the
              // whole suffix is drawn at 0.8 size. If the name itself contains a parenthesis,
              // start falls inside the name and the smaller text begins there.
              String book_temp = node.bookName + "(" + tempPercent + "%"
                  + ")";
              int start = book_temp.indexOf("(");
              int end = book_temp.lastIndexOf(")") + 1;
              SpannableString sb = new SpannableString(book_temp);
              sb.setSpan(new RelativeSizeSpan(0.8f), start, end,
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              holder.bookNameTextView.setText(sb);

              holder.authorNameTextView.setText(node.authorName);
              // catid is shown as stored, with no lookup into a category name.
              holder.catTextView.setText(node.catid);
              if (node.status == 18) {// 完成
                holder.progressBar.setProgress(100);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.pause.setVisibility(View.INVISIBLE);
                holder.resume.setVisibility(View.INVISIBLE);
                holder.error.setVisibility(View.INVISIBLE);
              } else {
                holder.progressBar.setVisibility(View.VISIBLE);

                // Same status-to-state mapping as the grid, applied through setListItemUI.
                switch (node.status) {
                case 0:// 等待下载
                  setListItemUI(holder,
                      Math.min(node.downloadPercent, 99), 0);
                  break;
                case 1:// 下载中
                  setListItemUI(holder,
                      Math.min(node.downloadPercent, 99), 1);
                  break;
                case 2:// 下载错误

                  setListItemUI(holder,
                      Math.min(node.downloadPercent, 99), 2);
                  break;

                case 3:// 解析中
                case 5:// 解析完成
                case 6:// 解析错误

                  setListItemUI(holder, 92, 3);
                  break;

                case 7:// 封面下载
                case 16:
                case 17:

                  setListItemUI(holder, 95, 7);
                  break;

                case 8:// 暂停
                case 9:// 停止

                  setListItemUI(holder, node.downloadPercent, 9);
                  break;

                default:
                  break;
                }
              }
            } else if (node.mediaType.equals("1")) {
              // 影片
              convertView = inflator.inflate(R.layout.shelf_list_video_item,
                  null);
              holder.imageView = (ImageView) convertView
                  .findViewById(R.id.image_item);
              holder.bookNameTextView = (TextView) convertView
                  .findViewById(R.id.textview_bookname);
              holder.authorNameTextView = (TextView) convertView
                  .findViewById(R.id.textview_authorname);
              holder.catTextView = (TextView) convertView
                  .findViewById(R.id.textview_cat);
              holder.progressBar = (ProgressBar) convertView
                  .findViewById(R.id.progressbar);
              holder.pause = (ImageView) convertView
                  .findViewById(R.id.down_stop);
              holder.resume = (ImageView) convertView
                  .findViewById(R.id.down_continue);
              holder.error = (ImageView) convertView
                  .findViewById(R.id.down_error);
              // Used only for the placeholder choice. Rows for mediaType "1" in the list show the
              // bare title with no percent suffix.
              int bookId = Integer.parseInt(node.bookId);
              if (node.isDefaultBook) {
                temp = ImageDisk.getIntance().getBitmap(node.coverPath);
              } else {
                if (needImg) {
                  temp = ImageManager.getInstance().getShelfBitmap(
                      node.book_cover + "shelf", new ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                          ImageView imageViewByTag = (ImageView) my_list
                              .findViewWithTag(imageUrl);
                          if (imageViewByTag != null) {
                            imageViewByTag.setImageBitmap(bitmap);
                          }
                        }
                      }, node.bookId);
                }
              }
              if (temp == null) {
                if (node.savePath.endsWith(FusionCode.FILE_HTML)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimghtml);
                } else if (node.savePath.endsWith(FusionCode.FILE_TXT)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimgtext);
                } else if (bookId < 0
                    && node.savePath.endsWith(FusionCode.FILE_EPUB)) {
                  holder.imageView
                      .setImageResource(R.drawable.defaultimgepnb);
                } else {
                  holder.imageView.setImageResource(R.drawable.cover_default);
                }
              } else {
                holder.imageView.setImageBitmap(temp);
              }
              // The plain name, without the span used for mediaType "0" rows.
              holder.bookNameTextView.setText(node.bookName);
              holder.authorNameTextView.setText(node.authorName);
              holder.catTextView.setText(node.catid);
              if (node.status == 18) {// 完成
                holder.progressBar.setProgress(100);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.pause.setVisibility(View.INVISIBLE);
                holder.resume.setVisibility(View.INVISIBLE);
                holder.error.setVisibility(View.INVISIBLE);

                // Same switch to mediaType "0" as in the grid, plus a refresh message. The row
                // being built still uses the mediaType "1" layout, so the message makes the list
                // redraw with the book layout after this call returns.
                if (node.mediaType.equals("1")) {
                  if (!BookShelfManager.getInstance().isVideoFile(
                      node.bookId)) {
                    node.mediaType = "0";
                    BookShelfLogic.getInstance().updateBookNode(node);
                    refresh.sendEmptyMessage(0);
                  }

                }
              } else {
                holder.progressBar.setVisibility(View.VISIBLE);

                switch (node.status) {
                case 0:// 等待下载
                  setListItemUI(holder,
                      Math.min(node.downloadPercent, 99), 0);
                  break;
                case 1:// 下载中
                  setListItemUI(holder,
                      Math.min(node.downloadPercent, 99), 1);
                  break;
                case 2:// 下载错误

                  setListItemUI(holder,
                      Math.min(node.downloadPercent, 99), 2);
                  break;

                case 3:// 解析中
                case 5:// 解析完成
                case 6:// 解析错误

                  setListItemUI(holder, 92, 3);
                  break;

                case 7:// 封面下载
                case 16:
                case 17:

                  setListItemUI(holder, 95, 7);
                  break;

                case 8:// 暂停
                case 9:// 停止

                  setListItemUI(holder, node.downloadPercent, 9);
                  break;

                default:
                  break;
                }
              }

            }
          }
        }
      }
      // Same tagging as the grid: the cover is tagged with bookId, and the three icons with the
      // position.
      if (node != null && holder != null && holder.imageView != null) {
        holder.imageView.setTag(node.bookId);
        holder.pause.setTag(position);
        holder.resume.setTag(position);
        holder.error.setTag(position);
      }
    }
    // Returns the freshly inflated row, or the convertView passed in, possibly null, when the list
    // is empty, the position is past the end or mediaType matched neither value.
    return convertView;
  }

  /**
   * Bundle of the views found in one grid cell. It lives only for one getView call and is never
   * attached to the view.
   */
  private class ViewHolderGrid {
    private ImageView imageView;
    private TextView bookNameTextView;
    private TextView textView_percent;
    private ProgressBar progressBar;
    private ImageView pause, resume;
    private ImageView error;
  }

  /**
   * Bundle of the views found in one list row. It lives only for one getView call and is never
   * attached to the view.
   */
  private class ViewHolderList {
    private ImageView imageView;
    private TextView bookNameTextView;
    private TextView authorNameTextView;
    private TextView catTextView;
    private TextView textView_percent;
    private ProgressBar progressBar;
    private ImageView pause, resume;
    private ImageView error;
  }

  /**
   * 根据状态设置网格
   */
  private void setGridItemUI(ViewHolderGrid holder, int percent,
      int status) {
    // Maps a state code onto the bar and the three icons. State 3 fixes the bar at 90 with every
    // icon hidden and ignores percent. States 0 and 1 show pause, 2, 6 and 17 show error, 8 and 9
    // show resume, and any other state hides all three.
    if (holder != null) {
      // 解析中
      if (status == 3) {
        holder.progressBar.setProgress(90);
        holder.pause.setVisibility(View.INVISIBLE);
        holder.resume.setVisibility(View.INVISIBLE);
        holder.error.setVisibility(View.INVISIBLE);
      } else {
        switch (status) {
        case 0:
        case 1:
          holder.pause.setVisibility(View.VISIBLE);
          holder.resume.setVisibility(View.INVISIBLE);
          holder.error.setVisibility(View.INVISIBLE);
          break;
        case 2:
        case 6:
        case 17:
          holder.pause.setVisibility(View.INVISIBLE);
          holder.resume.setVisibility(View.INVISIBLE);
          holder.error.setVisibility(View.VISIBLE);
          break;
        case 8:
        case 9:
          holder.pause.setVisibility(View.INVISIBLE);
          holder.resume.setVisibility(View.VISIBLE);
          holder.error.setVisibility(View.INVISIBLE);
          break;
        default:
          holder.pause.setVisibility(View.INVISIBLE);
          holder.resume.setVisibility(View.INVISIBLE);
          holder.error.setVisibility(View.INVISIBLE);
          break;
        }

        // Applied after the icons for every state except 3, so state 7 called with 95 ends with a
        // bar at 95 and no icons. ProgressBar clamps the value into its own range.
        holder.progressBar.setProgress(percent);
      }
    }
  }

  /**
   * Same mapping as setGridItemUI, applied to a list row's holder, so grid and list stay alike
   * only if both methods change together.
   */
  private void setListItemUI(ViewHolderList holder, int percent, int status) {
    if (holder != null) {
      // 解析中
      if (status == 3) {
        holder.progressBar.setProgress(90);
        holder.pause.setVisibility(View.INVISIBLE);
        holder.resume.setVisibility(View.INVISIBLE);
        holder.error.setVisibility(View.INVISIBLE);
      } else {
        switch (status) {
        case 0:
        case 1:
          holder.pause.setVisibility(View.VISIBLE);
          holder.resume.setVisibility(View.INVISIBLE);
          holder.error.setVisibility(View.INVISIBLE);
          break;
        case 2:
        case 6:
        case 17:
          holder.pause.setVisibility(View.INVISIBLE);
          holder.resume.setVisibility(View.INVISIBLE);
          holder.error.setVisibility(View.VISIBLE);
          break;
        case 8:
        case 9:
          holder.pause.setVisibility(View.INVISIBLE);
          holder.resume.setVisibility(View.VISIBLE);
          holder.error.setVisibility(View.INVISIBLE);
          break;
        default:
          holder.pause.setVisibility(View.INVISIBLE);
          holder.resume.setVisibility(View.INVISIBLE);
          holder.error.setVisibility(View.INVISIBLE);
          break;
        }

        // Example: state 9 with downloadPercent 40 shows only resume and a bar at 40.
        holder.progressBar.setProgress(percent);
      }
    }
  }
}
