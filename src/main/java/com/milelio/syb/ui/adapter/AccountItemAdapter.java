/*
 * Lists account records, one row per AccountListItem, showing a formatted consume time and the
 * amount in one of two columns chosen by consume_type. Each row has an image button whose tag
 * holds the row's current position. Tapping it opens an AlertDialog with that record's balance and
 * memo. The hasClick flag is shared by all rows and is cleared only when the dialog is dismissed.
 * LogicFace.currentActivity must be set before construction and before any tap, because it
 * supplies the inflater and the dialog's context.
 */
package com.milelio.syb.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.AccountListItem;
import com.milelio.syb.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AccountItemAdapter extends BaseAdapter {

    /**
     * Starts empty. setList swaps in the caller's list itself, so later addList calls append into
     * that same list.
     */
    private List<AccountListItem> resumeList;

    LayoutInflater inflator = null;
    
    /**
     * True while a detail dialog is showing. It is set in the click handler and reset by the
     * dialog's dismiss listener.
     */
    private boolean hasClick;

    public AccountItemAdapter() {
        resumeList = new ArrayList<AccountListItem>();
        // Resolved once from LogicFace.currentActivity, so that must be non-null when the adapter
        // is built. The same inflater builds both the rows and the detail dialog.
        inflator = (LayoutInflater)LogicFace.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(List<AccountListItem> list) {
        resumeList = list;
    }

    public void addList(List<AccountListItem> list) {
        resumeList.addAll(list);
    }

    public int getCount() {
        return resumeList.size();
    }

    public Object getItem(int position) {
        return resumeList.get(position);
    }

    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay fixed across setList or addList.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final AccountListItem tempNode = resumeList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflator.inflate(R.layout.account_list_item, null);
            viewHolder.tv_time = (TextView)convertView.findViewById(R.id.one);
            viewHolder.tv_amount_cun = (TextView)convertView.findViewById(R.id.two);
            viewHolder.tv_amount_qu = (TextView)convertView.findViewById(R.id.three);
            viewHolder.button_look = (ImageButton)convertView.findViewById(R.id.four);
            // The listener is attached once per inflated row, so it cannot capture a position.
            // Instead it reads the row's position from the button tag, which every getView call
            // refreshes.
            viewHolder.button_look.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    final AccountListItem temp = (AccountListItem)getItem(index);

                    // only one detail dialog at a time
                    if(null != temp && !hasClick) {
                       hasClick = true;
                       View contentView = inflator.inflate(R.layout.account_detail_pop, null);
                       TextView memo = (TextView)contentView.findViewById(R.id.memo);
                       TextView balance = (TextView) contentView.findViewById(R.id.balance);
                       // Balance and amounts are shown by string concatenation with
                       // FusionCode.MONEY_UNIT. For example, a balance of 20 shows as 20 followed
                       // by that unit.
                       balance.setText(temp.balance+FusionCode.MONEY_UNIT);
                       memo.setText(temp.memo);
                       AlertDialog dialog = new AlertDialog.Builder(LogicFace.currentActivity).setView(contentView).create();
                       dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        
                        public void onDismiss(DialogInterface dialog) {
                            // Reopens taps for every row, because the flag is shared by the whole
                            // adapter.
                            hasClick = false;
                        }
                    });
                       dialog.show();
                    }
                }
            });
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if(null != viewHolder) {
            viewHolder.tv_time.setText(Util.getDetailTime(tempNode.consume_date));

            // consume_type "1" puts the amount in tv_amount_cun and blanks tv_amount_qu, and "2"
            // does the reverse. Both checks call equals on consume_type, so it must not be null.
            if(tempNode.consume_type.equals("1")) {
                viewHolder.tv_amount_cun.setText(tempNode.amount+FusionCode.MONEY_UNIT);
                viewHolder.tv_amount_qu.setText("");
            }

            if(tempNode.consume_type.equals("2")) {
                viewHolder.tv_amount_cun.setText("");
                viewHolder.tv_amount_qu.setText(tempNode.amount+FusionCode.MONEY_UNIT);
            }
        }
        // Refreshed on each bind, including for recycled rows, so a tap always resolves to the
        // item now shown.
        viewHolder.button_look.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_time;

        private TextView tv_amount_cun;

        private TextView tv_amount_qu;

        private ImageButton button_look;
    }
}
