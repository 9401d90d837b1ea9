/*
 * Backs a list of private-message conversations with one trailing load-more row. Each Message is
 * shown from the other participant's side: the nickname, avatar and grade icon of getOppositeUser,
 * plus the text and time of the first entry in its message list. getItem and getItemId also answer
 * with that other user, not the conversation, so click handlers receive a User and that user's id.
 * setMessages replaces the list and addMessages appends to it, each refreshing through
 * notifyDataSetChanged.
 */
package cn.com.melnovia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.Message;
import cn.com.melnovia.model.MessageContent;
import cn.com.melnovia.model.User;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class MessageAdap extends BaseAdap {

    /**
     * 所有私信
     */
    private ArrayList<Message> messages;

    /**
     * "加载更多..."监听器
     */
    private MoreView moreView;

    /**
     * 布局文件item边长
     */
    private int adjustWidth;

    public MessageAdap(ArrayList<Message> messages, MoreView moreView) {
        this.messages = messages;
        // Card width is screen width minus 20, e.g. 700 on a 720-wide screen.
        this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
        this.moreView = moreView;
    }

    @Override
    public int getCount() {
        // Adds one load-more row when the check accepts the list, e.g. 2 conversations give 3
        // rows; otherwise 0 rows.
        return collectionIsNotBlank(messages) ? messages.size() + 1 : 0;

    }

    @Override
    public Object getItem(int position) {
        // Returns the conversation's other user, not the Message itself, or null for the load-more
        // row.
        return collectionIsNotBlank(messages) && messages.size() != position ? messages.get(position).getOppositeUser() : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the other user's id, or -1 for the load-more row.
        return collectionIsNotBlank(messages) && messages.size() != position ? messages.get(position).getOppositeUser().getId() : -1;
    }

    @Override
    public View getView(int position, View convertent, ViewGroup parent) {
        View rtn;
        // 如果到了最后一个位置，则加载更多私信
        if (position == messages.size()) {
            rtn = moreView.moreView(adjustWidth, null);
        } else {
            // Reuses only a view that has the message nickname field; anything else is replaced by
            // a freshly inflated item.
            if (convertent == null || convertent.findViewById(R.id.i_message_list_item_tv_nickname) == null) {
                convertent = inflate(R.layout.i_message_list_item);
            }
            final Message message = messages.get(position);
            User oppositeUser = message.getOppositeUser();
            // title 标题
            TextView nicknameTv = findTextViewById(R.id.i_message_list_item_tv_nickname, convertent);
            setFaceText(nicknameTv, oppositeUser.getNickname());
            // Only entry 0 of the conversation is shown, so each Message must hold at least one
            // MessageContent or get(0) throws.
            MessageContent messageContent = message.getMessages().get(0);
            // text 文本部分
            TextView contentTv = findTextViewById(R.id.i_message_list_item_tv_content, convertent);
            setFaceText(contentTv, messageContent.getContent());
            // caption创建的短时间表达
            TextView timeTv = findTextViewById(R.id.i_message_list_item_tv_createtime, convertent);
            setText(timeTv, messageContent.getCreateTime());
            // icon 头像
            ImageView imageIv = findImageViewById(R.id.i_message_list_item_iv_avatar, convertent);
            setImageView(imageIv, oppositeUser.getFaceUrl(), R.drawable.i_default_avatar);

            // gender 性别标志,V
            ImageView gradeIv = findImageViewById(R.id.i_message_list_item_iv_grade, convertent);
            setImageView(gradeIv, oppositeUser.getGradeUrl(), R.drawable.demo_gendar);
            LinearLayout totalLl = findLinearLayoutById(R.id.i_message_list_item_ll_total, convertent);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only index 0 gets the first-item background and a 10-pixel top margin; params
            // rebuilt on each bind reset recycled rows.
            if (position == 0) {
                totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
                lp.setMargins(0, 10, 0, 0);
            } else {
                totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
            }
            totalLl.setLayoutParams(lp);
            rtn = convertent;
        }
        return rtn;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void addMessages(ArrayList<Message> messages) {
        // Appends to the list currently held, which must be non-null and mutable.
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }
}
