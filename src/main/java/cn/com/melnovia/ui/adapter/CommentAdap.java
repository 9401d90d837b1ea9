/*
 * Backs a list of comments with one trailing load-more row, reusing the same card layout as the
 * mention list. Each comment fills in nickname, avatar, grade icon, text and time. The read/reply
 * counter and thumbnail blocks are always hidden, and a valid original post appears as quoted text
 * without its image. setComments replaces the list and addComments appends to it, each followed by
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
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Comment;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class CommentAdap extends BaseAdap {

    /**
     * "更多..."监听器
     */
    private MoreView moreView;

    /**
     * 显示的评论信息
     */
    private ArrayList<Comment> comments;

    /**
     * 布局文件item边长
     */
    private int adjustWidth;

    /**
     * Stores the caller's list itself; cards are screen width minus 20, e.g. 700 on a 720-wide
     * screen.
     */
    public CommentAdap(ArrayList<Comment> comments, MoreView moreView) {
        this.moreView = moreView;
        this.comments = comments;
        this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;

    }

    @Override
    public int getCount() {
        // Adds one load-more row when the check accepts the list, e.g. 3 comments give 4 rows;
        // otherwise 0 rows.
        return collectionIsNotBlank(comments) ? comments.size() + 1 : 0;

    }

    @Override
    public Object getItem(int position) {
        // Returns null for the load-more index.
        return collectionIsNotBlank(comments) && position != comments.size() ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the original post's id, not the comment's id, or -1 when the comment has no
        // original post.
        return collectionIsNotBlank(comments) && position != comments.size() && comments.get(position).getOriginalBlog() != null ? comments.get(position).getOriginalBlog().getId() : -1;
    }

    @Override
    public View getView(int position, View convertent, ViewGroup parent) {
        View rtn;
        // The index equal to the list size is the extra load-more row.
        if (position == comments.size()) {
            rtn = moreView.moreView(adjustWidth, null);
        } else {
            // Reuses only a view that has the nickname field; a recycled load-more row has none
            // and is replaced by a fresh card.
            if (convertent == null || convertent.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname) == null) {
                convertent = inflate(R.layout.i_shequ_detail_list_item_second);
            }
            Comment comment = comments.get(position);
            // title 标题
            TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, convertent);
            setFaceText(nicknameTv, comment.getUser().getNickname());
            // text 文本部分
            TextView contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, convertent);
            setFaceText(contentTv, comment.getContent());
            // caption 副标题（创建的短时间表达）
            TextView timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, convertent);
            setText(timeTv, comment.getCreateTime());
            // Hidden on every bind because the shared layout carries these counters and this
            // adapter never fills them.
            findLinearLayoutById(R.id.shequ_detail_ll_readcount_replycount, convertent).setVisibility(View.GONE);
            // icon 头像
            ImageView imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, convertent);
            setImageView(imageIv, comment.getUser().getFaceUrl(), R.drawable.i_default_avatar);

            // gender 性别标志,V
            ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, convertent);
            setImageView(gradeIv, comment.getUser().getGradeUrl(), R.drawable.demo_gendar);

            // smallImg 小图标的URL
            findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertent).setVisibility(View.GONE);

            // 原帖
            AreaContent originalBlog = comment.getOriginalBlog();
            // The quote appears only for a non-null original with a positive id. Unlike the
            // mention list, blank text gets no placeholder, and the quote's image block stays
            // hidden.
            if (originalBlog == null || originalBlog.getId() <= 0) {
                viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, convertent);
            } else {
                viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, convertent);
                TextView reContentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, convertent);
                setFaceText(reContentTv, originalBlog.getContent());

                findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertent).setVisibility(View.GONE);
            }
            LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_total, convertent);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only index 0 gets the first-item background and a 10-pixel top margin; new params on
            // each bind reset recycled cards.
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

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void addComments(ArrayList<Comment> comments) {
        // Appends to the list currently held, which must be non-null and mutable.
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }
}
