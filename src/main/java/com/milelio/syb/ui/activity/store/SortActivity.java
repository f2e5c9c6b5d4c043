/*
 * Shows a bookstore category browser: a category list that drills down level by level, then two
 * paged book lists switched by left and right tabs, then a detail pane for a tapped book. Requests
 * go through singleton managers such as SortManager and SortBookManager. Their results come back
 * as messages to the three handlers here, which parse them, fill the adapters and move the page
 * counters. The first networked onResume calls initData, which creates the adapters and registers
 * the category handler before the category tree is fetched. State shared across calls includes the
 * depth lay_index, the page counters and totals, and the status and isPulled flags that block
 * repeated taps and pulls. LogicFace static flags steer what onResume shows.
 */
package com.milelio.syb.ui.activity.store;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.bookstore.BookInfoManager;
import com.milelio.syb.logic.bookstore.BuyRecordManager;
import com.milelio.syb.logic.bookstore.RelativeBookManager;
import com.milelio.syb.logic.bookstore.SortBookManager;
import com.milelio.syb.logic.bookstore.SortManager;
import com.milelio.syb.logic.bookstore.SystemInitManager;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.logic.model.store.SortItem;
import com.milelio.syb.service.requestImp.book.DoHitRequest;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.adapter.BookItemAdapter;
import com.milelio.syb.ui.adapter.SortItemAdapter;
import com.milelio.syb.ui.myview.IpListView;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

import java.util.ArrayList;
import java.util.Vector;

@SuppressLint("HandlerLeak")
public class SortActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {
    private ListView list;
    private IpListView list_book ;
    private IpListView free_list_book ;
    private RelativeLayout Iplist_lay;
    SortItemAdapter adapter;
    BookItemAdapter book_adapter;
    BookItemAdapter free_book_adapter;
    /**
     * Rows of the category level now on screen; freshUi clears and refills it in place, so every
     * caller checks it is non-null first.
     */
    public ArrayList<BookListItem> data;
    /**
     * Last parsed page of the left book list; in onItemClick a non-null value means a book list is
     * on screen, so a tap opens a book instead of drilling into categories.
     */
    public ArrayList<BookListItem> book_data;
    public ArrayList<BookListItem> free_book_data;
    private String cat_id;
    /**
     * Item counts read once from SortBookManager on the first page; zero means not yet known, and
     * freshUi resets them to zero for each new category.
     */
    private int total;
    private int free_total;
    /**
     * One-based page numbers of the left and right lists; the handlers treat each page as 10
     * items.
     */
    private int page = 1;
    private int right_page = 1;
    private Handler han = new Handler();
    
