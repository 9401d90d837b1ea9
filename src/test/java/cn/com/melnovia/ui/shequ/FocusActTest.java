/*
 * Loads a page in FocusAct's WebView and feeds its WebViewClient a user-info link that names a
 * user by nickname. A registered nickname must start ActUserInfo with that user in the "user"
 * extra, and an unknown nickname must end in a toast saying there is no such user.
 */
package cn.com.melnovia.ui.shequ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.com.melnovia.model.User;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserInfo;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FocusActTest extends AppTestSupport {

	@Test
	public void nicknameLinkOpensThatUserOrSaysThereIsNone() throws Exception {
		User u = register(unique("昵称"));
		FocusAct f = open(FocusAct.class, new Intent().putExtra("url", BACKEND + "more/page.do?name=topic"));
		WebView wv = f.findViewById(R.id.i_focus_webview);
		String link = "http://access.site.example/wbcportal/user/userinfo.do?nickname=";
		// The nickname is URL-encoded, the form a link on the page carries it in.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link + URLEncoder.encode(u.getNickname(), "UTF-8"));
		Intent i = nextStarted();
		assertEquals(ActUserInfo.class.getName(), i.getComponent().getClassName());
		// Only the id is compared, so the serialized user must carry the registered user's id.
		assertEquals(u.getId(), ((User) i.getSerializableExtra("user")).getId());
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link + URLEncoder.encode(unique("无人"), "UTF-8"));
		waitToast("此用户不存在");
	}
}
