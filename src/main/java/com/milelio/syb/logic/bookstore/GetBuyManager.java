/*
 * Starts server requests for a logged-in user's bought books and turns the replies into
 * BuyedListItem lists, which it stores locally through ProductDBHelper. Each request sends its
 * reply to the Handler the caller passes in. parseList decrypts the reply's "data" field, records
 * its total and builds the list. getNum reads that total and resetNum clears it. updateDb splits
 * parsed items into new and existing rows by book id before writing them.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.product.HidedBookItem;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.logic.product.ProductDBHelper;
import com.milelio.syb.service.requestImp.more.BuyListRequest;
import com.milelio.syb.service.requestImp.product.ProductHideRequest;
import com.milelio.syb.service.requestImp.product.SynProductRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GetBuyManager extends JsonManager {

    private static GetBuyManager instance;

    private GetBuyManager() {
    }

    public static GetBuyManager getInstance() {
        if (instance == null) {
            instance = new GetBuyManager();
        }
        return instance;
    }

    /**
     * Page size sent with every sync request. It is public and static, so changing it affects all
     * later calls.
     */
    public static int PER_PAGE = 50;
    /**
     * Stamp sent with getPerData. It stays "0" until setSynStamp replaces it, for example with the
     * value from getStamp.
     */
    private String syn_stamp = "0";

    public void setSynStamp(String stamp) {
        this.syn_stamp = stamp;
    }

    /**
     * Does nothing when FusionCode.hasLogin is false, so no reply reaches the Handler in that
     * case.
     */
    public void getPerData(int page, Handler handler) {
        if (FusionCode.hasLogin) {
            SynProductRequest request = new SynProductRequest();
            request.setHandler(handler);
            request.getJSONResponse(page, PER_PAGE, syn_stamp);
        }
    }

    public void getTotalData(int page, int pageNum, Handler handler) {
        BuyListRequest request = new BuyListRequest();
        request.setHandler(handler);
        request.getJSONResponse(page, pageNum);
    }

    public void hideBook(List<HidedBookItem> items, Handler handler) {
        ProductHideRequest request = new ProductHideRequest();
        request.setHandler(handler);
        request.getJSONResponse(items);
    }

    public int getNum() {
        return total;
    }

    public void resetNum() {
        total = 0;
    }

    /**
     * Written only by parseList. It keeps its earlier value when parsing fails before the total is
     * read.
     */
    private int total;

    /**
     * Parses the list of bought books from a server response.
     *
     * @param obj
     * @return
     */
    public ArrayList<BuyedListItem> parseList(Object obj, boolean isProduct) {
        JSONObject json = (JSONObject) obj;
        try {
            if (json.has("result")) {
                if (this.checkStatus(json.getString("result"))) {
                    if (json.has("data")) {
                        String codeValue = json.getString("data");
                        // The "data" string is DES-decrypted and passed through
                        // Util.getServiceInternal before it is parsed as JSON.
                        codeValue = Util.getServiceInternal(DES.decryptDES(
                                codeValue, MyEncode.a1()));
                        JSONObject data = new JSONObject(codeValue);
                        // The total is stored before "list" is checked, so getNum reflects this
                        // reply even when no list is returned.
                        total = getTotal(data);
                        if (data != null && data.has("list")) {
                            return getBuyList(data, isProduct);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned when "result" or "data" is absent, the status check fails, "list" is
        // absent, or any exception is caught, so callers must handle null.
        return null;
    }

    public ProductDBHelper proDBHelper = new ProductDBHelper();

    public void addProduct(Vector<BuyedListItem> v) {
        proDBHelper.addInfo(v);
    }

    public void updateProduct(Vector<BuyedListItem> v) {
        proDBHelper.updateProductToDB(v);
    }

    /**
     * Items whose book_id appears in idlist are updated and all others are added. For example,
     * idlist [a] with items a and b updates a and adds b. Adds are written before updates, and
     * both helpers are called even when a vector is empty.
     */
    public void updateDb(ArrayList<BuyedListItem> list_items,
                         ArrayList<String> idlist) {
        Vector<BuyedListItem> update_temp = new Vector<BuyedListItem>();
        Vector<BuyedListItem> add_temp = new Vector<BuyedListItem>();
        for (BuyedListItem item : list_items) {
            if (idlist.contains(item.book_id)) {
                update_temp.add(item);
            } else {
                add_temp.add(item);
            }
        }
        addProduct(add_temp);
        updateProduct(update_temp);
    }

    public List<BuyedListItem> getAllProducts() {
        // Reads go by FusionCode.use_id, so the result follows whichever user id is currently set.
        return proDBHelper.getAllItems(FusionCode.use_id);
    }

    public String getStamp() {
        return proDBHelper.getLatestStamp(FusionCode.use_id);
    }

}
