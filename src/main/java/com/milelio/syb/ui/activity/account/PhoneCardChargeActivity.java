/*
 * Recharges with a prepaid phone card. The user picks a card value from a dialog, enters the card
 * number and password, and confirms, and then PhoneCardManager.recharge sends the request. The
 * value chosen in the dialog is kept in card_num and shown in select_input as the amount plus a
 * currency suffix. phonecard_handle is registered only at confirmation time; it reports the reply
 * as a success dialog, a failure dialog or a timeout toast, and closes the progress dialog for any
 * message. Dialogs are built on LogicFace.currentActivity, which onResume points at this screen.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.phonecard.PhoneCardManager;

public class PhoneCardChargeActivity extends Activity {
    EditText select_input;
    EditText phonecard_account_input;
    EditText phonecard_pwd_input;
    Button phone_card_cz;
    String card_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonecard_cz);
        // A restored instance finishes rather than rebuilding the form.
        if (savedInstanceState != null) {
            finish();
        } else {
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogicFace.activityForToastShow = this;
        LogicFace.currentActivity = this;
    }

    private void initView() {
        select_input = (EditText) findViewById(R.id.phone_select);
        phonecard_account_input = (EditText) findViewById(R.id.phone_edit_account);
        phonecard_pwd_input = (EditText) findViewById(R.id.phone_pwd_edit);
        phone_card_cz = (Button) findViewById(R.id.phone_cz);
        select_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardChoiceDialog();
            }
        });
        phone_card_cz.setOnClickListener(phonecard_Listener);
    }

    /**
     * Inputs are trimmed before validation, and the confirmation dialog opens only when
     * check_phonecard accepts all three.
     */
    View.OnClickListener phonecard_Listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String temp1 = select_input.getText().toString().trim();
            String temp2 = phonecard_account_input.getText().toString().trim();
            String temp3 = phonecard_pwd_input.getText().toString().trim();
            if (check_phonecard(temp1, temp2, temp3)) {
                showPhoneCardConfirmDialog(temp2, temp3);
            }
        }
    };

    private void showCardChoiceDialog() {
        try {
            // Passing -1 means no item is preselected; which indexes PHONECARD_TYPE, and the code
            // reads PHONECARD_VALUE at the same index.
            AlertDialog.Builder builder = new AlertDialog.Builder(LogicFace.currentActivity)
                    .setTitle(R.string.phonecard_title)
                    .setSingleChoiceItems(FusionCode.PHONECARD_TYPE, -1,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // card_num keeps the raw value string for the request, while
                                    // the field shows the value parsed as an integer with the yuan
                                    // suffix appended.
                                    card_num = (String) FusionCode.PHONECARD_VALUE[which];
                                    Integer money = Integer
                                            .parseInt((String) FusionCode.PHONECARD_VALUE[which]);
                                    select_input.setText(money
                                            + getResources().getString(R.string.yuan));
                                    dialog.dismiss();
                                }
                            });
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPhoneCardConfirmDialog(String temp2, String temp3) {
        // Placeholders are replaced longest first. If ## ran before #####, the five-hash marker
        // would become two copies of the value plus a stray #. ##### takes the password, ####
        // takes the card number, and both ### and ## take the selected amount text.
        final String body = getResources().getString(R.string.card_order_body)
                .replaceAll("#####", phonecard_pwd_input.getText().toString().trim())
                .replaceAll("####", phonecard_account_input.getText().toString().trim())
                .replaceAll("###", select_input.getText().toString().trim())
                .replaceAll("##", select_input.getText().toString().trim());
        AlertDialog.Builder builder = new AlertDialog.Builder(LogicFace.currentActivity)
                .setTitle(R.string.phonecard_confirm).setMessage(body)
                .setPositiveButton(R.string.phonecard_commit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The handler is registered just before recharge, so replies reach this
                        // screen only after a confirmed order.
                        PhoneCardManager.getInstance().registerHandler(phonecard_handle);
                        // The account and password are the values validated in phonecard_Listener,
                        // and card_num is the last choice made in the dialog.
                        PhoneCardManager.getInstance().recharge(temp2, card_num, temp3);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.account_cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private Handler phonecard_handle = new Handler() {
        public void handleMessage(final Message msg) {
            int what = msg.what;
            Object object = msg.obj;
            switch (what) {
                case 300:
                    // A 300 reply carries a String; only the exact text "success" counts as
                    // success, and anything else shows the failure dialog.
                    String result = (String) object;
                    if (result.equals("success")) {
                        showResultDialog(true);
                    } else {
                        showResultDialog(false);
                    }
                    break;
                case 500:
                case 520:
                    if (LogicFace.activityForToastShow instanceof PhoneCardChargeActivity) {
                        ToastUtil.showShotToast(R.string.connect_timeout);
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch for every message code, including unhandled ones.
            PhoneCardManager.getInstance().closeProgressDialog();
        }
    };

    /**
     * Checks run in order, and only the first failure shows a toast. The card number must be
     * exactly 17 characters and the password exactly 18; for example, a 16-character number is
     * rejected with phonecard_account_error before the password is checked.
     */
    private boolean check_phonecard(String type, String account, String pwd) {
        boolean valid = false;
        if (type.equals("")) {
            ToastUtil.showShotToast(R.string.phonecard_type_error);
        } else if (account.equals("") || account.length() != 17) {
            ToastUtil.showShotToast(R.string.phonecard_account_error);
        } else if (pwd.equals("") || pwd.length() != 18) {
            ToastUtil.showShotToast(R.string.phonecard_pwd_error);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Both branches show a cancelable dialog whose only button dismisses it; only the success
     * dialog has a message body.
     */
    private void showResultDialog(boolean isOk) {
        if (isOk) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LogicFace.currentActivity)
                    .setTitle(R.string.order_result_success)
                    .setMessage(R.string.card_order_result_body)
                    .setPositiveButton(R.string.account_commit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LogicFace.currentActivity)
                    .setTitle(R.string.order_result_fail).setPositiveButton(R.string.account_commit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Passes the outgoing state to SavePower; on recreation, onCreate sees a non-null bundle and
     * finishes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SavePower.getInstance().SaveActivity(outState, true);
    }
}
