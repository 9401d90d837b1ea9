/*
 * Abstract adapter for a list of message threads, one row per Message plus a trailing row from
 * MoreView. Each row shows the other party's avatar, grade icon, nickname and intro, the message
 * total, and the content of the first entry in the message's list. The first baby's name appears
 * in a view chosen by gender. getItem and getItemId resolve to the opposite user and that user's
 * id rather than to the Message. setMessages replaces the backing list and addMessages appends to
 * it, and each notifies the list view afterward.
 */
package com.sellatro.baby.adap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Message;
import cn.com.melnovia.model.MessageContent;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

/**
 * 
 * @ClassName: AdapMessage
 * @Description: 消息私信
 * 
 */
public abstract class AdapMessage extends BaseAdap {

	private ArrayList<Message> messages;
	private int adjustWidth;
	private MoreView moreView;

	public AdapMessage(ArrayList<Message> messages, MoreView moreView) {
		this.messages = messages;
		adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.moreView = moreView;
	}

	@Override
	public int getCount() {
		return collectionIsNotBlank(messages) ? messages.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return collectionIsNotBlank(messages) && messages.size() != position ? messages
				.get(position).getOppositeUser() : null;
	}

	@Override
	public long getItemId(int position) {
		// -1 stands for the trailing row or an empty list; with 3 messages, position 3 yields -1.
		long i = -1;
		if (collectionIsNotBlank(messages) && messages.size() != position) {
			i = messages.get(position).getOppositeUser().getId();
		}
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == messages.size()) {
			convertView = moreView.moreView(adjustWidth, null);
		} else {
			// Rows are reused only when they contain nameTv, so the MoreView row is never bound as
			// a message row.
			if (convertView == null
					|| convertView.findViewById(R.id.nameTv) == null) {
				convertView = inflate(R.layout.a_act_xiaoxi_message_list_item);
			}
			Message message = messages.get(position);
			User oppositeUser = message.getOppositeUser();
			TextView countTv = findTextViewById(R.id.countTv, convertView);
			setText(countTv, message.getTotal());
			TextView msgTv = findTextViewById(R.id.msgTv, convertView);
			// Expects getMessages() to hold at least one entry; its first element supplies the
			// preview text.
			setFaceText(msgTv, message.getMessages().get(0).getContent());
			TextView nicknameTv = findTextViewById(R.id.nameTv, convertView);
			setFaceText(nicknameTv, oppositeUser.getNickname());
			TextView infoTv = findTextViewById(R.id.infoTv, convertView);
			String info = oppositeUser.getInfo();
			// An empty intro falls back to a fixed placeholder string.
			info = StringUtils.isEmpty(info) ? "暂时没有简介哟" : info;
			setFaceText(infoTv, info);

			TextView babayNameBoyTv = findTextViewById(R.id.babayNameBoyTv,
					convertView);
			TextView babayNameGirlTv = findTextViewById(R.id.babayNameGirlTv,
					convertView);
			ArrayList<Baby> babaies = oppositeUser.getBabaies();
			// At most one baby-name view is visible: gender 0 uses the girl view and any other
			// value the boy view. With no babies both are hidden, which also clears a name left
			// over from a recycled row.
			if (babaies != null && babaies.size() > 0) {
				Baby baby = babaies.get(0);
				if (baby.getGender() == 0) {
					logInfo("nv");
					viewShow(babayNameGirlTv);
					viewGone(babayNameBoyTv);
					setText(babayNameGirlTv, baby.getName());
				} else {
					logInfo("nan");
					viewGone(babayNameGirlTv);
					viewShow(babayNameBoyTv);
					setText(babayNameBoyTv, baby.getName());
				}
			} else {
				viewGone(babayNameGirlTv);
				viewGone(babayNameBoyTv);
			}
			MessageContent messageContent = message.getMessages().get(0);
			ImageView imageIv = findImageViewById(R.id.avatarIv, convertView);
			setImageViewSrc(imageIv, oppositeUser.getFaceUrl(),
					R.drawable.i_default_avatar);

			ImageView gradeIv = findImageViewById(R.id.gradeIv, convertView);
			setImageView(gradeIv, oppositeUser.getGradeUrl(), true, false, 28);
		}
		return convertView;
	}

	/**
	 * Replaces the list reference; getCount then returns 0 for a null or blank list.
	 */
	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	public void addMessages(ArrayList<Message> messages) {
		this.messages.addAll(messages);
		notifyDataSetChanged();
	}
}
