/*
 * Shows the user's activation state and lets them submit an invite code to authorize the account.
 * onCreate binds the views, renders the current activation details from FusionCode.user, and wires
 * the commit button to send the code through AuthUserManager with authHandler as the reply target.
 * authHandler clears the click guard and the progress dialog on every reply and, when a 300 reply
 * is accepted by doAuthData, renders the details again. The static formatters turn second-based
 * timestamps into year-month-day strings, which the span code then splits on 年, 月 and 日.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.AuthUserManager;
import com.milelio.syb.util.ToastUtil;

import java.text.SimpleDateFormat;

/**
 * 用户激活信息
 */
public class AuthUserActivity extends Activity {
    private Button commit;
    private TextView activationCode;
    private TextView activationTime;
    private TextView activationValidityData;
    private EditText invideCode;
    /**
     * Guards against duplicate submissions: it is set before a request is sent and cleared when
     * the code is empty or when authHandler receives any reply.
     */
    private boolean hasClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_auth_use);
        commit = (Button) findViewById(R.id.commit);
        invideCode = (EditText) findViewById(R.id.invite_code_et);
        activationCode = (TextView) findViewById(R.id.activation_code);
        activationTime = (TextView) findViewById(R.id.activation_time);
        activationValidityData = (TextView) findViewById(R.id.activation_validity);
        // Renders any existing activation before the user acts, so an account that is already
        // authorized shows its code and dates when the screen opens.
        activationAction();
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasClick) {
                    hasClick = true;
                    String code = invideCode.getText().toString();
                    if (code.length() > 0) {
                        // The handler is set again on every submit, just before the request, so
                        // that replies reach this activity's authHandler.
                        AuthUserManager.getInstance().setAuthHandler(authHandler);
                        AuthUserManager.getInstance().sendAuthRequest(FusionCode.use_id, code);
                    } else {
                        ToastUtil.showShotToast(R.string.put_into_auth_code);
                        hasClick = false;
                    }
                }
            }
        });
    }

    private Handler authHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            Object object = msg.obj;
            // Cleared for every message code, including unhandled ones, so the button works again
            // after any reply.
            hasClick = false;
            AuthUserManager.getInstance().closeProgressDialog();
            switch (what) {
                case 300:
                    // doAuthData interprets the reply object and returns whether the account is
                    // now authorized; the views are refreshed only in that case.
                    boolean isAuthorized = AuthUserManager.getInstance().doAuthData(object);
                    if (isAuthorized) {
                        activationAction();
                    }

                    break;
                case 500:
                case 520:
                    if (LogicFace.activityForToastShow instanceof AccountInfoActivity) {
                        ToastUtil.showShotToast(R.string.connect_timeout);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 授权过后的激活操作
     */
    private void activationAction() {
        // Only an authorization value of "1" fills the three views; for any other value they keep
        // whatever text the layout set.
        if (FusionCode.user.authorization.equals("1")) {
            String codeText = getString(R.string.activation_code);
            int codeStart = codeText.length();
            codeText += FusionCode.user.auth_code;
            SpannableString spanCode = new SpannableString(codeText);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD_ITALIC);
            StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD_ITALIC);
            StyleSpan boldSpan2 = new StyleSpan(Typeface.BOLD_ITALIC);
            StyleSpan boldSpan3 = new StyleSpan(Typeface.BOLD_ITALIC);
            // Bold italic covers only the appended code, from the label's length to the end, so
            // the label stays plain.
            spanCode.setSpan(boldSpan, codeStart, codeText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activationCode.setText(spanCode);

            String timeText = getString(R.string.activation_time);
            int timeStart = timeText.length();
            timeText += getStringDate(FusionCode.user.bind_date);
            // indexOf finds the first occurrence, so this relies on the label string holding no 年,
            // 月 or 日. With label length L and the pattern yyyy年MM月dd日 HH:mm, the year digits run
            // from L to L+4, the month from L+5 to L+7, the day from L+8 to L+10, and the time
            // from L+11 to the end.
            int timeYearEnd = timeText.indexOf("年");
            int timeMonthEnd = timeText.indexOf("月");
            int timeDayEnd = timeText.indexOf("日");
            SpannableString spanTime = new SpannableString(timeText);
            // The same four span objects are reused for the time and validity strings, each set on
            // its own SpannableString.
            spanTime.setSpan(boldSpan, timeStart, timeYearEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanTime.setSpan(boldSpan1, timeYearEnd + 1, timeMonthEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanTime.setSpan(boldSpan2, timeMonthEnd + 1, timeDayEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanTime.setSpan(boldSpan3, timeDayEnd + 1, timeText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activationTime.setText(spanTime);

            String validityText = getString(R.string.validity_time);
            int validityStart = validityText.length();
            validityText += getStringDate1(FusionCode.user.expire_date);
            int validityYearEnd = validityText.indexOf("年");
            int validityMonthEnd = validityText.indexOf("月");
            int validityDayEnd = validityText.indexOf("日");
            SpannableString spanValidity = new SpannableString(validityText);
            // The validity date has no time part, so three spans cover year, month and day, and
            // nothing follows 日.
            spanValidity.setSpan(boldSpan, validityStart, validityYearEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanValidity.setSpan(boldSpan1, validityYearEnd + 1, validityMonthEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanValidity.setSpan(boldSpan2, validityMonthEnd + 1, validityDayEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activationValidityData.setText(spanValidity);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SavePower.getInstance().SaveActivity(outState, true);
    }

    // 将时间格式化为日期字符串
    public static String getStringDate(int time) {
        // The int holds seconds and is passed as a Number in milliseconds since the epoch.
        // It is formatted in the default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // Multiplying by 1000L widens the value to long first, so second counts too large for int
        // milliseconds do not overflow.
        String dateString = formatter.format(time * 1000L);
        return dateString;
    }

    public static String getStringDate1(int time) {
        // Same conversion as getStringDate but with the date only, which the validity line splits
        // into three spans.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        String dateString = formatter.format(time * 1000L);
        return dateString;
    }

}
