/*
 * Backs the list on a single post's detail screen. Row 0 is a header built from the post, the
 * middle rows are replies, and the last row is a footer produced by the MoreView passed in. The
 * context must be an ActStatusDetail that also implements OnClick and HttpCallBack, because the
 * constructor casts it to all three. Data arrives through addAreaContent, addReplies,
 * setRepliestMore and delItem, and each of them calls notifyDataSetChanged. The header view is
 * built once and cached, so setting a new post later does not rebuild it.
 */
package com.sellatro.baby.adap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TagType;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.listener.OnClick;
import cn.com.melnovia.listener.TextTagListener;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.MicroblogReply;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.shequ.LabelContentAct;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.view.CircularImageView;

import java.util.ArrayList;

/**
 * 微博详情的adap
 */
public abstract class AdapStatusDetail extends BaseAdap {

	/**
	 * Starts empty. addReplies replaces it with the caller's own list object, so setRepliestMore
	 * and delItem then change that same list.
	 */
	private ArrayList<MicroblogReply> microblogReplies; // 回复
	private HttpCallBack callBack;
	private OnClick onClick;
	private MoreView more;
	/**
	 * Screen width minus 20; it is handed only to the footer's moreView call.
	 */
	private int adjustWidth;	// 调整长度
	private ActStatusDetail act;
	private View statusView;
	private AreaContent areaContent;

	/**
	 * Any context that is not all three types makes one of these casts throw ClassCastException
	 * when the adapter is created.
	 */
	public AdapStatusDetail(Context context, MoreView more) {
		this.onClick = (OnClick) context;
		this.callBack = (HttpCallBack) context;
		this.act = (ActStatusDetail) context;
		adjustWidth = ManageApp.getSreenWidth(this.getContext());
		adjustWidth -= 20;
		this.more = more;
		microblogReplies = new ArrayList<MicroblogReply>();
	}

	@Override
	public int getCount() {
		// Stays 0 until a post has been set, so nothing is drawn before that. With a post and 3
		// replies the count is 1 header + 3 + 1 footer = 5, at positions 0 to 4.
		int count = 0;
		if(areaContent != null){
			// 头部
			count++;
			// 评论内容
			count += microblogReplies.size();
			// 更多
			count++;
		}
		return count;

	}

