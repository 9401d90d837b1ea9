/*
 * Feeds the list on one microblog post's detail screen: row 0 draws the post itself, the rows
 * after it draw its replies, and a final row comes from the MoreView for loading further pages.
 * The constructor casts the context to OnClick, HttpCallBack and ShequDetailMicroblogAct, so the
 * hosting activity must be all three. The count stays zero until addAreaContent supplies the post.
 * addReplies replaces the reply list, setRepliestMore appends a page and delItem drops one reply,
 * and each of them triggers a redraw. Tags tapped in the post text either look up a user by
 * nickname, pass a URL to the activity, or open the label screen.
 */
package cn.com.melnovia.ui.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.com.melnovia.model.MicroblogReply;
import cn.com.melnovia.ui.shequ.LabelContentAct;
import cn.com.melnovia.ui.shequ.ShequDetailMicroblogAct;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.ImageViewAct;
import com.sellatro.baby.R;

import java.util.ArrayList;

/**
 *微薄详情页
 */
public abstract class ShequDetailMicroblogAdap extends BaseAdap{
	/**
	 * Receives the clickable ids of the user block and of each reply's comment button, so the
	 * activity handles those taps.
	 */
	private OnClick onClick;
	private AreaContent areaContent;
	/**
	 * Starts empty so that getCount can add the two fixed rows even before a page of replies
	 * arrives.
	 */
	private ArrayList<MicroblogReply> microblogReplies;
	private HttpCallBack callBack;
	/**
	 * Row width shared by the post row, the reply rows and the more row.
	 */
	private int adjustWidth;
	private MoreView more;
	private ShequDetailMicroblogAct act;
	
	public ShequDetailMicroblogAdap(Context context,MoreView more){
		this.onClick = (OnClick)context;
		this.callBack = (HttpCallBack)context;
		this.act = (ShequDetailMicroblogAct)context;
		// The width is the screen width less 20, so a width of 720 gives rows 700 wide.
		this.adjustWidth = ManageApp.getSreenWidth(getContext())-20;
		this.more = more;
		microblogReplies = new ArrayList<MicroblogReply>();
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// With 3 replies the count is 5: position 0 is the post, 1 to 3 are replies and 4 is the
		// more row. Until the post is set the count is 0, which hides even the more row.
		return areaContent!=null?microblogReplies.size()+2:0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// The post row and the more row map to null. A reply at list position p is list index p-1.
		return position==0||position==microblogReplies.size()+1?null:microblogReplies.get(position-1);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The two fixed rows report id -1. Reply rows use the reply's own id.
		return position==0||position==microblogReplies.size()+1?-1:microblogReplies.get(position-1).getId();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View oldView, ViewGroup group) {
		View itemView = null;
		// The post row is inflated fresh on every call, and oldView is not reused for it.
		if(position==0){
			itemView = inflate(R.layout.i_shequ_detail_microblog_list_item_first);
			LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_first_ll_total,itemView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A top margin of 10 separates the post from the top edge of the list.
			lp.setMargins(0, 10, 0, 0);
			totalLl.setLayoutParams(lp);
			onClick.setClick(R.id.i_shequ_detail_microblog_list_item_first_ll_userinfo, itemView);
			TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_first_nickname, itemView);
			
			setFaceText(nicknameTv, areaContent.getUser().getNickname());
			
			TextView contentTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_frist_tv_content, itemView);
			// A long press opens a dialog. Its first item copies the post's raw content text to
			// the clipboard. The second item and the negative button only close the dialog.
			contentTv.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					String[] arrayStr = {"复制帖子内容","取消"};   
					
