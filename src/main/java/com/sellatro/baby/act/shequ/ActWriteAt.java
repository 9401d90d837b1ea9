/*
 * Screen for composing and sending a new post. It offers a text editor with a length limit, an
 * emoji grid, mention and topic insertion taken from other screens, a photo attachment from camera
 * or gallery that first passes through an image-processing screen, and an optional Weibo forward.
 * Emoji live in the editor as ImageSpans whose source is the drawable resource id, and
 * getStringFace turns them back into text codes for counting and sending. Each child screen is
 * tied to one request code, and onActivityResult routes on it. The fields mCurrentPhotoFile,
 * isShare and areaId together decide what clickSend puts in the request.
 */
package com.sellatro.baby.act.shequ;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.compenent.MyEditText;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.ui.adapter.FaceAdapter;
import cn.com.melnovia.utils.ImageUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActBindWeibo;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.baby.core.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 发布博客
 */
public class ActWriteAt extends BaseActivity {

    /**
     * Request codes for the child screens; onActivityResult dispatches on these values, so each
     * must stay distinct from the others.
     */
    private static final int CAMERA_WITH_DATA = 0;
    private static final int PHOTO_PICKED_WITH_DATA = 1;
    private static final int REQUEST_CODE_AT = 2;
    private static final int REQUEST_CODE_DEAL_IMAGE = 3;
    /**
     * The limit is checked against StringUtils.getTextCount, and the counter label shows how many
     * units remain, not how many are used.
     */
    private static final int MAX_TEXT_COUNT = 500;
    private static final int REQUEST_CODE_BIND_WEIBO = 4;
    private static final int REQUEST_CODE_LABEL = 5;
    /**
     * Camera output directory on external storage, resolved once when the class loads; it is also
     * where the fallback last-photo file name is looked up.
     */
    private static final File PHOTO_DIR = new File(
            android.os.Environment.getExternalStorageDirectory()
                    + "/DCIM/Camera");
    private static final String TITLE_TEXT = "新建微博";
    @InjectView(R.id.i_write_comment_gv_face)
    private GridView faceGv;
    @InjectView(R.id.i_write_comment_ll_face)
    private LinearLayout faceLl;
    @InjectView(R.id.faceRl)
    private RelativeLayout faceRl;
    /**
     * True while the emoji grid is showing; clickFace flips it, and onStartAct and a tap on the
     * editor reset it to false.
     */
    private boolean isFaceShow = false;
    @InjectView(R.id.keyboardRl)
    private RelativeLayout keyboardRl;
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    @InjectView(R.id.i_write_comment_et_message)
    private MyEditText messageEt;
    @InjectView(R.id.i_write_comment_tv_text_count)
    private TextView textCountTv;
    @InjectView(R.id.sendBt)
    private Button sendBt;
    @InjectView(R.id.faceIv)
    private ImageView faceIv;
    @InjectView(R.id.weiboIv)
    private ImageView weiboIv;
    @InjectView(R.id.cameraIv)
    private ImageView cameraIv;
    private AlertDialog alertDialog;
    /**
     * The attached image that clickSend uploads as imgfile; when it is non-null, the photo menu
     * gains a third option that clears it.
     */
    private File mCurrentPhotoFile;
    /**
     * Target file of a pending camera capture, which becomes mCurrentPhotoFile only when the
     * camera returns RESULT_OK.
     */
    private File mCapturePhotoFile;
    private Bitmap bitmap;
    /**
     * When true, clickSend adds forward=sina; clickWeibo sets it only while the stored token has
     * not expired.
     */
    private boolean isShare;
    /**
     * -1 when the intent has no area_id; the value is sent only when positive, and it is passed on
     * to the label picker.
     */
    private long areaId;
    private String nickname;
    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_write_at);
        Intent intent = getIntent();
        nickname = intent.getStringExtra("nickname");
        areaId = intent.getLongExtra("area_id", -1);
        onInitView();
    }
    @Override
    public void onStartAct() {
        super.onStartAct();
        // Each start, including a return from a child screen, leaves the editor in keyboard mode
        // with the grid hidden and the flag set to match.
        isFaceShow = false;
        viewGone(faceLl);
        inputShow(messageEt);
    }
    private void onInitView() {
        setText(titleTv, TITLE_TEXT);
        setText(textCountTv, MAX_TEXT_COUNT);
        // The watcher is attached before the nickname prefill below, so the prefill also updates
        // the counter and the send button colour.
        messageEt.addTextChangedListener(new MyTextWatcher());
        messageEt.setMaxCount(MAX_TEXT_COUNT);
        messageEt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // A tap on the editor switches back to keyboard mode in the same way as the
                // isFaceShow branch of clickFace, except that it does not call inputShow.
                isFaceShow = false;
                viewGone(faceLl);
                viewShow(faceRl);
                viewGone(keyboardRl);
            }
        });
        // Prefills "@nickname " through getFaceCs and puts the cursor at its end; if that fails,
        // the exception is swallowed and the editor stays empty.
        if(StringUtils.isNotBlank(nickname)){
            try {
                CharSequence faceCs = StringUtils.getFaceCs("@" + nickname + " ", this);
                messageEt.setText(faceCs);
                messageEt.setSelection(faceCs.length());
            } catch (Exception e) {
            }
        }
        FaceAdapter adapter = new FaceAdapter(this, FaceUtils.getFaceResource());
        faceGv.setAdapter(adapter);
        
        faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The adapter's items are drawable resource ids, so the item's text is parsed back
                // to an int and used as the image source.
                insertFace(position, Integer.parseInt(parent.getItemAtPosition(position).toString()));
            }
            
        });
        
    }
    /**
     * Rebuilds the text as prefix, face, suffix so a selection is replaced; the face counts as one
     * unit, hence +1 against the limit and cursor at selectionStart + 1, capped at the text length
     * when the watcher rolls an over-limit face back.
     */
    protected void insertFace(int position, int drawResID) {
        Editable text = messageEt.getText();
        String string = text.toString();
        if(StringUtils.getTextCount(string) + 1 <= MAX_TEXT_COUNT) {
            int selectionStart = messageEt.getSelectionStart();
            int selectionEnd = messageEt.getSelectionEnd();
            CharSequence subStart = text.subSequence(0, selectionStart);
            CharSequence subEnd = text.subSequence(selectionEnd, text.length());
            messageEt.setText(subStart);
            // Html.fromHtml turns the img tag into one replacement character carrying an ImageSpan
            // whose source is the id string, and imageGetter supplies its drawable.
            CharSequence cs = Html.fromHtml("<img src='" + drawResID + "'/>", imageGetter, null);
            messageEt.append(cs);
            messageEt.append(subEnd);
            messageEt.setSelection(Math.min(selectionStart + 1, messageEt.getText().length()));
        }
    }
    /**
     * Rewrites each ImageSpan as img-tag text and parses the result again, giving fresh spans
     * whose drawables come from imageGetter. Span positions are read from ssb inside the loop
     * because each replacement shifts the positions of later spans.
     */
    protected CharSequence getNewCs(CharSequence cs) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
        ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
        for(int i=0;i<spans.length;i++) {
            ImageSpan span = spans[i];
            String source = span.getSource();
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            ssb.replace(start, end, "<img src='" + source + "'/>");
        }
        ssb.clearSpans();
        return Html.fromHtml(ssb.toString(), imageGetter, null);
    }
    /**
     * The source must be a decimal resource id, or parseInt throws. The drawable is drawn at half
     * its intrinsic size, so a 64x64 face gets bounds 0,0,32,32.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0,0,d.getIntrinsicWidth()/2,d.getIntrinsicHeight()/2);
            return d;
        }
    };
    /**
     * Toggles between the soft keyboard and the emoji grid, and swaps faceRl with keyboardRl so
     * that the button offers the other mode. The flag is flipped only after the views match the
     * new mode.
     */
    @ClickMethod({R.id.faceIv, R.id.keyboardBt})
    protected void clickFace(View view) {
        logInfo("clickFace");
        if(isFaceShow) {
            inputShow(messageEt);
            viewGone(keyboardRl);
            viewShow(faceRl);
            viewGone(faceLl);
        } else {
            inputHidden(messageEt);
            viewShow(faceLl);
            viewGone(faceRl);
            viewShow(keyboardRl);
        }
        isFaceShow = !isFaceShow;
    }
    @ClickMethod(R.id.i_write_comment_tv_text_count)
    protected void textCountClick(View view) {
        // Offers to clear the text only when there is some; the setText("") fires the watcher,
        // which resets the counter to the full limit.
        if(StringUtils.isNotBlank(messageEt.getText().toString())) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("提示");
            ab.setMessage("清除文字?");
            ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    messageEt.setText("");
                }
            });
            ab.setNegativeButton("取消", null);
            ab.create().show();
        }
    }
    @ClickMethod(R.id.backBt)
    protected void backBtClick(View view) {
        closeActForOld();
    }
    /**
     * Converts the editor text for counting and sending, replacing each emoji span with the
     * FaceUtils text code for its resource id. Span ends are read from ssb on each pass because
     * replacements change the length.
     */
    private String getStringFace() {
        Editable text = messageEt.getText();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ImageSpan[] spans = ssb.getSpans(0, text.length(), ImageSpan.class);
        for(int i=0;i<spans.length;i++) {
            ImageSpan span = spans[i];
            String source = span.getSource();
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            String face = FaceUtils.getStringFace(Integer.valueOf(source));
            ssb.replace(start, end, face);
        }
        ssb.clearSpans();
        return ssb.toString();
    }
    @ClickMethod(R.id.weiboIv)
    protected void clickWeibo(View view) {
        // A tap while sharing turns sharing off. Otherwise sharing turns on only if
        // UserParameters.WEIBO exists and its expiry time, compared in epoch milliseconds, is
        // still ahead; if not, the bind screen opens and isShare stays false.
        if(isShare) {
            isShare = false;
            weiboIv.setBackgroundResource(R.drawable.icon_comment_weibo_unpress);
        } else {
            OpenInfo openInfo = UserParameters.WEIBO;
            if(openInfo != null && openInfo.getExpiresTime() > System.currentTimeMillis()) {
                isShare = true;
                weiboIv.setBackgroundResource(R.drawable.icon_comment_weibo_press);
            } else {
                Intent intent = new Intent(getApplicationContext(), ActBindWeibo.class);
                openActForNewAndResult(intent, REQUEST_CODE_BIND_WEIBO);
            }
        }
    }
    /**
     * Undoes any edit that would take the text past the limit and keeps the counter and the send
     * button colour current.
     */
    public class MyTextWatcher implements TextWatcher {

        private CharSequence old;
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Kept from just before the edit so that an over-limit change can be put back.
            old = s.subSequence(0, s.length());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String string = getStringFace();
            float textCount = StringUtils.getTextCount(string);
            // The rollback computes the count from the old text before restoring it, then places
            // the cursor at the offset where the rejected edit began. The inner setText re-enters
            // this watcher with the restored text.
            if(textCount > MAX_TEXT_COUNT) {
                textCount = StringUtils.getTextCount(old.toString());
                messageEt.setText(old);
                messageEt.setSelection(start);
            }
            // Shows the remaining units truncated to an int; a count of 12 shows 488. The button
            // only changes colour, so clickSend still checks for empty content itself.
            textCountTv.setText((int) (MAX_TEXT_COUNT - textCount) + "");
            sendBt.setTextColor(getResources().getColor(
                    StringUtils.isNotBlank(string) ? R.color.white : R.color.comment_send_bt_unable));
        }

    }
    @ClickMethod(R.id.cameraIv)
    protected void clickCamera(View view) {
        try {
            // The index of the chosen item maps directly to a case below, and the third item
            // exists only while a photo is attached.
            String[] item = mCurrentPhotoFile != null?new String[] { "拍照选取",
                    "从相册选取","清除图片" }:new String[] { "拍照选取",
                    "从相册选取" };
            new AlertDialog.Builder(ActWriteAt.this).setTitle("选择相片")
                    .setItems(item, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                getPicFromCapture();
                                break;

                            case 1:
                                getPicFromContent();
                                break;
                                
                            case 2:
                                mCurrentPhotoFile = null;
                                setImageViewBg(cameraIv, R.drawable.icon_comment_camera_unpress);
                                break;
                            }
                        }
                    }).setNegativeButton("取消", null).show();
        } catch (Exception e) {
        }
    }
    /**
     * The camera writes to a new file under PHOTO_DIR passed as EXTRA_OUTPUT, so the result intent
     * carries no image and mCapturePhotoFile is the only handle to it.
     */
    private void getPicFromCapture() {
        // 判断是否有SD卡
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // mkdir creates only the last directory level and just returns false if it already
            // exists; its result is not checked.
            PHOTO_DIR.mkdir();// 创建照片的存储目录
            mCapturePhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fromFile = Uri.fromFile(mCapturePhotoFile);
            fromFile.toString();
            // With EXTRA_OUTPUT set, the camera writes the image to mCapturePhotoFile, and
            // onActivityResult reads it from there.
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCapturePhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } else {
            toast("没有sd卡");
        }
    }

    private String getPhotoFileName() {
        return ImageUtils.getPhotoFileName(getContext());
    }
    private void getPicFromContent() {
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Any openable image content may be picked; the result arrives with PHOTO_PICKED_WITH_DATA.
     */
    protected Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled child screen leaves every field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case CAMERA_WITH_DATA:
            case PHOTO_PICKED_WITH_DATA:
                // Gallery picks resolve the content Uri to a file path through MediaStore's DATA
                // column; camera results take mCapturePhotoFile.
                if (requestCode == CAMERA_WITH_DATA) {
                    mCurrentPhotoFile = mCapturePhotoFile;
                }
                if (requestCode == PHOTO_PICKED_WITH_DATA) {
                    if(data != null) {
                        Uri originalUri = data.getData();
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor actualimagecursor = managedQuery(originalUri, proj,
                                null, null, null);
                        // Each failed lookup breaks out of the switch, which skips the
                        // image-processing screen and leaves mCurrentPhotoFile unchanged.
                        if (actualimagecursor == null) {
                            break;
                        }
                        int actual_image_column_index = actualimagecursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);
                        if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
                            break;
                        }
                        String img_path = actualimagecursor
                                .getString(actual_image_column_index);
                        if (img_path == null) {
                            break;
                        }
                        mCurrentPhotoFile = new File(img_path);
                    }
                }
                try {
                    // When neither branch set a file, the last photo name from ImageUtils under
                    // PHOTO_DIR is used.
                    if(mCurrentPhotoFile == null) {
                        mCurrentPhotoFile = new File(PHOTO_DIR,
                                ImageUtils.getLastPhotoFileName(getContext()));
                    }
                    // The file returned by revitionImageSize replaces the current one and goes to
                    // ActImageDeal as a Serializable extra; an exception is logged and that screen
                    // is not opened.
                    mCurrentPhotoFile = ImageUtils.revitionImageSize(getContext(),
                            mCurrentPhotoFile);
                    Intent intent = new Intent(this, ActImageDeal.class);
                    intent.putExtra("file", mCurrentPhotoFile);
                    openActForNewAndResult(intent, REQUEST_CODE_DEAL_IMAGE);
                } catch (Exception e) {
                    LogUtils.logThrowable(e);
                }
                break;
            case REQUEST_CODE_AT:
                insertAt(data);
                break;
            case REQUEST_CODE_DEAL_IMAGE:
                // 返回后，将图片显示在imageview上
                mCurrentPhotoFile = (File) data.getSerializableExtra("file");
                if(mCurrentPhotoFile != null) {
                    BitmapDrawable bd = (BitmapDrawable) BitmapDrawable
                            .createFromPath(mCurrentPhotoFile.getAbsolutePath());
            
                    bitmap = bd.getBitmap();
                    cameraIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
                break;
            case REQUEST_CODE_LABEL:
                // Wraps the label in #, so "abc" becomes "#abc#". The limit check adds the label
                // to the whole current text, including any selection it will replace.
                String lable = "#" + data.getStringExtra("lable") + "#";
                Editable text = messageEt.getText();
                String string = text.toString();
                if(StringUtils.getTextCount(getStringFace()) + StringUtils.getTextCount(lable) <= MAX_TEXT_COUNT) {
                    int selectionStart = messageEt.getSelectionStart();
                    int selectionEnd = messageEt.getSelectionEnd();
                    CharSequence subStart = text.subSequence(0, selectionStart);
                    CharSequence subEnd = text.subSequence(selectionEnd, text.length());
                    messageEt.setText(subStart);
                    messageEt.append(lable);
                    messageEt.append(subEnd);
                    // The selection is replaced and the cursor moves past the label; with a cursor
                    // at 3, it lands at 3 + 5 = 8.
                    messageEt.setSelection(selectionStart + lable.length());
                }
                break;
            }
        }
    }
    private void insertAt(Intent data) {
        Editable text = messageEt.getText();
        String string = text.toString();
        if(StringUtils.getTextCount(getStringFace())
                + StringUtils.getTextCount("@" + data.getStringExtra("nickname") + " ") <= MAX_TEXT_COUNT) {
            int selectionStart = messageEt.getSelectionStart();
            int selectionEnd = messageEt.getSelectionEnd();
            CharSequence subStart = text.subSequence(0, selectionStart);
            CharSequence subEnd = text.subSequence(selectionEnd, text.length());
            messageEt.setText(subStart);
            String nickname = "@" + data.getStringExtra("nickname") + " ";
            CharSequence faceCs = StringUtils.getFaceCs(nickname, this);
            messageEt.append(faceCs);
            messageEt.append(subEnd);
            messageEt.setSelection(faceCs.length() + selectionStart);
        }
    }
    @ClickMethod(R.id.jinghaoBt)
    protected void clickJinghao(View view) {
        // The label picker is opened with this post's area id.
        Intent intent = new Intent(getContext(), ActLabels.class);
        intent.putExtra("area_id", areaId);
        openActForResult(intent, REQUEST_CODE_LABEL);
    }
    
    @ClickMethod(R.id.atBt)
    protected void clickAt(View view) {
        Intent intent = new Intent(this, AtListAct.class);
        openActForNewAndResult(intent, REQUEST_CODE_AT);
    }
    @ClickMethod(R.id.sendBt)
    protected void clickSend(View view) {
        // The progress dialog is obtained before validation, so the empty-content branch has to
        // cancel it.
        alertDialog = getAlertDialog();
        String content = getStringFace();
        if(StringUtils.isEmpty(content)) {
            toast("写点什么吧");
            dialogCancel(alertDialog);
        } else {
            try {
                // Content is the converted text; imgfile, forward and area_id are added only when
                // a photo is attached, sharing is on, or areaId is positive.
                HttpParam httpParam = new HttpParam(true);
                httpParam.add("content", content);
                if(mCurrentPhotoFile != null) {
                    httpParam.add("imgfile", mCurrentPhotoFile);
                }
                if(isShare) {
                    httpParam.add("forward", "sina");
                }
                if(areaId > 0) {
                    httpParam.add("area_id", String.valueOf(areaId));
                }
                new MicroblogAPI(getContext()).addBlog(httpParam, getHttpCallBack());
            } catch (Exception e) {
                logThrowable(e);
            }
        }
    }
    @HttpMethod(TaskType.TS_ADD_REPLY)
    protected void addReplyHttp(String data, int code){
        // The dialog is dismissed before parsing, so it closes even when parsing fails.
        dialogCancel(alertDialog);
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            // Code 0 means success: the local blog count is bumped and the screen closes with
            // RESULT_OK. Any other code shows the server's description and keeps the draft.
            if(resultStatus.getCode() == 0) {
                toast("发送成功");
                UserUtils.addBlogCount(getContext());
                closeActForOldAndResult(RESULT_OK);
            } else {
                toast(resultStatus.getDesc());
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }
    /**
     * Joins all lines without separators, so "a\nb" becomes "ab". On an IOException it returns
     * what was read before the failure, and the reader is closed in finally.
     */
    private String read(InputStream input) {
        
        BufferedReader br = null;
        StringBuilder sb = null;
        try{
            br = new BufferedReader(new InputStreamReader(input));
            sb = new StringBuilder();
            String str;
            while((str = br.readLine()) != null){
                sb.append(str);
            }
        } catch(IOException e) {
            
        }finally {
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return sb != null ? sb.toString() : "";
    }
}