    View leftTag,rightTag;
    TextView left_tv,right_tv;
    ImageView left_img,right_img;
    /**
     * Set by the category handler on message 500 or 520, so the next onResume asks for the tree
     * again.
     */
    private boolean sortRequestFailed;
    /**
     * Guards the one-time initData and first tree request in onResume.
     */
    private boolean isSended;
    /**
     * Taps are ignored while true; both book handlers clear it on every message, and freshUi
     * clears it after a drill-down.
     */
    public boolean status;
    private TextView tip_view; //左边列表底部提示
    private TextView free_tip_view; //右边列表底部提示
    /**
     * True while a page request from sendRequest is outstanding; addPage then leaves the counters
     * alone and sendRequest sends nothing until a book handler clears it.
     */
    private boolean isPulled = false;
    private boolean has_getFreeList = false; //是否已获取右边列表数据
    /**
     * Receives category-tree replies from SortManager once initData has registered it; the
     * progress dialog is closed whatever the message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object object = msg.obj;
            switch (what) {
                case 300:
                    data = SortManager.getInstance().parseList(object);
                    {
                        if (data != null) {
                            // The tree is built from FusionCode.sortData only while the manager
                            // holds none; later replies reassign data without touching the
                            // adapter.
                            if (SortManager.getInstance().getData() == null) {
                                    SortManager.getInstance().createTree(null, FusionCode.sortData, 0);
                                // When entering from an ad, the subtree under LogicFace.sort_id at
                                // level "1" is shown instead of the top level.
                                if (LogicFace.fromAd) {
                                    Vector<SortItem> v = SortManager.getInstance().getList(LogicFace.sort_id, "1");
                                    freshUi(v);
                                } else {
                                    adapter.setList(data);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    sortRequestFailed = false;
                    break;
                case 500: //超时
                case 520:
                    // The timeout toast appears only when LogicFace.activityForToastShow, which
                    // onResume sets, is this activity.
                    if(LogicFace.activityForToastShow instanceof SortActivity) {
                        ToastUtil.showShotToast(R.string.connect_timeout);
                    }
                    sortRequestFailed = true;
                    break;

                default:
                    break;
            }
            SortManager.getInstance().closeProgressDialog();
        }
    };
    /**
     * Receives left book-list pages; status and isPulled are cleared on every message, so taps and
     * pulls are re-enabled even after a failure.
     */
    private Handler bookListHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object object = msg.obj;
            status = false;
            isPulled = false;
            switch (what) {
                case 300:
                    book_data = SortBookManager.getInstance().parseList(object);
                    if(book_data != null){
                        // The count is taken only from the first page that parses; a count of zero
                        // hides the footer tip and shows the empty-result toast.
                        if(total == 0) {
                            total = SortBookManager.getInstance().getNum();
                            if(total == 0) {
                                tip_view.setVisibility(View.INVISIBLE);
                                ToastUtil.showShotToast(R.string.result_null);
                            }
                        }
                        
                        // An empty adapter takes the page as its whole list, and later pages are
                        // appended.
                        if(book_adapter.getCount() == 0) {
                            book_adapter.setList(book_data);
                        } else {
                            book_adapter.add(book_data);
                        }
                        
                        list_book.resetState();
                        book_adapter.notifyDataSetChanged();
                        // Marks the end of the list once the pages loaded cover the total, e.g.
                        // page 3 with total 25 gives 30 >= 25, so the end flag is set.
                        if( page*10 >= total)
                        {
                            isSortNoFreeEnd = true;
                        }
                    } else if(book_data == null){
                        // A page that does not parse rolls the counter back, so the same page is
                        // asked for again; page 1 never goes below 1.
                        if(page > 1) { //除第一页null
                            page--;
                        }
                        list_book.resetState();
                    }
                    SortBookManager.getInstance().closeProgressDialog();
                    break;
                case 500: //超时
                case 520:
                    if(page > 1) { //除第一页null
                        page--;
                    }
                    list_book.resetState();
                    SortBookManager.getInstance().closeProgressDialog();
                    if(LogicFace.activityForToastShow instanceof SortActivity) {
                        ToastUtil.showShotToast(R.string.connect_timeout);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * Mirrors bookListHandler for the right list, using right_page, free_total and isSortFreeEnd,
     * and also records in has_getFreeList whether the right list has been loaded.
     */
    private Handler right_bookListHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object object = msg.obj;
            status = false;
            isPulled = false;
            switch (what) {
                case 300:
                    free_book_data = SortBookManager.getInstance().parseList(object);
                    if(free_book_data != null){
                        if(free_total == 0) {
                            free_total = SortBookManager.getInstance().getNum();
                            if(free_total == 0) {
                                free_tip_view.setVisibility(View.INVISIBLE);
                                ToastUtil.showShotToast(R.string.result_null);
                            }
                        }
                        
                        if(free_book_adapter.getCount() == 0) {
                            free_book_adapter.setList(free_book_data);
                        } else {
                            free_book_adapter.add(free_book_data);
                        }
                        
                        free_list_book.resetState();
                        free_book_adapter.notifyDataSetChanged();
                        if( right_page*10 >= free_total)
                        {
                            isSortFreeEnd = true;
                        }
                    }else if(free_book_data == null){
                        if(right_page > 1) { //除第一页null
                            right_page--;
                        }
                        free_list_book.resetState();
                    }
                    SortBookManager.getInstance().closeProgressDialog();
                    // Set even when the page did not parse, so a later right-tab press does not
                    // fetch again.
                    has_getFreeList = true;
                    break;
                case 500: //超时
                case 520:
                    // Cleared on 500 or 520 so the next right-tab press retries the fetch.
                    has_getFreeList = false;
                    if(right_page > 1) { //除第一页null
                        right_page--;
                    }
                    free_list_book.resetState();
                    SortBookManager.getInstance().closeProgressDialog();
                    if(LogicFace.activityForToastShow instanceof SortActivity) {
                        ToastUtil.showShotToast(R.string.connect_timeout);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only inflates and binds views; adapters and listeners wait for initData, which onResume
     * calls.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort);
        initView();
    }
    
    /**
     * Looks up the views and attaches an IpListView bottom view as a footer to each book list,
     * holding an account button and an info line.
     */
    private void initView() {
        list = (ListView) findViewById(R.id.list_sort);
        Iplist_lay = (RelativeLayout)findViewById(R.id.list_sort_lay);
        list_book = (IpListView) findViewById(R.id.list_sort_book);
        free_list_book = (IpListView) findViewById(R.id.list_sort_free_book);
        
        free_list_book.setAdapterType();
        leftTag = findViewById(R.id.left_tag);
        rightTag = findViewById(R.id.right_tag);
        left_tv = (TextView)findViewById(R.id.left_tv);
        right_tv = (TextView)findViewById(R.id.right_tv);
        left_img = (ImageView)findViewById(R.id.left_img);
        right_img = (ImageView)findViewById(R.id.right_img);
        detail = (RelativeLayout)findViewById(R.id.detail);
        scrollView = (ScrollView)findViewById(R.id.scroll);
        
        View bottom = list_book.getBottomView();
        // Footers are added here, before initData calls setAdapter, which older ListView versions
        // require; isSelectable false keeps the footer out of item clicks.
        list_book.addFooterView(bottom, null, false);
        View free_bottom = free_list_book.getBottomView();
        free_list_book.addFooterView(free_bottom, null, false);
        account = (Button)bottom.findViewById(R.id.account);
        // Both footer buttons share accountListener.
        account.setOnClickListener(accountListener);
        
        freeAccount = (Button)free_bottom.findViewById(R.id.free_account);
        freeAccount.setOnClickListener(accountListener);
        if(freeAccount != null) {
            // The right footer button shows the user's email when logged in, otherwise the login
            // label.
            if(FusionCode.user != null && FusionCode.user.email != null) {
                freeAccount.setText(FusionCode.user.email);
            } else {
                freeAccount.setText(R.string.login);
            }
        }
        
        // Both footers use the same R.id.info, so each lookup is made inside its own footer view
        // to get two separate TextViews.
        tip_view = (TextView)bottom.findViewById(R.id.info);
        tip_view.setVisibility(View.VISIBLE);
        free_tip_view = (TextView)free_bottom.findViewById(R.id.info);
        free_tip_view.setVisibility(View.VISIBLE);
    }
    
    /**
     * Creates the three adapters, registers the category handler and makes this activity the click
     * and scroll listener of all three lists; onResume calls it before the first
     * SortManager.getSortData so the reply has a handler.
     */
    private void initData() {
        SortManager.getInstance().registerHandler(handler);
        adapter = new SortItemAdapter(list);
        book_adapter = new BookItemAdapter(list_book);
        // sort_refreshAdapter points at the category adapter while categories are shown;
        // onItemClick sets it to null when a book list opens, and setSortAdapter restores it.
        sort_refreshAdapter = adapter;
        free_book_adapter = new BookItemAdapter(free_list_book);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list_book.setAdapter(book_adapter);
        list_book.setOnItemClickListener(this);
        free_list_book.setAdapter(free_book_adapter);
        free_list_book.setOnItemClickListener(this);
        list.setOnScrollListener(this);
        list_book.setOnScrollListener(this);
        free_list_book.setOnScrollListener(this);
        
        leftTag.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // refreshAdapter names the book adapter of the visible tab; isSortLeftList records
                // which tab it is.
                refreshAdapter = book_adapter;
                changeTab(true);
                isSortLeftList = true;
                list_book.setVisibility(View.VISIBLE);
                free_list_book.setVisibility(View.INVISIBLE);
            }
        });
        
