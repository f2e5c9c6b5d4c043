/*
 * Drives the bookshelf screen of HomeActivity: it binds the shelf layout, shows BookShelfManager's
 * book nodes in a ShelvesView grid (currentMode 0) or a ListView (currentMode 1), and switches the
 * data source between ybBookNodes (showType 0) and localBookNodes (showType 1). Both sources are
 * copied into the shared myBookNodes list, which PinyinComparator.xuanZe sorts by orderType and
 * getBookNodesByKey filters into searchList. Download, install, parse, load and delete work
 * elsewhere reports back through shelfHandler and the other Handler fields, whose cases mostly
 * redraw the current view and show dialogs; isSearched decides whether a redraw shows searchList
 * or the rebuilt myBookNodes. The constructor must register the handlers and read the saved mode
 * before initView, which in turn builds the grid and list before attaching touch listeners to
 * them.
 */
package com.milelio.syb.ui.activity.bookshelf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.GetTimestampManager;
import com.milelio.syb.logic.exception.SDNotEnouchSpaceException;
import com.milelio.syb.logic.exception.SDUnavailableException;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.store.BookInfo;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.logic.upload.UploadManager;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.HtmlActivity;
import com.milelio.syb.ui.activity.dialog.LocBookRefreshDialogListener;
import com.milelio.syb.ui.activity.dialog.LocBookUpdateDialogListener;
import com.milelio.syb.ui.activity.dialog.LocalBookRefreshDialog;
import com.milelio.syb.ui.activity.dialog.LocalBookUpdateDialog;
import com.milelio.syb.ui.activity.more.NoticeActivity;
import com.milelio.syb.ui.adapter.BookShelfAdapter;
import com.milelio.syb.ui.myview.FavView;
import com.milelio.syb.ui.myview.ShelvesView;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.EncodingDetect;
import com.milelio.syb.util.PinyinComparator;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Handler fields below are anonymous inner classes that hold a reference to this BookShelf;
 * the annotation only silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class BookShelf implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, GestureDetector.OnGestureListener, View.OnTouchListener, AbsListView.OnScrollListener, LocBookUpdateDialogListener, LocBookRefreshDialogListener {
    private static final int FLING_MIN_DISTANCE = 80;
    /**
     * Adapter for mGrid; refresh methods update only the adapter that matches currentMode, and the
     * mode toggle in onClick reloads the other one when it becomes visible.
     */
    private BookShelfAdapter adapter_grid;
    private BookShelfAdapter adapter_list;
    private Button bt_bookStore;
    private Button bt_favorite;
    private Button bt_local;
    private Button bt_refresh;
    private Button button_author;
    private Button button_bookName;
    private Button button_class;
    private Button button_default;
    private Button button_gridMode;
    private EditText editText_search;
    /**
     * Updated by the list scroll callback, and read by the gesture onScroll so that a downward
     * swipe shows the search bar only while row 0 is the first visible row.
     */
    private int firstVisibleItem;
    private ImageView imageView_line;
    private ImageView imageView_searchIcon;
    /**
     * True after a non-empty search. While it is set, handler redraws show searchList instead of
     * rebuilding myBookNodes; refreshView, the sort buttons and an empty search reset it.
     */
    private boolean isSearched;
    /**
     * Layout params of relativeLayout_shelves, kept so onScroll can change topMargin when the
     * search bar is hidden or shown.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private LinearLayout linearLayout_bottommenu;
    private LinearLayout linearLayout_search;
    private LocalBookUpdateDialog locLoginDialog;
    private LocalBookRefreshDialog locRefreshDialog;
    private GestureDetector mGestureDetector;
    private ShelvesView mGrid;
    private ListView mList;
    /**
     * Sort key passed to xuanZe: 0 default, 1 book name, 2 author, 3 class, matching the four
     * bottom-menu buttons. It is loaded from settings in initView and saved on each sort click.
     */
    private int orderType;
    private RelativeLayout relativeLayout_Layout;
    private RelativeLayout relativeLayout_search;
    private RelativeLayout relativeLayout_shelfList;
    private LinearLayout relativeLayout_shelves;
    private RelativeLayout relativeLayout_title_bookshelf;
    private View title_position;
    public FavView fav;
    /**
     * Owning activity; it supplies the shelf and store views, layout1, data and showLoginDialog
     * used below.
     */
    private HomeActivity bookStoreActivity;
    private PinyinComparator pinyinComparator;
    /**
     * Set when button_local starts its activity, and cleared 900 ms later by btnResetHandler, so a
     * quick second tap does not start a second activity.
     */
    private boolean is_localBtn_clicked = false;
    /**
     * Whether the gesture code has shown the search bar; it starts false, so the first upward
     * swipe changes nothing until a downward swipe has shown the bar.
     */
    private boolean showFlag = false;
    /**
     * 0 is grid, 1 is list. The constructor replaces this default with the saved showMode before
     * initView reads it.
     */
    private int currentMode = 1;
    /**
     * 0 shows ybBookNodes and 1 shows localBookNodes (see refreshView). It also picks which books
     * the delete handlers and getBookNodesByKey work on.
     */
    private int showType = 0;
    /**
     * Null until the first non-empty search; the handlers read it only while isSearched is true.
     */
    private List<MyBookNode> searchList = null;
    private Handler btnResetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BookShelf.this.is_localBtn_clicked = false;
        }
    };
    /**
     * Handles a subset of shelfHandler's message codes. In cases 312 and 313, "this" is this
     * Handler itself, so install and parseBook report their follow-up messages back here rather
     * than to shelfHandler.
     */
    public Handler btDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            switch (msg.what) {
                // Redraw the view currently shown: the full shelf when not searching, otherwise
                // searchList, so that a progress update does not drop an active search result.
                case 308:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        break;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        break;
                    }
                // Redraws, then shows a dialog whose text is leftc + bookName + rightc + the
                // failure string; obj must be a MyBookNode here.
                case 309:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    }
                    MyBookNode myBookNode = (MyBookNode) object;
                    DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(myBookNode.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.tip_download_failed)).toString());
                    break;
                case 310:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        break;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        break;
                    }
                case 311:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        break;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        break;
                    }
                // After the redraw, the node is handed to install; case 313 below hands it to
                // parseBook in the same way.
                case 312:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    }
                    MyBookNode tempbBookNode = (MyBookNode) object;
                    BookShelfManager.getInstance().install(tempbBookNode, this);
                    break;
                case 313:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    }
                    MyBookNode tempbBookNode2 = (MyBookNode) object;
                    BookShelfManager.getInstance().parseBook(tempbBookNode2, this);
                    break;
                // Shows the book-name dialog without redrawing the shelf.
                case 338:
                    MyBookNode myBookNode2 = (MyBookNode) object;
                    DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(myBookNode2.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.zip_error)).toString());
                    break;
                case 339:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        break;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        break;
                    }
                case 340:
                    MyBookNode myBookNode3 = (MyBookNode) object;
                    // Closes the progress dialog before the error dialog, so both are not on
                    // screen together.
                    BookShelfLogic.getInstance().closeProgressDialog();
                    DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(myBookNode3.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.tip_parse_failed)).toString());
                    break;
                case 520:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    }
                    MyBookNode myBookNode4 = (MyBookNode) object;
                    DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(myBookNode4.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.tip_download_failed)).toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Passed to DialogUtil.deleteListDialog from onItemLongClick. What 0 opens a non-cancelable
     * progress dialog, 1 deletes every book of the current showType, and 2 deletes the books in
     * searchList.
     */
    public Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    BookShelfLogic.getInstance().initProgressDialogNoCancel();
                    BookShelfLogic.getInstance().showProgressDialog();
                    return;
                case 1:
                    BookShelfLogic.getInstance().delAllBooks(BookShelf.this.showType);
                    return;
                case 2:
                    BookShelfLogic.getInstance().delAllSearchedBooks(BookShelf.this.searchList);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Main message target: BookShelfLogic gets it through registerHandler and
     * registerRefreshHandler, initDownloadManager sets it as each node's msgHandler, and readBook
     * passes it to loadBook. obj has a different type in different cases, so each case casts it
     * for itself.
     */
    public Handler shelfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            switch (msg.what) {
                case 301:
                    // obj is a BookInfo. The cover bitmap, when found, is cached under the book id
                    // and also written to the cover path; SD errors are only printed, which leaves
                    // the memory cache filled but no file written. The redraw happens whether or
                    // not a bitmap was found.
                    BookInfo bookInfo = (BookInfo) object;
                    Bitmap bm = ImageManager.getInstance().getBitmap(bookInfo.cover);
                    if (bm != null) {
                        try {
                            ImageManager.getInstance().addBitmap(bookInfo.id, bm);
                            FileHelper.writeFile(Util.bitmapToBytes(bm, false, false), LogicFace.getInstance().getCoverPathById(bookInfo.id));
                        } catch (SDUnavailableException e) {
                            e.printStackTrace();
                        } catch (SDNotEnouchSpaceException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        return;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        return;
                    }
                case 308:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        return;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        return;
                    }
                case 309:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    }
                    // A null errMsg means no dialog appears. Otherwise an errMsg containing
                    // "sd_NotEnoughSpace" gets the general SD-card message, and any other text
                    // gets the book-name failure dialog.
                    MyBookNode tempBookNode = (MyBookNode) object;
                    if (tempBookNode.errMsg != null) {
                        if (tempBookNode.errMsg.contains("sd_NotEnoughSpace")) {
                            DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, LogicFace.currentActivity.getText(R.string.sdcard_not_enough).toString());
                            return;
                        } else {
                            DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(tempBookNode.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.tip_download_failed)).toString());
                            return;
                        }
                    }
                    return;
                case 310:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        return;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        return;
                    }
                case 311:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        return;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        return;
                    }
                case 312:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    }
                    MyBookNode tempBookNode2 = (MyBookNode) object;
                    // An empty fileName or one containing ".epub" goes to install. Anything else
                    // takes the text path: "notes.txt" gets status 18 (the status readBook
                    // requires before it opens a book) plus an encoding read from installPath. The
                    // check uses contains, so "a.epub.txt" still goes to install.
                    if (tempBookNode2.fileName.equals("") || tempBookNode2.fileName.contains(".epub")) {
                        BookShelfManager.getInstance().install(tempBookNode2, this);
                        return;
                    }
                    // Plain text files need no install step: detect the encoding and mark as ready
                    tempBookNode2.status = 18;
                    tempBookNode2.encodeType = EncodingDetect.getJavaEncode(tempBookNode2.installPath);
                    BookShelfLogic.getInstance().updateBookNode(tempBookNode2);
                    // Posts to this same handler; case 339 redraws again, so the list shows the
                    // node after updateBookNode has saved it.
                    sendEmptyMessage(339);
                    return;
                case 313:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    }
                    MyBookNode tempbBookNode2 = (MyBookNode) object;
                    BookShelfManager.getInstance().parseBook(tempbBookNode2, this);
                    return;
                case 314:
                    // obj is a book id. Video files open through the intent built by
                    // Util.getVideoFileIntent. Other books record the current screen brightness
                    // into LogicFace.deviceBrightness before BookActivity starts with from=0 and
                    // the id. The progress dialog is closed after either activity is started.
                    String bookid = (String) object;
                    if (BookShelfManager.getInstance().isVideoFile(bookid)) {
                        String filePath = BookShelfManager.getInstance().getVideoFilePath(bookid);
                        File file = new File(filePath);
                        Intent intent = Util.getVideoFileIntent(file);
                        LogicFace.currentActivity.startActivity(intent);
                    } else {
                        LogicFace.deviceBrightness = Util.getScreenBrightness(LogicFace.currentActivity);
                        Intent intent2 = new Intent(LogicFace.currentActivity, BookActivity.class);
                        intent2.putExtra("from", 0);
                        intent2.putExtra("bookid", bookid);
                        LogicFace.currentActivity.startActivity(intent2);
                    }
                    BookShelfLogic.getInstance().closeProgressDialog();
                    return;
                case 315:
                    // obj is the deleted node and may be null. During a search, the node is
                    // removed from searchList before the redraw so that it disappears from the
                    // filtered view. Only on the local shelf, with a login and a non-null
                    // transaction_id, is the user offered removal of the cloud copy.
                    MyBookNode delNode = (MyBookNode) object;
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(false);
                    } else {
                        if (delNode != null) {
                            BookShelf.this.searchList.remove(delNode);
                        }
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, false);
                    }
                    BookShelfLogic.getInstance().closeProgressDialog();
                    if (BookShelf.this.showType == 1 && FusionCode.hasLogin && delNode != null && delNode.transaction_id != null) {
                        String[] str = {delNode.transaction_id};
                        DialogUtil.showDelCloundBookDialog(BookShelf.this.delCloundHandler, str);
                        return;
                    }
                    return;
                // Bulk delete: a search view is emptied, because the delete removed every searched
                // book. For the cloud prompt, obj must be an ArrayList of transaction ids whose
                // entries may be null. For example, [null, "t1"] gives havValue true and passes
                // both entries on, while an empty or all-null list shows no prompt.
                case 336:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(false);
                    } else {
                        BookShelf.this.searchList.clear();
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, false);
                    }
                    BookShelfLogic.getInstance().closeProgressDialog();
                    if (BookShelf.this.showType == 1 && FusionCode.hasLogin) {
                        ArrayList<String> transaction_ids = (ArrayList) msg.obj;
                        int leng = transaction_ids.size();
                        String[] str2 = new String[leng];
                        boolean havValue = false;
                        for (int i = 0; i < leng; i++) {
                            str2[i] = transaction_ids.get(i);
                            if (str2[i] != null) {
                                havValue = true;
                            }
                        }
                        if (havValue) {
                            DialogUtil.showDelCloundBookDialog(BookShelf.this.delCloundHandler, str2);
                            return;
                        }
                        return;
                    }
                    return;
                case 338:
                    MyBookNode myBookNode = (MyBookNode) object;
                    DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(myBookNode.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.zip_error)).toString());
                    return;
                case 339:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                        return;
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                        return;
                    }
                // After the parse-failed dialog, an out-of-memory flag set elsewhere adds a second
                // dialog built with confirmDialogKill. The flag is cleared so that the dialog
                // appears once per occurrence.
                case 340:
                    MyBookNode myBookNode2 = (MyBookNode) object;
                    BookShelfLogic.getInstance().closeProgressDialog();
                    DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(myBookNode2.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.tip_parse_failed)).toString());
                    if (LogicFace.isOutOfMemory) {
                        DialogUtil.confirmDialogKill(LogicFace.currentActivity, R.string.tip_memory_out);
                        LogicFace.isOutOfMemory = false;
                        return;
                    }
                    return;
                // Clears LogicFace.isReadingBook, which readBook set, so the user can try to open
                // a book again after this init failure.
                case 343:
                    MyBookNode tempBookNode3 = (MyBookNode) object;
                    LogicFace.isReadingBook = false;
                    BookShelfLogic.getInstance().closeProgressDialog();
                    DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(tempBookNode3.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.book_init_error)).toString());
                    return;
                case 345:
                    String htmlPath = (String) object;
                    Intent intent3 = new Intent(LogicFace.currentActivity, HtmlActivity.class);
                    intent3.putExtra("url", new StringBuilder("file://").append(htmlPath).toString());
                    LogicFace.currentActivity.startActivity(intent3);
                    BookShelfLogic.getInstance().closeProgressDialog();
                    return;
                case 520:
                    if (!BookShelf.this.isSearched) {
                        BookShelf.this.refreshView(true);
                    } else {
                        BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    }
                    MyBookNode myBook = (MyBookNode) object;
                    DialogUtil.confirmDialogDismissString(LogicFace.currentActivity, new StringBuffer().append(LogicFace.leftc).append(myBook.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.tip_download_failed)).toString());
                    return;
                // Asks the user to confirm the network type for this node before anything else
                // happens to it.
                case 522:
                    MyBookNode bookNode = (MyBookNode) object;
                    DialogUtil.showNetWorkTypeConfirm(R.string.tip_not_wifi, bookNode);
                    return;
                // 4 is View.INVISIBLE, which hides bt_local but keeps its space; 531 sets 0,
                // View.VISIBLE.
                case 530:
                    BookShelf.this.bt_local.setVisibility(4);
                    return;
                case 531:
                    BookShelf.this.bt_local.setVisibility(0);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Receives the results of the cloud-deletion dialogs opened in cases 315 and 336, and is also
     * registered with BookShelfLogic through registerNewHandler. For what 300, obj is cast to
     * JSONObject; the shelf state is not changed.
     */
    Handler delCloundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object object = msg.obj;
            switch (what) {
                case 300:
                    JSONObject jo = (JSONObject) object;
                    jo.has("result");
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Reply target of UploadManager.getBookList (see onLocalRefresh). For what 300, the reply is
     * passed to doDownload, the shelf is rebuilt (which also ends any search), and an upload task
     * is then created from BookShelfLogic's upload list.
     */
    Handler dlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object object = msg.obj;
            switch (what) {
                case 300:
                    UploadManager.getInstance().doDownload(object);
                    BookShelf.this.refreshView(true);
                    UploadManager.getInstance().createUploadTask(BookShelfLogic.getInstance().getUploadBook());
                    return;
                default:
                    return;
            }
        }
    };
    public PopupWindow favWindow;
    public PopupWindow book_SelectWindow;
    /**
     * Acts only on the key-up (action 1, ACTION_UP) of Enter (key code 66, KEYCODE_ENTER), so one
     * press searches once. An empty box ends the search and shows myBookNodes in order 0 rather
     * than the saved orderType. Returning false for other keys lets the EditText handle typing
     * normally.
     */
    View.OnKeyListener onKeySearch = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (event.getAction() == 1 && keyCode == 66) {
                String keyString = BookShelf.this.editText_search.getText().toString();
                if ("".equals(keyString)) {
                    BookShelf.this.isSearched = false;
                    BookShelf.this.refreshViewByType(BookShelf.this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, 0), true);
                } else {
                    BookShelf.this.searchList = BookShelfManager.getInstance().getBookNodesByKey(keyString, BookShelf.this.showType);
                    BookShelf.this.refreshViewByType(BookShelf.this.searchList, true);
                    BookShelf.this.isSearched = true;
                }
                Util.hidekeyboard();
                result = true;
            }
            return result;
        }
    };

    /**
     * Listener for the two buttons of shelf_mode_panel. Both ids go to showYBorLocal; the only
     * reference the constructor keeps to this panel object is the listener set on the buttons.
     */
    class Select_Panel implements View.OnClickListener {
        Button bottom;
        Button top;

        private Select_Panel(Button top, Button bottom) {
            this.top = top;
            this.bottom = bottom;
            top.setOnClickListener(this);
            bottom.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_store_mode:
                case R.id.btn_local_mode:
                    BookShelf.this.showYBorLocal(v.getId());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Order matters here: handlers are registered before any node can report, and currentMode is
     * read from settings before initView, which branches on it.
     */
    public BookShelf(HomeActivity bookStoreActivity) {
        this.bookStoreActivity = bookStoreActivity;
        BookShelfLogic.getInstance().registerHandler(this.shelfHandler);
        BookShelfLogic.getInstance().registerNewHandler(this.delCloundHandler);
        this.pinyinComparator = new PinyinComparator();
        LayoutInflater layoutInflater = bookStoreActivity.getLayoutInflater();
        View favWindowView = layoutInflater.inflate(R.layout.favorite, null);
        this.fav = new FavView(favWindowView);
        // Width -1 is MATCH_PARENT and the height is the screen height stored in LogicFace. An
        // empty BitmapDrawable background lets a focusable PopupWindow be dismissed by touching
        // outside it or by the back key.
        this.favWindow = new PopupWindow(favWindowView, -1, LogicFace.screenHeight_statusBar, true);
        this.favWindow.setAnimationStyle(R.style.favAnimation);
        this.favWindow.setBackgroundDrawable(new BitmapDrawable());
        // button_favorite sets needShowProgress to false before opening this window, and dismissal
        // sets it back to true and clears the FavView.
        this.favWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogicFace.getInstance().needShowProgress = true;
                BookShelf.this.fav.clear();
            }
        });
        View select_panel = layoutInflater.inflate(R.layout.shelf_mode_panel, null);
        Button btn_s = (Button) select_panel.findViewById(R.id.btn_store_mode);
        Button btn_l = (Button) select_panel.findViewById(R.id.btn_local_mode);
        new Select_Panel(btn_s, btn_l);
        // Full width (-1, MATCH_PARENT) and content height (-2, WRAP_CONTENT); it is shown below
        // title_position by button_mode.
        this.book_SelectWindow = new PopupWindow(select_panel, -1, -2, true);
        this.book_SelectWindow.setBackgroundDrawable(new BitmapDrawable());
        this.book_SelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The grid or list saved by button_shelfmode (showMode) comes back on the next start.
        this.currentMode = SettingManager.getInstance().settingNode.showMode;
        initView(bookStoreActivity.shelf);
    }

    /**
     * Choosing the shelf that is already active only closes the panel. Otherwise the type changes,
     * the search box is emptied, refreshView rebuilds myBookNodes from the new source and ends any
     * search, and the choice is saved to settings. Store mode hides bt_refresh (4) and local mode
     * shows it (0).
     */
    public void showYBorLocal(int id) {
        switch (id) {
            case R.id.btn_store_mode:
                if (this.showType == 0) {
                    this.book_SelectWindow.dismiss();
                    return;
                }
                this.showType = 0;
                this.bt_refresh.setVisibility(4);
                break;
            case R.id.btn_local_mode:
                if (this.showType == 1) {
                    this.book_SelectWindow.dismiss();
                    return;
                }
                this.showType = 1;
                this.bt_refresh.setVisibility(0);
                // The local shelf offers a logged-in user the cloud's list (which also uploads new
                // local books), and the login that syncs them to everyone else.
                if (FusionCode.hasLogin) {
                    showLocRefreshDialog();
                } else {
                    showLocLoginDialog();
                }
                break;
        }
        this.editText_search.setText("");
        refreshView(true);
        SettingManager.getInstance().settingNode.showType = this.showType;
        SettingManager.getInstance().updateSettings();
        this.book_SelectWindow.dismiss();
        // List mode only: the store shelf gets the saved order highlighted, the sorted list and
        // the bottom sort menu. The local shelf hides the menu (8, GONE) and keeps the source
        // order from refreshView. Grid mode stops after refreshView.
        if (this.currentMode == 1) {
            if (this.showType == 0) {
                switch (this.orderType) {
                    case 0:
                        buttonDefaultClicked();
                        break;
                    case 1:
                        buttonBookNameClicked();
                        break;
                    case 2:
                        buttonAuthorClicked();
                        break;
                    case 3:
                        buttonClassClicked();
                        break;
                }
                refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, this.orderType), true);
                this.linearLayout_bottommenu.setVisibility(0);
                return;
            }
            this.linearLayout_bottommenu.setVisibility(8);
        }
    }

    /**
     * Sets every store and local node's msgHandler to shelfHandler, so that progress messages sent
     * by those nodes reach this screen.
     */
    public void initDownloadManager() {
        if (BookShelfManager.getInstance().ybBookNodes.size() > 0) {
            for (int i = BookShelfManager.getInstance().ybBookNodes.size() - 1; i >= 0; i--) {
                BookShelfManager.getInstance().ybBookNodes.get(i).msgHandler = this.shelfHandler;
            }
        }
        if (BookShelfManager.getInstance().localBookNodes.size() > 0) {
            for (int i2 = BookShelfManager.getInstance().localBookNodes.size() - 1; i2 >= 0; i2--) {
                BookShelfManager.getInstance().localBookNodes.get(i2).msgHandler = this.shelfHandler;
            }
        }
    }

    /**
     * The steps depend on order: handlers go on the nodes first, myBookNodes is seeded from
     * ybBookNodes to match the starting showType 0, and mGrid and mList exist before touch
     * listeners are set on them. orderType is read before the list branch uses it. Grid mode
     * returns early, with no sorting and no change to the bottom menu.
     */
    public void initView(View view) {
        initDownloadManager();
        this.bt_refresh = (Button) view.findViewById(R.id.button_refresh);
        this.bt_refresh.setOnClickListener(this);
        this.bt_refresh.setVisibility(0);
        // myBookNodes is the same list object that initGridView hands to adapter_grid, so later
        // clear and addAll calls change what the grid shows.
        BookShelfManager.getInstance().myBookNodes.clear();
        BookShelfManager.getInstance().myBookNodes.addAll(BookShelfManager.getInstance().ybBookNodes);
        BookShelfLogic.getInstance().registerRefreshHandler(this.shelfHandler);
        this.relativeLayout_Layout = (RelativeLayout) view;
        this.relativeLayout_title_bookshelf = (RelativeLayout) view.findViewById(R.id.title_bookshelf);
        this.title_position = view.findViewById(R.id.position);
        view.findViewById(R.id.button_mode).setOnClickListener(this);
        initGridView(view);
        initListView(view);
        this.linearLayout_bottommenu = (LinearLayout) view.findViewById(R.id.linear_bottommenu);
        this.relativeLayout_shelfList = (RelativeLayout) view.findViewById(R.id.relative_shelveslist);
        this.relativeLayout_shelves = (LinearLayout) view.findViewById(R.id.relative_shelves);
        this.layoutParams = (RelativeLayout.LayoutParams) this.relativeLayout_shelves.getLayoutParams();
        this.bt_bookStore = (Button) view.findViewById(R.id.button_store);
        this.bt_bookStore.setOnClickListener(this);
        this.bt_favorite = (Button) view.findViewById(R.id.button_favorite);
        this.bt_favorite.setOnClickListener(this);
        this.bt_local = (Button) view.findViewById(R.id.button_local);
        this.bt_local.setOnClickListener(this);
        this.button_default = (Button) view.findViewById(R.id.button_default);
        this.button_bookName = (Button) view.findViewById(R.id.button_bookname);
        this.button_author = (Button) view.findViewById(R.id.button_author);
        this.button_class = (Button) view.findViewById(R.id.button_class);
        this.button_default.setOnClickListener(this);
        this.button_author.setOnClickListener(this);
        this.button_bookName.setOnClickListener(this);
        this.button_class.setOnClickListener(this);
        // This object is the gesture listener; onTouch feeds every touch on the grid and the list
        // into the detector.
        this.mGestureDetector = new GestureDetector(this);
        this.mGrid.setOnTouchListener(this);
        this.mGrid.setLongClickable(true);
        this.mList.setOnTouchListener(this);
        this.mList.setLongClickable(true);
        this.linearLayout_search = (LinearLayout) view.findViewById(R.id.linear_search);
        this.editText_search = (EditText) view.findViewById(R.id.edittext_search);
        this.editText_search.setOnKeyListener(this.onKeySearch);
        this.relativeLayout_search = (RelativeLayout) view.findViewById(R.id.relative_search);
        this.imageView_searchIcon = (ImageView) view.findViewById(R.id.imageView_searchicon);
        this.imageView_searchIcon.setOnClickListener(this);
        this.button_gridMode = (Button) view.findViewById(R.id.button_shelfmode);
        this.button_gridMode.setOnClickListener(this);
        this.imageView_line = (ImageView) view.findViewById(R.id.line);
        this.orderType = SettingManager.getInstance().settingNode.orderType;
        if (this.currentMode == 0) {
            this.relativeLayout_title_bookshelf.setBackgroundResource(R.drawable.bl_title);
            this.relativeLayout_shelfList.setVisibility(8);
            this.mGrid.setVisibility(0);
            return;
        }
        this.relativeLayout_title_bookshelf.setBackgroundResource(R.drawable.bl_title_list);
        this.relativeLayout_search.setBackgroundResource(R.drawable.list_searchbar2);
        this.imageView_searchIcon.setBackgroundResource(R.drawable.list_searchbar2_icon);
        this.button_gridMode.setBackgroundResource(R.drawable.lb_mode2);
        this.relativeLayout_Layout.setBackgroundResource(R.color.shelfsearch_bg);
        this.imageView_line.setBackgroundResource(R.drawable.shelf_listline);
        switch (this.orderType) {
            case 0:
                buttonDefaultClicked();
                break;
            case 1:
                buttonBookNameClicked();
                break;
            case 2:
                buttonAuthorClicked();
                break;
            case 3:
                buttonClassClicked();
                break;
        }
        // List mode starts sorted by the saved orderType; the bottom menu is then hidden if
        // showType is 1.
        refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, this.orderType), true);
        if (this.showType == 1) {
            this.linearLayout_bottommenu.setVisibility(8);
        }
        this.relativeLayout_shelfList.setVisibility(0);
        this.mGrid.setVisibility(8);
    }

    /**
     * The grid adapter starts with the shared myBookNodes list. Both views use this object as
     * their scroll listener so that onScrollStateChanged can turn cover loading on and off.
     */
    public void initGridView(View view) {
        this.mGrid = (ShelvesView) view.findViewById(R.id.grid_shelves);
        this.adapter_grid = new BookShelfAdapter(this.mGrid);
        this.adapter_grid.setBookNodesList(BookShelfManager.getInstance().myBookNodes);
        this.mGrid.setOnScrollListener(this);
        this.mGrid.setAdapter(this.adapter_grid);
        this.mGrid.setOnItemClickListener(this);
        this.mGrid.setOnItemLongClickListener(this);
    }

    /**
     * The list adapter gets no data here; its rows come from the first refreshView or
     * refreshViewByType call.
     */
    public void initListView(View view) {
        this.mList = (ListView) view.findViewById(R.id.list_shelves);
        this.adapter_list = new BookShelfAdapter(this.mList);
        this.mList.setOnScrollListener(this);
        this.mList.setAdapter(this.adapter_list);
        this.mList.setOnItemClickListener(this);
        this.mList.setOnItemLongClickListener(this);
    }

    /**
     * Redraws what is on screen: the full shelf when there is no search, or the current search
     * result.
     */
    public void refreshViewChangeMode() {
        if (!this.isSearched) {
            refreshView(true);
        } else {
            refreshViewByType(this.searchList, true);
        }
    }

    /**
     * Refills the shared myBookNodes from ybBookNodes or localBookNodes according to showType,
     * then hands it to the adapter for currentMode. The list is not sorted here, so it shows the
     * source order. The adapter update holds the list's lock, and the method always ends with
     * isSearched false.
     */
    public void refreshView(boolean clear) {
        if (this.showType == 0) {
            BookShelfManager.getInstance().myBookNodes.clear();
            BookShelfManager.getInstance().myBookNodes.addAll(BookShelfManager.getInstance().ybBookNodes);
        } else {
            BookShelfManager.getInstance().myBookNodes.clear();
            BookShelfManager.getInstance().myBookNodes.addAll(BookShelfManager.getInstance().localBookNodes);
        }
        synchronized (BookShelfManager.getInstance().myBookNodes) {
            if (BookShelfManager.getInstance().myBookNodes.size() >= 0) {
                if (this.currentMode == 0) {
                    this.adapter_grid.setBookNodesList(BookShelfManager.getInstance().myBookNodes);
                    this.adapter_grid.notifyDataSetChanged();
                } else {
                    this.adapter_list.setBookNodesList(BookShelfManager.getInstance().myBookNodes);
                    this.adapter_list.notifyDataSetChanged();
                }
            }
        }
        if (this.isSearched) {
            this.isSearched = false;
        }
    }

    /**
     * Re-hands myBookNodes to the current adapter without refilling it, for callers that edited
     * the shared list directly, and then invalidates the root layout.
     */
    public void notifyChange() {
        if (this.currentMode == 0) {
            this.adapter_grid.setBookNodesList(BookShelfManager.getInstance().myBookNodes);
            this.adapter_grid.notifyDataSetChanged();
        } else {
            this.adapter_list.setBookNodesList(BookShelfManager.getInstance().myBookNodes);
            this.adapter_list.notifyDataSetChanged();
        }
        this.relativeLayout_Layout.invalidate();
    }

    /**
     * Shows the given list, usually searchList or a xuanZe result, in the adapter for currentMode
     * only; the other adapter keeps its old data.
     */
    public void refreshViewByType(List<MyBookNode> myBookNodes, boolean clear) {
        if (myBookNodes.size() >= 0) {
            if (this.currentMode == 0) {
                this.adapter_grid.setBookNodesList(myBookNodes);
                this.adapter_grid.notifyDataSetChanged();
                return;
            }
            this.adapter_list.setBookNodesList(myBookNodes);
            this.adapter_list.notifyDataSetChanged();
        }
    }

    protected void onDestroy() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The node comes from the current adapter, so position matches the sorted or filtered
        // order on screen.
        MyBookNode bookNode = this.currentMode == 0 ? this.adapter_grid.getBookItem(position) : this.adapter_list.getBookItem(position);
        if (bookNode != null) {
            // getDownloadStatus picks the action: 0 pauses the task and 1 continues it (the flag
            // is true on the local shelf), 2 runs checkError, and any other value opens the book.
            switch (BookShelfManager.getInstance().getDownloadStatus(bookNode)) {
                case 0:
                    BookShelfManager.getInstance().onPauseTask(bookNode, this.showType == 1);
                    return;
                case 1:
                    BookShelfManager.getInstance().onContinueTask(bookNode, this.showType == 1);
                    return;
                case 2:
                    BookShelfLogic.getInstance().checkError(bookNode);
                    return;
                default:
                    readBook(position, "");
                    return;
            }
        }
    }

    /**
     * The book a row of the grid or list in use shows; its order may be a sorted copy of myBookNodes.
     */
    public MyBookNode getBookItem(int position) {
        return this.currentMode == 0 ? this.adapter_grid.getBookItem(position) : this.adapter_list.getBookItem(position);
    }

    /**
     * An empty bookId means the book is taken from the current adapter at position; any other
     * bookId is looked up by id, and position is then ignored. If the lookup throws, a tip_nobook
     * toast is shown and nothing opens. A book that passes checkError opens only when its status
     * is 18; other statuses show the name with a tip_parsing toast.
     */
    public void readBook(int position, String bookId) {
        MyBookNode tempBook;
        try {
            if ("".equals(bookId)) {
                if (this.currentMode == 0) {
                    tempBook = this.adapter_grid.getBookItem(position);
                } else {
                    tempBook = this.adapter_list.getBookItem(position);
                }
            } else {
                tempBook = BookShelfManager.getInstance().getMyBookNode(bookId);
            }
        } catch (Exception e) {
            LogicFace.myToast.setText(R.string.tip_nobook);
            LogicFace.myToast.show();
            return;
        }
        if (!BookShelfLogic.getInstance().checkError(tempBook)) {
            if (tempBook.status == 18) {
                // isReadingBook blocks a second open while one is loading. Loading runs off the UI
                // thread, and its result comes back to shelfHandler (314, 343 or 345).
                if (!LogicFace.isReadingBook) {
                    LogicFace.isReadingBook = true;
                    BookShelfLogic.getInstance().initProgressDialogNoCancel();
                    BookShelfLogic.getInstance().showProgressDialog();
                    // The node is copied into a final local so the anonymous Runnable can capture
                    // it.
                    final MyBookNode node = tempBook;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BookShelfLogic.getInstance().loadBook(node, BookShelf.this.shelfHandler);
                        }
                    }).start();
                    return;
                }
                LogicFace.myToast.setText(R.string.goreading);
                LogicFace.myToast.show();
                return;
            }
            LogicFace.myToast.setText(new StringBuffer().append(LogicFace.leftc).append(tempBook.bookName).append(LogicFace.rightc).append(LogicFace.currentActivity.getText(R.string.tip_parsing)).toString());
            LogicFace.myToast.show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog resolves position against searchList when a search is shown, and against the
        // full shelf otherwise. Returning true consumes the long press, so onItemClick does not
        // also fire.
        if (this.isSearched) {
            DialogUtil.deleteListDialog(LogicFace.currentActivity, position, this.isSearched, this.searchList, this.progressDialogHandler, this.showType);
        } else {
            DialogUtil.deleteListDialog(LogicFace.currentActivity, position, false, null, this.progressDialogHandler, this.showType);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_local:
                // Starts ReActivity for result with request code 9001. The empty message sent 900
                // ms later clears is_localBtn_clicked, so taps in between are ignored.
                if (!this.is_localBtn_clicked) {
                    this.is_localBtn_clicked = true;
                    Intent intent = new Intent(LogicFace.currentActivity, ReActivity.class);
                    LogicFace.currentActivity.startActivityForResult(intent, 9001);
                    this.btnResetHandler.sendEmptyMessageDelayed(0, 900L);
                    return;
                }
                return;
            // The four sort buttons share one pattern: store the key, highlight the button, show
            // myBookNodes sorted by xuanZe, and save the key. A shown search result is replaced by
            // the full sorted shelf, and isSearched is cleared to match.
            case R.id.button_default:
                this.orderType = 0;
                buttonDefaultClicked();
                refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, this.orderType), true);
                SettingManager.getInstance().settingNode.orderType = this.orderType;
                SettingManager.getInstance().updateSettings();
                if (this.isSearched) {
                    this.isSearched = false;
                    return;
                }
                return;
            case R.id.button_bookname:
                this.orderType = 1;
                buttonBookNameClicked();
                refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, this.orderType), true);
                SettingManager.getInstance().settingNode.orderType = this.orderType;
                SettingManager.getInstance().updateSettings();
                if (this.isSearched) {
                    this.isSearched = false;
                    return;
                }
                return;
            case R.id.button_author:
                this.orderType = 2;
                buttonAuthorClicked();
                refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, this.orderType), true);
                SettingManager.getInstance().settingNode.orderType = this.orderType;
                SettingManager.getInstance().updateSettings();
                if (this.isSearched) {
                    this.isSearched = false;
                    return;
                }
                return;
            case R.id.button_class:
                this.orderType = 3;
                buttonClassClicked();
                refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, this.orderType), true);
                SettingManager.getInstance().settingNode.orderType = this.orderType;
                SettingManager.getInstance().updateSettings();
                if (this.isSearched) {
                    this.isSearched = false;
                    return;
                }
                return;
            case R.id.button_shelfmode:
                // List to grid: applies the grid skins, then shows the search result, or
                // myBookNodes in order 0 instead of the saved orderType. The list container is
                // hidden and the mode is saved.
                if (this.currentMode == 1) {
                    this.currentMode = 0;
                    this.relativeLayout_title_bookshelf.setBackgroundResource(R.drawable.bl_title);
                    this.relativeLayout_search.setBackgroundResource(R.drawable.lb_searchbar);
                    this.imageView_searchIcon.setBackgroundResource(R.drawable.lb_searchbar_icon);
                    this.button_gridMode.setBackgroundResource(R.drawable.lb_mode1);
                    this.linearLayout_search.setBackgroundResource(R.color.transparent);
                    this.imageView_line.setBackgroundResource(R.drawable.lb_line);
                    this.relativeLayout_Layout.setBackgroundResource(R.drawable.booklibbg);
                    if (this.isSearched) {
                        refreshViewByType(this.searchList, true);
                    } else {
                        refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, 0), true);
                    }
                    this.relativeLayout_shelfList.setVisibility(8);
                    this.mGrid.setVisibility(0);
                    SettingManager.getInstance().settingNode.showMode = this.currentMode;
                    SettingManager.getInstance().updateSettings();
                    return;
                }
                // Grid to list: on the store shelf, the saved order button is highlighted again,
                // and only the store shelf shows the bottom sort menu. A search result stays on
                // screen if one is active.
                this.currentMode = 1;
                this.relativeLayout_title_bookshelf.setBackgroundResource(R.drawable.bl_title_list);
                this.relativeLayout_search.setBackgroundResource(R.drawable.list_searchbar2);
                this.imageView_searchIcon.setBackgroundResource(R.drawable.list_searchbar2_icon);
                this.button_gridMode.setBackgroundResource(R.drawable.lb_mode2);
                this.relativeLayout_Layout.setBackgroundResource(R.color.shelfsearch_bg);
                this.imageView_line.setBackgroundResource(R.drawable.shelf_listline);
                if (this.showType == 0) {
                    switch (this.orderType) {
                        case 0:
                            buttonDefaultClicked();
                            break;
                        case 1:
                            buttonBookNameClicked();
                            break;
                        case 2:
                            buttonAuthorClicked();
                            break;
                        case 3:
                            buttonClassClicked();
                            break;
                    }
                }
                if (this.isSearched) {
                    refreshViewByType(this.searchList, true);
                } else {
                    refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, this.orderType), true);
                }
                this.relativeLayout_shelfList.setVisibility(0);
                this.mGrid.setVisibility(8);
                if (this.showType == 0) {
                    this.linearLayout_bottommenu.setVisibility(0);
                } else {
                    this.linearLayout_bottommenu.setVisibility(8);
                }
                SettingManager.getInstance().settingNode.showMode = this.currentMode;
                SettingManager.getInstance().updateSettings();
                return;
            // The shelf title opens the store/local panel under the title bar.
            case R.id.button_mode:
                this.book_SelectWindow.showAsDropDown(this.title_position);
                return;
            // Records layout1's height into LogicFace.tabMenuHeight and hides the shelf (4,
            // INVISIBLE) behind the store view. The store view is shown even without network; only
            // the request to secondRequestHandler depends on the network check.
            case R.id.button_store:
                LogicFace.tabMenuHeight = this.bookStoreActivity.layout1.getHeight();
                LogicFace.isBookCityClicked = true;
                LogicFace.getInstance().needShowProgress = false;
                this.bookStoreActivity.shelf.setVisibility(4);
                this.bookStoreActivity.store.setVisibility(0);
                Util.hidekeyboard();
                if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
                    DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
                    return;
                } else {
                    LogicFace.getInstance().secondRequestHandler.sendEmptyMessage(0);
                    return;
                }
            // Requires network. fav.hasClick blocks repeat taps. A logged-in user gets a timestamp
            // request whose reply goes to fav.dateHandler, and the popup is shown at gravity 83
            // (Gravity.BOTTOM | Gravity.LEFT) with zero offsets. Without a login, hasClick is
            // reset so the button works again after the login dialog.
            case R.id.button_favorite:
                Util.hidekeyboard();
                if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
                    DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
                    return;
                } else if (!this.fav.hasClick) {
                    this.fav.hasClick = true;
                    if (FusionCode.hasLogin) {
                        LogicFace.getInstance().needShowProgress = false;
                        GetTimestampManager.getInstance().registerHandler(this.fav.dateHandler);
                        GetTimestampManager.getInstance().getDateProgress();
                        this.favWindow.showAtLocation(this.bookStoreActivity.shelf, 83, 0, 0);
                        return;
                    }
                    this.bookStoreActivity.showLoginDialog();
                    this.fav.hasClick = false;
                    return;
                } else {
                    return;
                }
            // Requires network; opens NoticeActivity with the owning activity's data as the "list"
            // extra.
            case R.id.button_refresh:
                if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
                    DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
                    return;
                }
                Intent intent2 = new Intent(LogicFace.currentActivity, NoticeActivity.class);
                intent2.putExtra("list", this.bookStoreActivity.data);
                LogicFace.currentActivity.startActivity(intent2);
                return;
            // Tapping the search icon runs the same search as pressing Enter in the box, including
            // falling back to order 0 when the box is empty.
            case R.id.imageView_searchicon:
                String keyString = this.editText_search.getText().toString();
                if ("".equals(keyString)) {
                    this.isSearched = false;
                    refreshViewByType(this.pinyinComparator.xuanZe(BookShelfManager.getInstance().myBookNodes, 0), true);
                } else {
                    this.searchList = BookShelfManager.getInstance().getBookNodesByKey(keyString, this.showType);
                    refreshViewByType(this.searchList, true);
                    this.isSearched = true;
                }
                Util.hidekeyboard();
                return;
            default:
                return;
        }
    }

    /**
     * The dialog is created once and reused. An exception from show() is printed and swallowed, so
     * the shelf switch that called this still completes.
     */
    private void showLocLoginDialog() {
        if (this.locLoginDialog == null) {
            this.locLoginDialog = new LocalBookUpdateDialog(LogicFace.currentActivity, this, R.style.custom_dialog);
        }
        try {
            this.locLoginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lazy, reused pattern as showLocLoginDialog, for the dialog shown to a user who is
     * logged in.
     */
    private void showLocRefreshDialog() {
        if (this.locRefreshDialog == null) {
            this.locRefreshDialog = new LocalBookRefreshDialog(LogicFace.currentActivity, this, R.style.custom_dialog);
        }
        try {
            this.locRefreshDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visual only, with no sorting: this button gets the pressed right-end background and white
     * text (-1), and the other three get normal backgrounds and black text (-16777216,
     * 0xFF000000). Default sits at the left end and the author and name buttons in the center.
     */
    public void buttonClassClicked() {
        this.button_class.setBackgroundResource(R.drawable.btn_bottom_right_pre);
        this.button_class.setTextColor(-1);
        this.button_default.setBackgroundResource(R.drawable.btn_bottom_left_nor);
        this.button_default.setTextColor(-16777216);
        this.button_bookName.setBackgroundResource(R.drawable.btn_bottom_center_nor);
        this.button_bookName.setTextColor(-16777216);
        this.button_author.setBackgroundResource(R.drawable.btn_bottom_center_nor);
        this.button_author.setTextColor(-16777216);
    }

    /**
     * Same highlight pattern as buttonClassClicked, with the author button as the selected one.
     */
    public void buttonAuthorClicked() {
        this.button_author.setBackgroundResource(R.drawable.btn_bottom_center_pre);
        this.button_author.setTextColor(-1);
        this.button_default.setBackgroundResource(R.drawable.btn_bottom_left_nor);
        this.button_default.setTextColor(-16777216);
        this.button_bookName.setBackgroundResource(R.drawable.btn_bottom_center_nor);
        this.button_bookName.setTextColor(-16777216);
        this.button_class.setBackgroundResource(R.drawable.btn_bottom_right_nor);
        this.button_class.setTextColor(-16777216);
    }

    /**
     * Same highlight pattern, with the book-name button as the selected one.
     */
    public void buttonBookNameClicked() {
        this.button_bookName.setBackgroundResource(R.drawable.btn_bottom_center_pre);
        this.button_bookName.setTextColor(-1);
        this.button_default.setBackgroundResource(R.drawable.btn_bottom_left_nor);
        this.button_default.setTextColor(-16777216);
        this.button_author.setBackgroundResource(R.drawable.btn_bottom_center_nor);
        this.button_author.setTextColor(-16777216);
        this.button_class.setBackgroundResource(R.drawable.btn_bottom_right_nor);
        this.button_class.setTextColor(-16777216);
    }

    /**
     * Same highlight pattern, with the default button as the selected one.
     */
    public void buttonDefaultClicked() {
        this.button_default.setBackgroundResource(R.drawable.btn_bottom_left_pre);
        this.button_default.setTextColor(-1);
        this.button_bookName.setBackgroundResource(R.drawable.btn_bottom_center_nor);
        this.button_bookName.setTextColor(-16777216);
        this.button_author.setBackgroundResource(R.drawable.btn_bottom_center_nor);
        this.button_author.setTextColor(-16777216);
        this.button_class.setBackgroundResource(R.drawable.btn_bottom_right_nor);
        this.button_class.setTextColor(-16777216);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    // Swiping up hides the search bar; swiping down at the top of the list shows it again
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 is the down event of the gesture, so the 80-pixel threshold applies to the total
        // drag, not to one callback's distanceY. Hiding sets topMargin to 50 dp in pixels; for
        // example, density 2.0 gives 100 px. Showing the bar again sets topMargin to 0. Returning
        // true reports the scroll as handled to the detector.
        if (e1 != null && e2 != null) {
            if (e1.getY() - e2.getY() > 80.0f) {
                if (this.showFlag) {
                    this.layoutParams.topMargin = (int) (50.0f * LogicFace.density);
                    this.relativeLayout_shelves.setLayoutParams(this.layoutParams);
                    this.linearLayout_search.setVisibility(8);
                    this.showFlag = false;
                }
            } else if (e2.getY() - e1.getY() > 80.0f && !this.showFlag && this.firstVisibleItem == 0) {
                this.layoutParams.topMargin = 0;
                this.relativeLayout_shelves.setLayoutParams(this.layoutParams);
                this.linearLayout_search.setVisibility(0);
                this.showFlag = true;
            }
        }
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Saved for the gesture onScroll, which shows the search bar only when this is 0.
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false after feeding the detector leaves the touch to the grid or list, so
        // scrolling, clicks and long clicks still work.
        this.mGestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE: the current adapter may load covers again and redraws
        // once. Any moving state only turns cover loading off, without a redraw.
        if (scrollState == 0) {
            if (this.currentMode == 0 && this.adapter_grid != null) {
                this.adapter_grid.needImg = true;
                this.adapter_grid.notifyDataSetChanged();
                return;
            } else if (this.currentMode == 1 && this.adapter_list != null) {
                this.adapter_list.needImg = true;
                this.adapter_list.notifyDataSetChanged();
                return;
            } else {
                return;
            }
        }
        if (this.currentMode == 0 && this.adapter_grid != null) {
            this.adapter_grid.needImg = false;
        } else if (this.currentMode == 1 && this.adapter_list != null) {
            this.adapter_list.needImg = false;
        }
    }

    /**
     * Callback from LocalBookUpdateDialog, which receives this object as its listener; it opens
     * the activity's login dialog.
     */
    @Override
    public void onLocalLogin() {
        this.bookStoreActivity.showLoginDialog();
    }

    /**
     * Callback from LocalBookRefreshDialog; it requests the book list, and the reply arrives in
     * dlHandler.
     */
    @Override
    public void onLocalRefresh() {
        UploadManager.getInstance().getBookList(this.dlHandler);
    }

    /**
     * 0 for the ybBookNodes shelf and 1 for the local shelf, as set by showYBorLocal.
     */
    public int getShowType() {
        return this.showType;
    }
}
