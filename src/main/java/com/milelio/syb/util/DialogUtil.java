/*
 * Builds the app's alert dialogs: notices, yes/no confirmations, item menus from string arrays,
 * and the actions each choice starts. A private confirm helper gives every yes/no prompt the tip
 * title and a no button that only closes, so callers supply just the message and the yes action.
 * Several methods use LogicFace.currentActivity as their host; showNetWorkConfirm checks it for
 * null and returns, the others do not check. Deletions either call the managers and DB helpers
 * directly or post codes to the caller's Handler.
 */
package com.milelio.syb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Process;
import android.view.View;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.BookMarkDBHelper;
import com.milelio.syb.logic.book.BookSelectDBHelper;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.FavoriteManager;
import com.milelio.syb.logic.model.BookSelect;
import com.milelio.syb.logic.model.Bookmark;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.upload.UploadManager;
import com.milelio.syb.service.ProductListener;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.myview.FavView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示与确认对话框（在界面线程调用）
 */
public class DialogUtil {

	/** 网络提示框显示期间不再弹出提示 */
	public static boolean isNetworkConfirmDialogShowing = false;

	/**
	 * The yes listener runs only on the positive button; no or the back key close the dialog
	 * without calling it.
	 */
	private static void confirm(Activity activity, CharSequence msg, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(msg)
				.setPositiveButton(R.string.yes, ok).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Resolves the resource against the activity, so a resource message behaves the same as a text
	 * message.
	 */
	private static void confirm(Activity activity, int msgRes, DialogInterface.OnClickListener ok) {
		confirm(activity, activity.getText(msgRes), ok);
	}

	/**
	 * 无网络提示，同一时间只显示一个
	 */
	public static void showNetWorkConfirm(int msgRes) {
		Activity activity = LogicFace.currentActivity;
		// The flag is checked first, so a call made while one notice is showing returns silently.
		// A null current activity also returns, without setting the flag.
		if (isNetworkConfirmDialogShowing || activity == null) {
			return;
		}
		isNetworkConfirmDialogShowing = true;
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.tip)
				.setMessage(msgRes).setPositiveButton(R.string.yes, null).create();
		// The flag is cleared on dismiss rather than on the button, so closing with the back key
		// also lets the next notice appear.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				isNetworkConfirmDialogShowing = false;
			}
		});
		dialog.show();
	}

	/**
	 * 非 WiFi 下载大文件的提示：继续则不再提示并恢复下载
	 */
	public static void showNetWorkTypeConfirm(int msgRes, final MyBookNode node) {
		new AlertDialog.Builder(LogicFace.currentActivity).setTitle(R.string.tip).setMessage(msgRes)
				.setPositiveButton(R.string.goon_download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LogicFace.needShowNetTypeTip = false;
						// The second argument is true only for a negative bookId; for example,
						// "-12" passes true and "34" passes false. A non-numeric id throws
						// NumberFormatException. needShowNetTypeTip is cleared just before the
						// task resumes.
						BookShelfManager.getInstance().onContinueTask(node, Long.parseLong(node.bookId) < 0);
					}
				}).setNegativeButton(R.string.cancle_download, null).show();
	}

	/**
	 * 无法继续运行的提示，确定后结束程序；可在任意线程调用
	 */
	public static void confirmDialogKill(final Activity activity, final int msgRes) {
		// Posting to the UI thread lets background threads call this. The dialog cannot be
		// cancelled, so yes is the only way out, and it finishes the activity and kills the
		// process.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(msgRes)
						.setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
								Process.killProcess(Process.myPid());
							}
						}).show();
			}
		});
	}

	public static void confirmDialogDismiss(Context context, int msgRes) {
		new AlertDialog.Builder(context).setTitle(R.string.tip).setMessage(msgRes)
				.setPositiveButton(R.string.yes, null).show();
	}

	public static void confirmDialogDismissString(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle(R.string.tip).setMessage(msg)
				.setPositiveButton(R.string.yes, null).show();
	}

	/**
	 * 新版本提示：确定打开下载地址；强制更新时不能关闭，取消即退出
	 */
	public static void confirmUpdate(final Activity activity, String msg, final String url, final boolean force) {
		// With force true, the update_force text is appended to msg, back-key cancel is disabled,
		// and no finishes the activity and kills the process. With force false, no only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.tip)
				.setMessage(msg + activity.getText(force ? R.string.update_force : R.string.update_unforce))
				.setCancelable(!force)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Yes only opens the url through Util.startBrowser; the app keeps running
						// in both modes.
						Util.startBrowser(activity, url);
					}
				});
		if (force) {
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
					Process.killProcess(Process.myPid());
				}
			});
		} else {
			builder.setNegativeButton(R.string.no, null);
		}
		builder.show();
	}

	/**
	 * Shows a custom view with caller-chosen button texts and listeners; a null listener makes its
	 * button just close the dialog.
	 */
	public static void customDialogue(Context context, View view, int okRes, int cancelRes,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context).setView(view).setPositiveButton(okRes, ok)
				.setNegativeButton(cancelRes, cancel).show();
	}

	/**
	 * 导入本地书，确定后向 handler 发送 0
	 */
	public static void confirmDialogImport(Activity activity, String fileName, final Handler handler) {
		// Every "##" in the tip_import text is replaced with the file name, for example "a.txt".
		// Yes then sends message 0.
		confirm(activity, activity.getString(R.string.tip_import).replace("##", fileName),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0);
					}
				});
	}

	/**
	 * msg is shown as given, and yes asks BookShelfManager to restart this node's download.
	 */
	public static void confirmDialogReDownload(Activity activity, String msg, final MyBookNode node) {
		confirm(activity, msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				BookShelfManager.getInstance().reDownlaodTask(node);
			}
		});
	}

	/**
	 * 书架长按：删除这本书，或删除全部（书城书架、本地书架或搜索结果）。
	 * handler 收到 0 显示进度框，1 删除全部，2 删除搜索结果
	 */
	public static void deleteListDialog(final Activity activity, final int index, final boolean isSearched,
			final List<MyBookNode> searchList, final Handler handler, int showType) {
		// Chooses the item list and the delete-all text: search results take priority; otherwise
		// showType 0 selects the store shelf and any other value the local shelf.
		int items;
		final int allMsg;
		if (isSearched) {
			items = R.array.select_dialog_items_search;
			allMsg = R.string.tip_bookshelf_deleteall_search;
		} else if (showType == 0) {
			items = R.array.select_dialog_items_yb;
			allMsg = R.string.tip_bookshelf_deleteall_yb;
		} else {
			items = R.array.select_dialog_items_local;
			allMsg = R.string.tip_bookshelf_deleteall_local;
		}
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 deletes one book; any other item is treated as delete all.
				if (which == 0) {
					// 行号对应书架当前显示的列表（可能已排序），不是 myBookNodes 的顺序
					final MyBookNode node = isSearched ? searchList.get(index)
							: HomeActivity.bookShelf.getBookItem(index);
					confirm(activity, R.string.tip_bookshelf_deleteone, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Message 0 is only queued, and delLocalOneBook then runs right here
							// in the callback. Delete-all instead leaves the deleting to the
							// handler through message 1 or 2.
							handler.sendEmptyMessage(0);
							BookShelfLogic.getInstance().delLocalOneBook(node, true);
						}
					});
				} else {
					confirm(activity, allMsg, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessage(0);
							// Queued after 0, so the handler receives show-progress first and then
							// the delete code; for example, 0 then 2 for search results.
							handler.sendEmptyMessage(isSearched ? 2 : 1);
						}
					});
				}
			}
		}).show();
	}

	/**
	 * 是否同时删除云端的书
	 */
	public static void showDelCloundBookDialog(final Handler handler, final String[] transactionIds) {
		// Yes passes the ids and the caller's handler to UploadManager.delCloudBook; no leaves the
		// cloud copies in place.
		confirm(LogicFace.currentActivity, R.string.tip_bookshelf_delete_cloud, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UploadManager.getInstance().delCloudBook(handler, transactionIds);
			}
		});
	}

	public static void deleteFavListDialog(final FavView view, final String favId, String name) {
		// The title wraps the name in LogicFace.leftc and rightc. Whichever menu item is picked,
		// this one favorite is deleted.
		new AlertDialog.Builder(LogicFace.currentActivity).setTitle(LogicFace.leftc + name + LogicFace.rightc)
				.setItems(R.array.fav_dialog_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// delFav takes a list, so the single id is wrapped in one, and the result
						// goes to the view's singleDelHandler.
						List<String> ids = new ArrayList<String>();
						ids.add(favId);
						FavoriteManager.getInstance().delFav(ids, view.singleDelHandler);
					}
				}).show();
	}

	public static void deleteProductListDialog(final String bookId, String name, final ProductListener listener) {
		new AlertDialog.Builder(LogicFace.currentActivity).setTitle(LogicFace.leftc + name + LogicFace.rightc)
				.setItems(R.array.product_dialog_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Any item choice calls onSingleDel with this book id; the listener
						// performs the delete.
						listener.onSingleDel(bookId);
					}
				}).show();
	}

	/**
	 * 书签长按：删除这个书签或本书的全部书签
	 */
	public static void deleteListDialogBookmark(final Activity activity, final Bookmark bookmark) {
		new AlertDialog.Builder(activity).setItems(R.array.bookmark_dialog_items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 asks about this bookmark alone; any other item asks about every bookmark
				// with bookmark.bookId.
				if (which == 0) {
					deleteOneDialogBookmark(activity, bookmark);
				} else {
					confirm(activity, R.string.tip_bookmark_deleteall, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BookMarkDBHelper.getInstance().deleteBookmarkById(bookmark.bookId);
						}
					});
				}
			}
		}).show();
	}

	/**
	 * Also callable without the long-press menu; yes passes the whole bookmark to
	 * deleteBookmarkByName.
	 */
	public static void deleteOneDialogBookmark(Activity activity, final Bookmark bookmark) {
		confirm(activity, R.string.tip_bookmark_deleteone, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				BookMarkDBHelper.getInstance().deleteBookmarkByName(bookmark);
			}
		});
	}

	/**
	 * 笔记长按：删除这条笔记或本书的全部笔记
	 */
	public static void deleteListDialogBookcomment(final Activity activity, final BookSelect select, final String bookId) {
		new AlertDialog.Builder(activity).setItems(R.array.bookcomment_dialog_items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 deletes this note after a second prompt. Any other item prompts and then
				// deletes all notes of bookId through deleteBookseletById.
				if (which == 0) {
					deleteOneDialogBookcomment(activity, select, bookId);
				} else {
					confirm(activity, R.string.tip_bookcomment_deleteall, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BookSelectDBHelper.getInstance().deleteBookseletById(bookId);
						}
					});
				}
			}
		}).show();
	}

	public static void deleteOneDialogBookcomment(Activity activity, final BookSelect select, final String bookId) {
		confirm(activity, R.string.tip_bookcomment_deleteone, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The note to delete is identified by bookId together with the select record.
				BookSelectDBHelper.getInstance().deleteBookselect(bookId, select);
			}
		});
	}
}
