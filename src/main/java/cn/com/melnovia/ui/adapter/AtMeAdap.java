/*
 * Backs a list of community posts that mention the user, plus one trailing row for loading more.
 * getCount reports the list size plus one. getView hands that last index to the MoreView callback
 * and binds every other index to a post card: author nickname, avatar and grade icon, text, time,
 * read and reply counts, an optional thumbnail that opens the full image, and an optional quoted
 * original post. setAtmes replaces the list, addAtmes appends to it and delete removes by a
 * one-based position, each then calling notifyDataSetChanged.
 */
package cn.com.melnovia.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.ImageViewAct;
import com.sellatro.baby.R;

import java.util.ArrayList;

/**
 *
 * @Description:@我的微社区Adap
 *
 */
public abstract class AtMeAdap extends BaseAdap {

    /**
     * 显示的博客信息
     */
    private ArrayList<AreaContent> atmes;

    /**
     * "更多..."监听器
     */
    private MoreView moreView;

    /**
     * 布局文件item边长
     */
    private int adjustWidth;

    /**
     * Keeps the given list itself, not a copy, so later addAtmes calls also grow the caller's
     * list.
     */
    public AtMeAdap(ArrayList<AreaContent> atmes, MoreView moreView) {
        this.atmes = atmes;
        this.moreView = moreView;
        // Width for each card and for the load-more row: screen width minus 20, e.g. 700 on a
        // 720-wide screen.
        this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
    }

    @Override
    public int getCount() {
        // When collectionIsNotBlank rejects the list, no rows are shown, not even load-more;
        // otherwise 5 posts give 6 rows, with index 5 as load-more.
        return collectionIsNotBlank(atmes) ? atmes.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the trailing load-more index, so callers must expect null items.
        return CollectionUtils.isNotBlank(atmes) && position < atmes.size() ? atmes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the post's own id; the load-more row, or a list the check rejects, gives -1.
        return collectionIsNotBlank(atmes) && position != atmes.size() ? atmes.get(position).getId() : -1;
    }

    @Override
    public View getView(int position, View convertent, ViewGroup parent) {
        View rtn;
        // 如果到了最后一个位置，则加载更多微社区
        if (position == atmes.size()) {
            rtn = moreView.moreView(adjustWidth, null);

        } else {
            // A recycled view may be a load-more row, which has no nickname view, so only views
            // that have one are reused and anything else is replaced by a fresh card.
            if (convertent == null || convertent.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname) == null) {
                convertent = inflate(R.layout.i_shequ_detail_list_item_second);
            }
            final AreaContent areaContentlist = atmes.get(position);
            // title 标题
            TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, convertent);
            setFaceText(nicknameTv, areaContentlist.getUser().getNickname());
            // text 文本部分
            TextView contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, convertent);
            setFaceText(contentTv, areaContentlist.getContent());
            // caption 副标题（创建的短时间表达）
            TextView timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, convertent);
            setText(timeTv, areaContentlist.getCreateTime());
            // 看次数
            TextView readcountTv = findTextViewById(R.id.shequ_detail_tv_readcount, convertent);
            setText(readcountTv, Integer.valueOf(areaContentlist.getReadCount()));
            // 回复次数
            TextView replycountTv = findTextViewById(R.id.shequ_detail_tv_replycount, convertent);
            setText(replycountTv, Integer.valueOf(areaContentlist.getReplyCount()));

            // icon 头像
            ImageView imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, convertent);
            setImageView(imageIv, areaContentlist.getUser().getFaceUrl(), R.drawable.i_default_avatar);

            // gender 性别标志,V
            ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, convertent);
            setImageView(gradeIv, areaContentlist.getUser().getGradeUrl(), R.drawable.demo_gendar);

            // smallImg 小图标的URL
            ImageView smallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, convertent);
            String smallImgurl = areaContentlist.getSmallImgurl();
            // Both branches set the thumbnail container's visibility, so a recycled card never
            // keeps the previous post's state.
            if (StringUtils.isNotBlank(smallImgurl)) {
                findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertent).setVisibility(View.VISIBLE);
                smallImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent areaContentIntent = new Intent(getContext(), ImageViewAct.class);
                        // The card shows the small image, but a click opens the post's full image
                        // URL in ImageViewAct under the extra key "url".
                        areaContentIntent.putExtra("url", areaContentlist.getImgurl());
                        // NEW_TASK lets startActivity work when getContext() is not an Activity
                        // context.
                        areaContentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(areaContentIntent);
                    }
                });
                setImageView(smallImg, smallImgurl, R.drawable.i_default_image);

            } else {
                findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertent).setVisibility(View.GONE);
            }
            final AreaContent originalBlog = areaContentlist.getOriginalBlog();
            // The quote block appears only for a non-null original post with a positive id;
            // otherwise it is hidden.
            if (originalBlog == null || originalBlog.getId() <= 0) {
                viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, convertent);
            } else {
                viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, convertent);
                TextView reContentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, convertent);
                String oriContent = originalBlog.getContent();
                // A blank original body is replaced by a fixed notice text.
                if (!StringUtils.isNotBlank(oriContent)) {
                    oriContent = "原帖已删除";
                }
                setFaceText(reContentTv, oriContent);

                ImageView reSmallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, convertent);
                String reSmallImageUrl = originalBlog.getSmallImgurl();
                // Same show-or-hide and click-to-enlarge rule as the post thumbnail, using the
                // original post's URLs.
                if (StringUtils.isNotBlank(reSmallImageUrl)) {
                    findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertent).setVisibility(View.VISIBLE);
                    reSmallImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent areaContentIntent = new Intent(getContext(), ImageViewAct.class);
                            areaContentIntent.putExtra("url", originalBlog.getImgurl());
                            areaContentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(areaContentIntent);
                        }
                    });
                    setImageView(reSmallImg, reSmallImageUrl, R.drawable.i_default_image);

                } else {
                    findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertent).setVisibility(View.GONE);
                }
            }

            LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_total, convertent);
            // Params are rebuilt on every bind, so a recycled card that used to be first loses its
            // top margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only index 0 gets the first-item background and a 10-pixel top margin; every other
            // row gets the plain background.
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

    /**
     * Swaps in the given list itself; a list that collectionIsNotBlank rejects shows no rows.
     */
    public void setAtmes(ArrayList<AreaContent> areacontents) {
        this.atmes = areacontents;
        notifyDataSetChanged();
    }

    public void addAtmes(ArrayList<AreaContent> areacontents) {
        // Appends to the list currently held, which must be non-null and mutable; that list is the
        // one passed to the constructor or to setAtmes.
        this.atmes.addAll(areacontents);
        notifyDataSetChanged();
    }

    /**
     * @Description: 删除指定位置的数据（position从1开始）
     */
    public void delete(int position) {
        if (atmes != null) {
            // Converts the one-based position, so delete(1) removes atmes.get(0); 0 or a value
            // above the size makes ArrayList.remove throw IndexOutOfBoundsException.
            atmes.remove(position - 1);
            notifyDataSetChanged();
        }
    }

}