	@Override
	public Object getItem(int position) {
		// Header and footer have no data item. With 3 replies, position 4 is the footer and
		// returns null, while position 2 maps to replies.get(1).
		if (0 == position || microblogReplies.size() + 1 == position) {
			return null;
		}
		return microblogReplies.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Uses the same position mapping as getItem, with -1 standing in for the header and footer
		// rows.
		if (0 == position || microblogReplies.size() + 1 == position) {
			return -1;
		}
		return microblogReplies.get(position - 1).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = null;
		// 头部
		if (0 == position) {
			// The cached header is returned as is, ignoring convertView, so its fields reflect the
			// post as it was on the first build.
			if (statusView != null) {
				return statusView;
			}
			view = inflate(R.layout.a_act_status_detail_status);
			TextView commentCountTv = findTextViewById(R.id.replyTotalCountTv, view);
			
			//评论
			setText(commentCountTv, "评论:" + areaContent.getReplyCount());
			TextView readCountTv = findTextViewById(R.id.readCountTv, view);
			TextView commontCountTv = findTextViewById(R.id.commontCountTv, view);
			logInfo("areaContent:" + areaContent.toString());
			//阅读
			setText(readCountTv, "阅读:" + areaContent.getReadCount());
			
			//赞
			setText(commontCountTv, "赞:" + areaContent.getApprovalCount());
			TextView babayNameTv = findTextViewById(R.id.babayNameTv, view);
			TextView birthdayTv = findTextViewById(R.id.birthdayTv, view);
			User user = areaContent.getUser();
			// Only the first baby is shown. Gender 0 picks the girl name colour and any other
			// value picks the boy colour.
			ArrayList<Baby> babaies = user.getBabaies();
			if (collectionIsNotBlank(babaies)) {
				Baby baby = babaies.get(0);
				//宝宝性别
				if (baby.getGender() == 0) {
					babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
				} else {
					babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
				}
				setText(birthdayTv, UserUtils.birthdayDeal(baby.getBirthday()) + " " + user.getProvince() + " " + user.getCity());
				setFaceText(babayNameTv, baby.getName());
			} else {
				// 没有宝宝
				setText(babayNameTv, "");
				// Without a baby the line shows only the city, not the province.
				setText(birthdayTv, user.getCity());
			}

			// 个人信息
			onClick.setClick(R.id.i_shequ_detail_microblog_list_item_first_ll_userinfo, view);
			TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_first_nickname, view);
			setFaceText(nicknameTv,areaContent.getUser().getNickname());

			// 微博内容
			TextView contentTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_frist_tv_content, view);
			contentTv.setOnLongClickListener(new View.OnLongClickListener() {

				// The dialog lists two items, and only index 0 copies the post text to the
				// clipboard. The "取消" item and the negative button just close the dialog.
				// Returning false leaves the long click unconsumed.
				public boolean onLongClick(View v) {
					String[] arrayStr = new String[] { "复制帖子内容", "取消" };
					Dialog alertDialog = new AlertDialog.Builder(act).setItems(arrayStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								ClipboardManager cmb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(areaContent.getContent());
								Toast.makeText(getContext(), "复制成功", 1000).show();
								break;
							}
						}
					}).setNegativeButton("取消", null).create();
					alertDialog.show();
					return false;
				}
			});

			// 内容设置
			setText(contentTv, areaContent.getContent(), new TextTagListener() {

				// Routes a tapped tag in the post text. An at-mention looks up the user by
				// nickname, with the result delivered to the activity's HttpCallBack. A url goes
				// to the activity's dealUrl. Any other tag type opens LabelContentAct with the
				// label under the "lable" extra. Emoji image spans are turned back into text
				// first, so the nickname or label matches what the user typed.
				public void back(CharSequence cs, TagType type) {
					if (type == TagType.at) {
						new UserAPI(getContext()).getUserInfoByNickname(getStringFace(cs), getCallBack());
					} else if (type == TagType.url) {
						String url = cs.toString();
						act.dealUrl(url);
					} else {
						Intent intent = new Intent(getContext(), LabelContentAct.class);
						intent.putExtra("lable", getStringFace(cs));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				}				
				
			});

			// 微博创建时间
			TextView timeTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_frist_tv_createtime, view);
			setText(timeTv, StringUtils.getFormatDate(areaContent.getCreateTime()));

			// 用户头像
			CircularImageView imageIv = (CircularImageView) view.findViewById(R.id.i_shequ_detail_microblog_avatar);
			setImageViewSrc(imageIv, areaContent.getUser().getFaceUrl(), R.drawable.i_default_avatar);
			ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_microblog_avatar_iv_grade, view);
			setImageView(gradeIv, areaContent.getUser().getGradeUrl(), true);
			
			// 微博图片
			ImageView smallImg = findImageViewById(R.id.i_shequ_detail_microblog_list_item_frist_iv_smallimg, view);
			String smallImgurl = areaContent.getImgurl();
			// Both the thumbnail shown here and the full picture opened on tap come from
			// getImgurl. When the URL is blank, the whole image container is hidden.
			if (StringUtils.isNotBlank(smallImgurl)) {
				smallImg.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						Intent intent = new Intent(getContext(), ActPic.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("url", areaContent.getImgurl());
						getContext().startActivity(intent);
					}
				});
				findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_frist_ll_smallimg, view).setVisibility(View.VISIBLE);
				setImageView(smallImg, smallImgurl, true, true, 560);
			} else {
				findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_frist_ll_smallimg, view).setVisibility(View.GONE);
			}

			// 原帖
			final AreaContent originalBlog = areaContent.getOriginalBlog();
			// The quoted-post block appears only when an original post exists with an id above 0.
			// The post is stored as the block's tag so the activity's click handler can read it.
			// Blank original content is shown as "原帖已删除".
			LinearLayout oriLl = findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_first_ll_ori, view);

			// 原帖内容
			if (originalBlog != null && originalBlog.getId() > 0) {
				viewShow(oriLl);
				oriLl.setTag(originalBlog);
				onClick.setClick(oriLl);
				TextView oriTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_first_tv_ori, view);
				String oriContent = originalBlog.getContent();
				if (!StringUtils.isNotBlank(oriContent)) {
					oriContent = "原帖已删除";
				}
				setText(oriTv, oriContent, new TextTagListener() {

					public void back(CharSequence cs, TagType type) {
						if (type == TagType.at) {
							new UserAPI(getContext()).getUserInfoByNickname(getStringFace(cs), getCallBack());
						} else if (type == TagType.url) {
							String url = cs.toString();
							((ActStatusDetail) getContext()).dealUrl(url);
						} else {
							Intent intent = new Intent(getContext(), LabelContentAct.class);
							intent.putExtra("lable", getStringFace(cs));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
					}
				});
				// 原帖图片
				ImageView orismallImg = findImageViewById(R.id.i_shequ_detail_microblog_list_item_first_iv_ori_pic, view);
				// The thumbnail uses the small URL, but a tap opens ActPic with the full
				// getImgurl.
				String orismallImgurl = originalBlog.getSmallImgurl();
				if (StringUtils.isNotBlank(orismallImgurl)) {
					orismallImg.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							Intent intent = new Intent(getContext(), ActPic.class);
							intent.putExtra("url", originalBlog.getImgurl());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
					});
					findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_first_ll_ori_pic, view).setVisibility(View.VISIBLE);
					setImageView(orismallImg, originalBlog.getSmallImgurl(), R.drawable.i_default_image);
				} else {
					findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_first_ll_ori_pic, view).setVisibility(View.GONE);
				}
			} else {
				viewGone(oriLl);
			}

			// vip
			ImageView vipIv = findImageViewById(R.id.i_shequ_detail_microblog_iv_vip, view);
			String vipTypeUrl = areaContent.getUser().getVipTypeUrl();
			// The VIP badge is shown only when the user has a non-blank VIP type URL.
			if (StringUtils.isNotBlank(vipTypeUrl)) {
				viewShow(vipIv);
				setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
			} else {
				viewGone(vipIv);
			}
			// contentRl is visible only when there is at least one reply. Because the header is
			// cached, this is evaluated only once.
			viewVisible(view, R.id.contentRl, microblogReplies != null && microblogReplies.size() > 0);
			statusView = view;

		} else if (microblogReplies.size() + 1 == position) {
			// The footer is rebuilt by MoreView on every call and receives the live reply list.
			return this.more.moreView(adjustWidth, microblogReplies);
		} else {
			// Reply rows are offset by one for the header, so position 1 is replies.get(0).
			final MicroblogReply microblogReplyList = microblogReplies.get(position - 1);
			// 复用
			if (convertView == null || convertView.findViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_nickname) == null) {
				view = inflate(R.layout.a_act_status_detail_replay);
			} else {
				view = convertView;
			}

			User user = microblogReplyList.getUser();

			TextView floorTv = findTextViewById(R.id.floorTv, view);
			// Shows the reply's floor number followed by "楼".
			setText(floorTv, microblogReplyList.getFloor() + "楼");

			// 昵称
			TextView replyNicknameTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_nickname, view);
			setFaceText(replyNicknameTv,user.getNickname());

			// 用户头像
			CircularImageView avatarIv = (CircularImageView) view.findViewById(R.id.avatarIv);
			setImageViewSrc(avatarIv, user.getFaceUrl(), R.drawable.default_avatar);

			// 创建时间
			TextView replyTime = findTextViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_time, view);
			setText(replyTime, StringUtils.getFormatDate(microblogReplyList.getCreateTime()));

			// 内容
			TextView replyContent = findTextViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_content, view);
			setFaceText(replyContent, microblogReplyList.getContent());

			// 原帖回复
			LinearLayout riginalReplyll = findLinearLayoutById(R.id.riginalReply_ll, view);
			TextView riginalReplyTv = findTextViewById(R.id.riginalReply_tv, view);
			// The quoted-reply box appears only when this reply answers another reply. Its picture
			// area is shown only when that reply has a small image URL.
			if (microblogReplyList.getOriginalReply() == null) {
				riginalReplyll.setVisibility(View.GONE);
			} else {
				riginalReplyll.setVisibility(View.VISIBLE);
				setFaceText(riginalReplyTv, microblogReplyList.getOriginalReply().getContent());

				LinearLayout oriPicLl = findLinearLayoutById(R.id.oriPicLl, view);
				String smallImgurl = microblogReplyList.getOriginalReply().getSmallImgurl();
				if (StringUtils.isNotBlank(smallImgurl)) {
					viewShow(oriPicLl);
					ImageView oriPicIv = findImageViewById(R.id.oriPicIv, view);
					setImageViewBg(oriPicIv, smallImgurl, R.drawable.default_avatar);
				} else {
					viewGone(oriPicLl);
				}
			}

			// 微博图片
			ImageView replySmallImg = findImageViewById(R.id.i_shequ_detail_microblog_list_item_reply_iv_image, view);
			String smallImgurl = microblogReplyList.getSmallImgurl();
			// Visibility is set in both branches because the row may be a recycled view still
			// showing the previous reply's image.
			if (StringUtils.isNotBlank(smallImgurl)) {
				replySmallImg.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						Intent intent = new Intent(getContext(), ActPic.class);
						intent.putExtra("url", microblogReplyList.getImgurl());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				});
				findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_reply_iv_image_ll, view).setVisibility(View.VISIBLE);
				setImageView(replySmallImg, microblogReplyList.getSmallImgurl(), R.drawable.i_default_image);
			} else {
				findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_reply_iv_image_ll, view).setVisibility(View.GONE);
			}
			// Taps on the reply area go to the activity's OnClick handler.
			onClick.setClick(R.id.replayLl, view);
			// The bottom arc shows only on the last reply, at position getCount() - 2. With 3
			// replies the count is 5, so only position 3 gets it.
			viewVisible(view, R.id.bottomArcRl, position == getCount()-2);				
		}

		return view;
	}

	// 处理结果中的表情表情
	private String getStringFace(CharSequence cs) {
		// Each ImageSpan's source must be an integer face code, or Integer.valueOf throws
		// NumberFormatException. FaceUtils maps the code to its text form, which replaces the
		// span's range. Span bounds are read from the builder on each pass, so offsets that shift
		// after an earlier replacement are still correct. clearSpans then leaves plain text.
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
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

	// 添加微博详情内容
	public void addAreaContent(AreaContent areaContent) {
		// Setting a post switches getCount from 0 to at least 2, which adds the header and footer
		// rows.
		this.areaContent = areaContent;
		notifyDataSetChanged();
	}

	// 添加回复
	public void addReplies(ArrayList<MicroblogReply> replies) {
		// The list is stored as is, not copied, so later edits by the caller show up on the next
		// refresh.
		this.microblogReplies = replies;
		notifyDataSetChanged();
	}

	// 更多评论
	public void setRepliestMore(ArrayList<MicroblogReply> contentLists) {
		// A blank or null page adds nothing, but the list is still refreshed.
		if (CollectionUtils.isNotBlank(contentLists)) {
			microblogReplies.addAll(contentLists);
		}
		notifyDataSetChanged();
	}

	/**
	 * Used by the tag listeners to route nickname lookups back to the activity.
	 */
	public HttpCallBack getCallBack() {
		return callBack;
	}

	public void delItem(MicroblogReply delItem) {
		// Removes the first reply equal to delItem. If none matches, nothing is removed, but the
		// list is still refreshed.
		microblogReplies.remove(delItem);
		notifyDataSetChanged();
	}

}
