/*
 * Forwards a new area-2 post through ActWriteZhuanfa without typing anything. The newest post in
 * area 2 must then point to the original's id through originalBlog.
 */
package com.sellatro.baby.act.shequ;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActWriteZhuanfaTest extends AppTestSupport {

	@Test
	public void forwardIsPostedWithItsOriginal() throws Exception {
		long id = addBlog(signInAs(register(unique("fwd"))), "转发我", 2);
		MicroblogAPI api = new MicroblogAPI(RuntimeEnvironment.getApplication());
		// the post as ActStatusDetail holds it
		AreaContent post = BeanUtils.nowBean(AreaContent.class,
				api(cb -> api.getShequDetailMicroblog(id, cb)).getJSONObject("returndata"));
		ActWriteZhuanfa z = open(ActWriteZhuanfa.class, new Intent().putExtra("shequ_detail", post));
		// Sending with nothing typed is accepted for a forward, unlike a new post.
		z.findViewById(R.id.sendBt).performClick();
		waitFor(() -> z.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject fwd = api(cb -> api.getShequDetailContentlist(0, 2, 20, cb))
				.getJSONArray("returndata").getJSONObject(0);
		// The forward's content is // followed by the original text, with the empty typed part
		// before it.
		assertEquals("//转发我", fwd.getString("content"));
		assertEquals(id, fwd.getJSONObject("originalBlog").getLong("id"));
	}
}
