/*
 * Registers a new account with an email address and password and, on success, logs the user in
 * locally and opens AccountActivity. The register button validates the inputs with check and calls
 * RegistManager.regist, and registHandler, registered in onCreate, handles the reply. When
 * doRegist accepts a 300 reply, the handler fills LogicFace.user_info from the form fields and
 * saves it through SettingManager. It then marks FusionCode as logged in with a new User, updates
 * the account buttons and replaces this screen.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.RegistManager;
import com.milelio.syb.logic.model.store.User;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.logic.user.UserInfo;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

public class RegistActivity extends Activity {
    Button zhuce;
    EditText name;
    EditText pwd;
    EditText re_pwd;
    CheckBox isAgree;

    TextView protocl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.regist);
        // A restored instance finishes rather than rebuilding the form and registering the handler
        // again.
        if (savedInstanceState != null) {
            finish();
        } else {
            initView();
            RegistManager.getInstance().registerHandler(registHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Makes this screen the target for shared dialogs and for the timeout toast check in
        // registHandler.
        LogicFace.activityForToastShow = this;
        LogicFace.currentActivity = this;
    }

    private void initView() {
        zhuce = (Button) findViewById(R.id.regist);
        name = (EditText) findViewById(R.id.edit_name);
        pwd = (EditText) findViewById(R.id.edit_pwd);
        re_pwd = (EditText) findViewById(R.id.re_edit_pwd);
        isAgree = (CheckBox) findViewById(R.id.agree);
        protocl = (TextView) findViewById(R.id.protocl);
        // LinkMovementMethod lets links in the protocol text respond to taps.
        protocl.setMovementMethod(LinkMovementMethod.getInstance());
        zhuce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = name.getText().toString().trim();
                String password = pwd.getText().toString().trim();
                String re_password = re_pwd.getText().toString().trim();
                if (check(email, password, re_password)) {
                    RegistManager.getInstance().regist(email, password);
                }
            }
        });
    }

    private Handler registHandler = new Handler() {
        public void handleMessage(final Message msg) {
            int what = msg.what;
            final Object object = msg.obj;
            switch (what) {
                case 300:
                    RegistManager.getInstance().closeProgressDialog();
                    // doRegist interprets the reply object and returns whether registration
                    // succeeded; when it returns false, nothing else changes.
                    boolean isSuccess = RegistManager.getInstance().doRegist(object);
                    if (isSuccess) {
                        // Creates the shared user record if none exists, so the assignments below
                        // always have a target.
                        if (LogicFace.user_info == null) {
                            LogicFace.user_info = new UserInfo();
                        }

                        // set email,pwd for account
                        LogicFace.user_info.name = name.getText().toString().trim();
                        LogicFace.user_info.pwd = pwd.getText().toString().trim();
                        // SettingManager stores the record with the name and password as read from
                        // the fields when the reply arrives, not when the form was submitted.
                        SettingManager.getInstance().addInfo(LogicFace.user_info);

                        FusionCode.hasLogin = true;
                        User newUser = new User();
                        newUser.email = LogicFace.user_info.name;
                        FusionCode.user = newUser;
                        // account_btn must already be set, while freeAccount_btn is updated only
                        // when it is present.
                        LogicFace.account_btn.setText(LogicFace.user_info.name);
                        if (LogicFace.freeAccount_btn != null) {
                            LogicFace.freeAccount_btn.setText(LogicFace.user_info.name);
                        }
                        LogicFace.getInstance().hasNobook = true;
                        Intent intent = new Intent();
                        intent.setClass(RegistActivity.this, AccountActivity.class);
                        startActivity(intent);
                        // Finishing after starting AccountActivity removes the registration screen
                        // from the back stack.
                        RegistActivity.this.finish();
                    }
                    break;
                case 500:
                case 520:
                    RegistManager.getInstance().closeProgressDialog();
                    if (LogicFace.activityForToastShow instanceof RegistActivity) {
                        ToastUtil.showShotToast(R.string.connect_timeout);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks run in order, and only the first failure shows a toast: both fields filled, passwords
     * equal, agreement box ticked, a valid email according to Util.checkEmail, then a length of 6
     * to 16 inclusive. For example, a 5-character password that passes the other checks is
     * rejected with pwd_error, while a 16-character one is accepted. The name parameter shadows
     * the name EditText field inside this method.
     */
    private boolean check(String name, String pwd, String re_pwd) {
        boolean isOk = true;
        if (name.equals("") || pwd.equals("")) {
            isOk = false;
            ToastUtil.showShotToast(R.string.warning);
        } else if (!pwd.equals(re_pwd)) {
            isOk = false;
            ToastUtil.showShotToast(R.string.regist_no_equal);
        } else if (!isAgree.isChecked()) {
            isOk = false;
            ToastUtil.showShotToast(R.string.legal_warning);
        } else if (!Util.checkEmail(name)) {
            isOk = false;
            ToastUtil.showShotToast(R.string.email_error);
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            isOk = false;
            ToastUtil.showShotToast(R.string.pwd_error);
        }
        return isOk;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SavePower.getInstance().SaveActivity(outState, true);
    }
}