					Dialog alertDialog = new AlertDialog.Builder(act).
							setItems(arrayStr,new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch(which){
									case 0:
										// Uses the older android.text.ClipboardManager and stores
										// the plain content string, not the rendered face images.
										android.text.ClipboardManager cmb = (android.text.ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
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
			// setText in BaseAdap renders the content with tags and reports each tapped tag's text
			// and type to this listener.
			setText(contentTv, areaContent.getContent(),new TextTagListener() {
				
				@Override
				public void back(CharSequence cs, TagType type) {
					
					// An at-tag is first turned back into plain text by getStringFace so the
					// nickname matches. The lookup result goes to the activity through
					// getCallBack.
					if(type==TagType.at){
						UserAPI userAPI = new UserAPI(getContext());
						userAPI.getUserInfoByNickname(getStringFace(cs), getCallBack());
						
					}
					else if(type==TagType.url){
						String url= cs.toString();
						act.dealUrl(url);
						
					}
					else{
						// Any type other than at or url opens LabelContentAct. The tag text is
						// passed under the key "lable", so the receiving screen must read that
						// exact key.
						Intent intent = new Intent(getContext(),LabelContentAct.class);
						intent.putExtra("lable", getStringFace(cs));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
					
				}
			});
			TextView timeTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_frist_tv_createtime, itemView);
			setText(timeTv, StringUtils.getFormatDate(areaContent.getCreateTime()));
			
			ImageView imageIv = findImageViewById(R.id.i_shequ_detail_microblog_avatar, itemView);
			setImageView(imageIv, areaContent.getUser().getFaceUrl(), R.drawable.i_default_avatar);
			
			ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_microblog_avatar_iv_grade, itemView);
			setImageView(gradeIv, areaContent.getUser().getGradeUrl(), R.drawable.demo_gendar);
			
			ImageView smallImg = findImageViewById(R.id.i_shequ_detail_microblog_list_item_frist_iv_smallimg, itemView);
			
			String smallImgurl = areaContent.getSmallImgurl();
			// The thumbnail box is shown only for a non-blank small image URL. Tapping it opens
			// the full image from getImgurl, not the small one.
			if(StringUtils.isNotBlank(smallImgurl)){
				smallImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),ImageViewAct.class);
						intent.putExtra("url", areaContent.getImgurl());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
						
					}
				});
				findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_frist_ll_smallimg, itemView).setVisibility(LinearLayout.VISIBLE);
				
				setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
			}
			else{
				findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_frist_ll_smallimg, itemView).setVisibility(LinearLayout.GONE);
			}
			AreaContent originalBlog =  areaContent.getOriginalBlog();
			LinearLayout oriLl = findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_first_ll_ori, itemView);
			// A quoted original post is drawn only when it exists and has a positive id. Blank
			// content in it is replaced by a fixed notice string.
			if(originalBlog!=null&&originalBlog.getId()>0){
				viewShow(oriLl);
				TextView oriTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_first_tv_ori, itemView);
				String content = originalBlog.getContent();
				if(!StringUtils.isNotBlank(content)){
					content = "原帖已删除";
				}
				// Handles tags the same way as the main content. Here the URL is passed to the
				// activity through a cast of getContext().
				setText(oriTv, content,new TextTagListener() {
					
					@Override
					public void back(CharSequence cs, TagType type) {
						
						if(type==TagType.at){
							UserAPI userAPI = new UserAPI(getContext());
							userAPI.getUserInfoByNickname(getStringFace(cs), getCallBack());
							
						}
						else if(type==TagType.url){
							String url= cs.toString();
							((ShequDetailMicroblogAct)getContext()).dealUrl(url);
							
						}
						else{
							Intent intent = new Intent(getContext(),LabelContentAct.class);
							intent.putExtra("lable", getStringFace(cs));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
						
					}
				});
				//图片
				ImageView orismallImg = findImageViewById(R.id.i_shequ_detail_microblog_list_item_first_iv_ori_pic, itemView);
				// The quoted post's own thumbnail follows the same show, hide and tap-to-enlarge
				// rule as the main thumbnail.
				if(StringUtils.isNotBlank(originalBlog.getSmallImgurl())){
					orismallImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(),ImageViewAct.class);
							intent.putExtra("url", originalBlog.getImgurl());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
							
						}
					});
					findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_first_ll_ori_pic, itemView).setVisibility(LinearLayout.VISIBLE);
					setImageView(orismallImg, originalBlog.getSmallImgurl(), R.drawable.i_default_image);
				}
				else{
					findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_first_ll_ori_pic, itemView).setVisibility(LinearLayout.GONE);
				}
				
			}
			else{
				viewGone(oriLl);
			}
			
			ImageView vipIv = findImageViewById(R.id.i_shequ_detail_microblog_iv_vip, itemView);
			String vipTypeUrl = areaContent.getUser().getVipTypeUrl();
			// The VIP badge is hidden when the user has no VIP type URL.
			if(StringUtils.isNotBlank(vipTypeUrl)){
				viewShow(vipIv);
				setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
			}else{
				viewGone(vipIv);
				
			}
			
		}
		else if(position==microblogReplies.size()+1){
			// The last row is built by MoreView from the row width and the current reply list.
			itemView = more.moreView(adjustWidth, microblogReplies);
		}else{
			final MicroblogReply microblogReplyList = microblogReplies.get(position-1);
			
			// oldView is reused only when it contains the reply nickname view, that is, only when
			// it was a reply row. Otherwise a reply layout is inflated.
			if(oldView==null||oldView.findViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_nickname)==null){
				itemView =  inflate(R.layout.i_shequ_detail_microblog_list_item_reply);
			}
			else{
				itemView = oldView;
			}
			TextView replyNicknameTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_nickname, itemView);
			// Every field and visibility is set again on each bind, because a reused view still
			// holds the previous reply's values.
			setFaceText(replyNicknameTv, microblogReplyList.getUser().getNickname());
			
			TextView replyTime = findTextViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_time, itemView);
			setText(replyTime, StringUtils.getFormatDate(microblogReplyList.getCreateTime()));
			TextView replyContent = findTextViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_content, itemView);
			setFaceText(replyContent, microblogReplyList.getContent());
			TextView pageSizeTv = findTextViewById(R.id.i_shequ_detail_microblog_list_item_reply_tv_pagesize, itemView);
			// The floor number is shown with a floor suffix appended.
			setText(pageSizeTv, microblogReplyList.getFloor()+"楼");
			
			LinearLayout riginalReplyll =  findLinearLayoutById(R.id.riginalReply_ll, itemView);
			TextView riginalReplyTv = findTextViewById(R.id.riginalReply_tv, itemView);
			// The quoted-reply box appears only when this reply answers another reply.
			if(microblogReplyList.getOriginalReply()==null){
				riginalReplyll.setVisibility(View.GONE);
			}else{
				riginalReplyll.setVisibility(View.VISIBLE);
				setFaceText(riginalReplyTv, microblogReplyList.getOriginalReply().getContent());
			}
			ImageView replySmallImg = findImageViewById(R.id.i_shequ_detail_microblog_list_item_reply_iv_image, itemView);
			
			if(StringUtils.isNotBlank(microblogReplyList.getSmallImgurl())){
				// The listener captures this call's reply, so a reused row opens the image of the
				// reply it now shows.
				replySmallImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),ImageViewAct.class);
						intent.putExtra("url", microblogReplyList.getImgurl());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
						
					}
				});
				findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_reply_iv_image_ll, itemView).setVisibility(LinearLayout.VISIBLE);
				setImageView(replySmallImg, microblogReplyList.getSmallImgurl(), R.drawable.i_default_image);
			}
			else{
				findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_reply_iv_image_ll, itemView).setVisibility(LinearLayout.GONE);
			}
			// Registers this row's comment button with the activity's click handler.
			onClick.setClick(R.id.i_shequ_detail_microblog_list_item_reply_iv_comment, itemView);
			LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_microblog_list_item_reply_ll_total,itemView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			totalLl.setLayoutParams(lp);
		}
		
		return itemView;
	}
	/**
	 * Rebuilds plain text from rendered text by replacing each face ImageSpan with the text code
	 * FaceUtils maps it to.
	 */
	private String getStringFace(CharSequence cs){
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class); 
		for(int i=0;i<spans.length;i++){
			ImageSpan span = spans[i];
			String c = span.getSource();
			// Span bounds are read from the builder on each pass, so spans after an earlier
			// replacement are found at their shifted positions.
			int a = ssb.getSpanStart(span);
			int b = ssb.getSpanEnd(span);
			// The span's source must be a decimal integer string. Otherwise Integer.valueOf throws
			// NumberFormatException.
			String face=FaceUtils.getStringFace(Integer.valueOf(c));
			ssb.replace(a,b,face);
		}
		// Removes any remaining spans so only the plain string is returned.
		ssb.clearSpans();
		return ssb.toString();
		
	}
	public void addAreaContent(AreaContent areaContent) {
		this.areaContent = areaContent;
		notifyDataSetChanged();
	}
	public void addReplies(ArrayList<MicroblogReply> replies) {
		// Stores the caller's list itself, so later appends and removals change that same list.
		this.microblogReplies = replies;
		notifyDataSetChanged();
		
	}
	/**
	 * 分页
	 * @param contentLists
	 */
	public void setRepliestMore(ArrayList<MicroblogReply> contentLists) {
		// A null or empty page leaves the list unchanged but still refreshes the view.
		if(CollectionUtils.isNotBlank(contentLists)){
			this.microblogReplies.addAll(contentLists);
		}
		notifyDataSetChanged();
	}
	/**
	 * 删除评论
	 * @param delItem
	 */
	public void delItem(MicroblogReply delItem){
		// Removes the first reply equal to delItem. If no reply matches, nothing changes.
		this.microblogReplies.remove(delItem);
		notifyDataSetChanged();
	}
	public HttpCallBack getCallBack() {
		return callBack;
	}
	
	
	
}