        rightTag.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                refreshAdapter = free_book_adapter;
                changeTab(false);
                isSortLeftList = false;
                list_book.setVisibility(View.INVISIBLE);
                free_list_book.setVisibility(View.VISIBLE);
                // The right list is fetched on the first switch to it, at right_page, with the
                // flag false where the left list uses true.
                if(!has_getFreeList) {
                    SortBookManager.getInstance().getData(cat_id, right_page, false, right_bookListHandler);
                }
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Registers this activity as the toast target and the detail owner before any request can
        // answer.
        LogicFace.activityForToastShow = this;
        ((HomeActivity) getParent()).setProductTitleVisible(false);
        
        // The parent's setting and shelf buttons are shown only while the detail pane is hidden.
        if (detail.getVisibility() == View.INVISIBLE) {
            ((HomeActivity) getParent()).setSettingVisible(true);
            ((HomeActivity) getParent()).setShelfVisible(true);
        }
        else 
        {
            ((HomeActivity) getParent()).setSettingVisible(false);
            ((HomeActivity) getParent()).setShelfVisible(false);
        }
        
        LogicFace.detailActivity = this;
        initHolder();
        // Without network only a dialog is shown, so isSended stays false and a later resume runs
        // the setup again.
        if(!Util.isNetworkAvailable(LogicFace.currentActivity)) {
            DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
        } else {
            if(!hasGetDetailAd) {
                AdvManager.getInstance().getDetailAdData(detailAdHandler);
            }
            
            showOrHideAd(SystemInitManager.getInstance().getSwictNode().bookInfoAdSwitch);
            
            // The first networked resume sets up and fetches the tree, except when entry from an
            // ad carries a detail_id.
            if(!isSended && (!LogicFace.fromAd || LogicFace.detail_id == null)) {
                initData();
                SortManager.getInstance().getSortData();
                isSended = true;
            }
            int color = getResources().getColor(R.color.list_bg);
            FusionCode.title_img.setBackgroundColor(color);
            // Retries the tree request after a failed reply, under the same ad condition as the
            // first request.
            if(sortRequestFailed && (!LogicFace.fromAd || LogicFace.detail_id == null)){
                SortManager.getInstance().getSortData();
                sortRequestFailed = false;
            }
            // Returning from the comment or book screens leaves the current screen as it was.
            if(LogicFace.isFromCommment || LogicFace.isFromBook){
                
            }
            else {
                // Ad entry with a category resets depth and SortManager state, then opens the
                // detail for detail_id or shows that category's subtree at level "1".
                if(LogicFace.fromAd && LogicFace.sort_id != null) {
                    book_data = null;
                    lay_index = 0;
                    SortManager.getInstance().clear();
                    if(LogicFace.fromAd && LogicFace.detail_id != null) {
                        book_id = LogicFace.detail_id;
                        initHolderData();
                        // A book detail needs four requests: the detail, a hit through
                        // DoHitRequest, the purchase status and related books.
                        BookInfoManager.getInstance().getDetail(LogicFace.detail_id);
                        DoHitRequest dr = new DoHitRequest();
                        dr.setHandler(han);
                        dr.getJSONResponse(LogicFace.detail_id);  
                        BuyRecordManager.getInstance().getStatus(LogicFace.detail_id);
                        RelativeBookManager.getInstance().getInfo(LogicFace.detail_id);
                        detail.setVisibility(View.VISIBLE);
                    }
                    if(LogicFace.detail_id == null) { 
                        detail.setVisibility(View.INVISIBLE);
                        if (data != null) {
                            Vector<SortItem> v = SortManager.getInstance().getList(LogicFace.sort_id, "1");
                            freshUi(v);
                        }
                    }
                } else if(LogicFace.detail_id == null && LogicFace.sort_id != null) {
                    detail.setVisibility(View.INVISIBLE);
                    if (data != null) {
                        Vector<SortItem> v = SortManager.getInstance().getFirstList();
                        LogicFace.detail_id = null; //防止重复
                        LogicFace.sort_id = null;
                        book_data = null;
                        lay_index = 0;
                        SortManager.getInstance().clear();
                        freshUi(v);
                    }
                }
            }
        }
        
    }

    /**
     * With status set, repeated taps do nothing until a reply or freshUi clears it.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!status){
            status = true;
            if (book_data != null) {
                lay_index ++;
                // The left list being invisible means the right tab is active, so the item comes
                // from the right adapter.
                if(list_book.getVisibility() == View.INVISIBLE) { //当前显示的是右边列表
                    ((HomeActivity) getParent()).setSettingVisible(false);
                    ((HomeActivity) getParent()).setShelfVisible(false);
                    BookListItem item = (BookListItem) free_book_adapter.getItem(position);
                    // Each step deeper pairs lay_index++ with SortManager.forward on the chosen
                    // id.
                    SortManager.getInstance().forward(item.book_id);   
                    initHolderData(item);
                    BookInfoManager.getInstance().getDetail(item.book_id);
                    DoHitRequest dr = new DoHitRequest();
                    dr.setHandler(han);
                    dr.getJSONResponse(item.book_id);  
                    
                    BuyRecordManager.getInstance().getStatus(item.book_id);
                    RelativeBookManager.getInstance().getInfo(item.book_id);
                } else {
                    ((HomeActivity) getParent()).setSettingVisible(false);
                    ((HomeActivity) getParent()).setShelfVisible(false);
                    BookListItem item = (BookListItem) book_adapter.getItem(position);
                    SortManager.getInstance().forward(item.book_id);   
                    initHolderData(item);
                    BookInfoManager.getInstance().getDetail(item.book_id);
                    DoHitRequest dr = new DoHitRequest();
                    dr.setHandler(han);
                    dr.getJSONResponse(item.book_id);  
                    
                    BuyRecordManager.getInstance().getStatus(item.book_id);
                    RelativeBookManager.getInstance().getInfo(item.book_id);
                }
                // Hides both list areas so only the detail pane shows.
                list.setVisibility(View.INVISIBLE);
                Iplist_lay.setVisibility(View.INVISIBLE);
                detail.setVisibility(View.VISIBLE);
            }
            else if (data != null) {
                BookListItem item = (BookListItem) adapter.getItem(position);
                // isLeaf gets the current depth as a string; a leaf loads its page-1 books on the
                // left tab at once.
                if (SortManager.getInstance().isLeaf(lay_index + "", item.book_id)) {
                    lay_index ++;
                    SortManager.getInstance().forward(item.book_id);
                    cat_id = item.book_id;
                    SortBookManager.getInstance().getData(cat_id, page, true, bookListHandler);
                    Iplist_lay.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    list_book.setVisibility(View.VISIBLE);
                    free_list_book.setVisibility(View.INVISIBLE);
                    refreshAdapter = book_adapter;
                    sort_refreshAdapter = null;
                    changeTab(true);
                } else if (lay_index != 1 && !LogicFace.fromAd || !SortManager.getInstance().isSpecial(item.book_id)) {
                    lay_index ++;
                    // Depth is raised first, so children are asked for at the new level; if the
                    // result is null nothing on screen changes.
                    Vector<SortItem> v = SortManager.getInstance().getList(item.book_id, lay_index + "");
                    if (v != null) {
                        // A category with no children is treated like a leaf and loads its books.
                        if (v.size() == 0) {
                            SortManager.getInstance().forward(item.book_id);
                            cat_id = item.book_id;
                            SortBookManager.getInstance().getData(item.book_id, page, true, bookListHandler);
                            Iplist_lay.setVisibility(View.VISIBLE);
                            list.setVisibility(View.INVISIBLE);
                            list_book.setVisibility(View.VISIBLE);
                            free_list_book.setVisibility(View.INVISIBLE);
                            refreshAdapter = book_adapter;
                            sort_refreshAdapter = null;
                            changeTab(true);
                        }  else {
                            SortManager.getInstance().forward(item.book_id);
                            freshUi(v);
                        }
                        
                    }
                } else {
                    lay_index ++;
                    SortManager.getInstance().forward(item.book_id);
                    cat_id = item.book_id;
                    SortBookManager.getInstance().getData(item.book_id, page, true, bookListHandler);
                    Iplist_lay.setVisibility(View.VISIBLE);
                    list.setVisibility(View.INVISIBLE);
                    list_book.setVisibility(View.VISIBLE);
                    free_list_book.setVisibility(View.INVISIBLE);
                    refreshAdapter = book_adapter;
                    sort_refreshAdapter = null;
                    changeTab(true);
                }
            }
        }
        
    }

    /**
     * Shows a category level by copying each SortItem's id, name and icon into a BookListItem for
     * the category adapter, then resets all paging state; data must be non-null.
     */
    public void freshUi(Vector<SortItem> v) {
        status = false;
        data.clear();
        int size = v.size();
        for(int i = 0;i<size;i++) {
            BookListItem item = new BookListItem();
            SortItem sortItem = v.get(i);
            item.book_id = sortItem.id;
            item.name = sortItem.name;
            item.cover = sortItem.icon;
            data.add(item);
        }
        adapter.setList(data);
        list.setVisibility(View.VISIBLE);
        Iplist_lay.setVisibility(View.INVISIBLE);
        // Zero totals make the next first page read its count again, and the end flags are cleared
        // so paging can resume.
        total = 0;
        free_total = 0;
        page = 1;
        right_page = 1;
        has_getFreeList = false;
        isSortNoFreeEnd = false;
        isSortFreeEnd = false;
        isSortLeftList = true;
        tip_view.setText(R.string.list_update_down);
        tip_view.setVisibility(View.VISIBLE);
        free_tip_view.setText(R.string.list_update_down);
        free_tip_view.setVisibility(View.VISIBLE);
        // Emptying both book adapters makes the next reply take the setList path in the handlers.
        book_adapter.clear();
        free_book_adapter.clear();
        // Setting the adapter again makes the list rebuild from its first row.
        list.setAdapter(adapter);
    }
    
    /**
     * Container of the two book lists; getFirstLsit returns the category list.
     */
    public View getContent() {
        return Iplist_lay;
    }
    
    public View getFirstLsit() {
        return list;
    }

    @Override
    public void addPage(boolean isFree) {
        if (!isPulled) {
            if(isFree ) {
                right_page++;
            } else {
                page++;
            }
        }
    }

    /**
     * Asks for the page that addPage moved to: the right list's (free="0") for isFree, else the left list's.
     */
    @Override
    public void sendRequest(boolean isFree) {
        // Needs network and no outstanding pull; isPulled is cleared by whichever book handler
        // answers.
        if (Util.isNetworkAvailable(LogicFace.currentActivity) && !isPulled) {
            isPulled = true;
            if (isFree) {
                SortBookManager.getInstance().getData(cat_id, right_page, false, right_bookListHandler);
            } else {
                SortBookManager.getInstance().getData(cat_id, page, true, bookListHandler);
            }
        }
    }
    
    
    /**
     * true highlights the left tab in red with the focus image and dims the right; false does the
     * reverse.
     */
    private void changeTab(boolean flag) {
        if(flag) {
            left_tv.setTextColor(Color.RED);
            left_img.setBackgroundResource(R.drawable.product_focus);
            right_tv.setTextColor(Color.BLACK);
            right_img.setBackgroundResource(R.drawable.product_unfocus);
        } else {
            left_tv.setTextColor(Color.BLACK);
            left_img.setBackgroundResource(R.drawable.product_unfocus);
            right_tv.setTextColor(Color.RED);
            right_img.setBackgroundResource(R.drawable.product_focus);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Clears the shared book manager and kills the category manager before the activity goes
        // away.
        SortBookManager.getInstance().clear();
        SortManager.getInstance().kill();
        super.onDestroy();
    }

    /**
     * Makes the category adapter the refresh target again and drops the book adapter, reversing
     * what opening a book list does.
     */
    public void setSortAdapter() {
        sort_refreshAdapter = adapter;
        refreshAdapter = null;
    }

}
