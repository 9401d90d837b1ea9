/*
 * A label's posts are listed in two ways. The first is from a label the user has posted under, as
 * the user_labels endpoint returns it. The second is from a label link tapped inside a web page,
 * which the page's WebViewClient turns into a LabelContentAct start. In the first test, the other
 * user's post under the same label and the user's unlabelled post are not listed.
 */
package com.sellatro.baby.act.shequ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.com.melnovia.model.Label;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.ui.shequ.LabelContentAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActLabelBlogTest extends AppTestSupport {

	@Test
	public void myLabelListsMyPostsWithIt() throws Exception {
		User u = signInAs(register(unique("label")));
		// Unique per run, so posts left by earlier runs under the label cannot add rows.
		String tag = unique("睡眠") + "+夜醒";
		addBlog(u, "#" + tag + "#宝宝夜醒", 2);
		addBlog(register(unique("other")), "#" + tag + "#别人的帖子", 2);
		addBlog(u, "没有标签", 2);
		// the user's labels, as the messages tab lists them
		Label label = BeanUtils.nowBean(Label.class, json("microblog/user_labels.do", u).getJSONArray("returndata").getJSONObject(0));
		ActLabelBlog a = open(ActLabelBlog.class, new Intent().putExtra("lable", label));
		ListView lv = a.findViewById(R.id.hlv);
		// the user's post under the label and the "more" row
		waitFor(() -> lv.getAdapter().getCount() == 1 + 2);
		assertEquals("#" + tag + "#宝宝夜醒", text(lv.getAdapter().getView(1, null, lv), R.id.i_shequ_detail_list_item_second_tv_content));
	}

	@Test
	public void labelLinkInAPageListsItsPosts() throws Exception {
		// The plus sign matters here: URLEncoder turns it into %2B, and the label must still match
		// its post after being decoded.
		String tag = unique("早教") + "+游戏";
		addBlog(register(unique("link")), "#" + tag + "#绘本推荐", 2);
		FocusAct f = open(FocusAct.class, new Intent().putExtra("url", "http://access.portal.example/wbcportal/more/page.do?name=topic"));
		WebView wv = f.findViewById(R.id.i_focus_webview);
		// the web view hands a tapped link over percent-encoded
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				"http://access.site.example/wbcportal/microblog/label_contentlist.do?label=" + URLEncoder.encode(tag, "UTF-8"));
		// The tapped link must have started LabelContentAct, which nextStarted returns.
		LabelContentAct l = open(LabelContentAct.class, nextStarted());
		ListView lv = l.findViewById(R.id.hlv);
		waitFor(() -> lv.getAdapter().getCount() == 1 + 2);
		assertEquals("#" + tag + "#绘本推荐", text(lv.getAdapter().getView(1, null, lv), R.id.i_shequ_detail_list_item_second_tv_content));
	}
}
