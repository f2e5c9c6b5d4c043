/*
 * Lets a user change their password when no "token" is stored in the "oa" preferences. The commit
 * button validates the old, new and repeated entries through ChangePwdManager.check and then calls
 * changePwd. pwdHandler, registered in onCreate, receives the reply, closes the progress dialog,
 * and passes a 300 reply to doModify with the user's name and the repeated new password. hasClick
 * blocks further submissions from a successful check until a 300, 500 or 520 reply arrives.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.ChangePwdManager;
import com.milelio.syb.util.ToastUtil;

public class ChangPwdActivity extends Activity {
    private boolean hasClick;
    EditText oldPwd;
    EditText newPwd;
    EditText again;
    Button commit;
    private String newpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.changepwd);
        // A restored instance finishes instead of rebuilding, so the views and the handler
        // registration exist only after a fresh start.
        if (savedInstanceState != null) {
            finish();
        } else {
            initView();
            ChangePwdManager.getInstance().registerHandler(pwdHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared LogicFace references at this screen so that dialogs and timeout toasts
        // target it while it is in front.
        LogicFace.activityForToastShow = this;
        LogicFace.currentActivity = this;
    }

    private void initView() {
        oldPwd = (EditText) findViewById(R.id.edit_one);
        newPwd = (EditText) findViewById(R.id.edit_two);
        again = (EditText) findViewById(R.id.edit_three);
        commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasClick) {
                    String temp1 = oldPwd.getEditableText().toString().trim();
                    String temp2 = newPwd.getEditableText().toString().trim();
                    // Kept in a field because pwdHandler needs the confirmed password after the
                    // request returns.
                    newpwd = again.getEditableText().toString().trim();
                    SharedPreferences sPrefer = getSharedPreferences("oa", 0);
                    Boolean rem_pwd_state = sPrefer.getBoolean("islogin", false);
                    // This local string shadows the oldPwd field inside the listener; a non-empty
                    // token blocks the change and shows changepwd_oa instead.
                    String oldPwd = sPrefer.getString("token", "");
                    if (oldPwd.equals("")) {
                        if (ChangePwdManager.getInstance().check(temp1, temp2, newpwd)) {
                            // Set only after validation passes, so a failed check leaves the
                            // button usable.
                            hasClick = true;
                            ChangePwdManager.getInstance().changePwd(temp1, temp2);
                        }
                    } else {
                        ToastUtil.showShotToast(R.string.changepwd_oa);
                    }
                }
            }
        });
    }

    private Handler pwdHandler = new Handler() {
        public void handleMessage(final Message msg) {
            int what = msg.what;
            Object object = msg.obj;
            switch (what) {
                case 300:
                    hasClick = false;
                    ChangePwdManager.getInstance().closeProgressDialog();
                    ChangePwdManager.getInstance().doModify(object, LogicFace.user_info.name,
                            newpwd);
                    break;
                case 500:
                case 520:
                    hasClick = false;
                    ChangePwdManager.getInstance().closeProgressDialog();
                    // The timeout toast appears only if this screen is still the one registered
                    // for toasts.
                    if (LogicFace.activityForToastShow instanceof ChangPwdActivity) {
                        ToastUtil.showShotToast(R.string.connect_timeout);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SavePower.getInstance().SaveActivity(outState, true);
    }
}
