/*
 * Collects a report reason for one item, whose id arrives as the "id" extra. The text is limited
 * to 500 counted units, with the remaining allowance shown as the user types, and the reason is
 * sent through MicroblogAPI. Users without an account are sent to the login screen instead. The
 * reply is handled in tsReport, which closes the screen on success and dismisses the dialog opened
 * on send in every case.
 */
package com.sellatro.baby.act.shequ;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.compenent.MyEditText;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

public class ActReport extends BaseActivity {

    /**
     * The limit applies to StringUtils.getTextCount of the message, not to its raw length.
     */
    private static final int MAX_TEXT_COUNT = 500;
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    private long id;
    private AlertDialog dialog;

    @InjectView(R.id.i_share_app_et_message)
    private MyEditText messageEt;

    @InjectView(R.id.sendBt)
    private Button sendBt;
    @InjectView(R.id.countTv)
    private TextView textCountTv;
    private static final String TITLE_TEXT = "输入举报理由";

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_report);
        // Defaults to -1 when the extra is missing, and is sent as is.
        id = getIntent().getLongExtra("id", -1);
        onInitView();

    }

    private void onInitView() {
        setText(textCountTv, MAX_TEXT_COUNT);
        messageEt.addTextChangedListener(new MyTextWatcher());
    }

    @ClickMethod(R.id.i_title_bar_ll_back)
    protected void backBtClick(View view) {
        closeActForOld();
    }

    @ClickMethod(R.id.sendBt)
    protected void sendClick(View view) {
        if (hasUser()) {
            String message = messageEt.getText().toString();
            if (StringUtils.isNotBlank(message)) {
                dialog = getAlertDialog();
                // The dialog stays open until tsReport runs.
                new MicroblogAPI(getContext()).report(id, message, this);
            } else {
                toast("写点什么吧");
            }
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }

    @HttpMethod(TaskType.TS_REPORT)
    protected void tsReport(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            Status status = resultStatus(jo);
            // Code 0 means the report was accepted. Any other code shows the server's description
            // and keeps the screen open.
            if (status.getCode() == 0) {
                toast("感谢您的举报。我们会尽快处理");
                closeActForOld();
            } else {
                toast(status.getDesc());
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        // Placed outside the try so the dialog is dismissed after success, an error code or a
        // parse failure alike.
        dialogCancel(dialog);
    }

    public class MyTextWatcher implements TextWatcher {

        private CharSequence old;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            float textCount = StringUtils.getTextCount(s.toString());
            if (textCount > MAX_TEXT_COUNT) {
                // Over the limit, the text saved before the edit is put back and the caret moves
                // to where the edit began, undoing the edit. The counter then reflects the
                // restored text.
                textCount = StringUtils.getTextCount(old.toString());
                messageEt.setText(old);
                messageEt.setSelection(start);
            }
            // Shows the remaining allowance; e.g. 480 counted units leave 20.
            textCountTv.setText(String.valueOf((int) (MAX_TEXT_COUNT - textCount)));
            // Only the text color changes. The button stays clickable, and sendClick does its own
            // blank check.
            sendBt.setTextColor(getResources().getColor(
                    StringUtils.isNotBlank(s.toString()) ? R.color.white : R.color.comment_send_bt_unable));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the text before each edit, used to undo an edit that goes over the
            // limit.
            old = s.subSequence(0, s.length());

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
