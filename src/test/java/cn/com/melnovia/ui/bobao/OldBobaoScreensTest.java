package cn.com.melnovia.ui.bobao;

import static cn.com.melnovia.ui.shequ.OldShequScreensTest.user;
import static cn.com.melnovia.ui.xiaoxi.OldXiaoxiScreensTest.shown;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.com.melnovia.ui.shequ.ShequSearchAct;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The earlier-version search screens against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OldBobaoScreensTest extends AppTestSupport {

	@Test
	public void searchFindsABroadcastAndAUser() throws Exception {
		BobaoSearchAct s = open(BobaoSearchAct.class, new Intent());
		((EditText) s.findViewById(R.id.i_title_bar_ib_et)).setText("辅食");
		s.findViewById(R.id.i_title_bar_ib_search).performClick();
		Intent next = nextStarted();
		assertEquals(BobaoSearchLvAct.class.getName(), next.getComponent().getClassName());
		final AdapterView<?> lv = (AdapterView<?>) open(BobaoSearchLvAct.class, next).findViewById(R.id.i_bobao_search_lv);
		waitFor(() -> shown(lv, R.id.i_bobao_list_item_tv_title).contains("宝宝第一口辅食"));

		user("oldbobao1", true);
		ShequSearchAct u = open(ShequSearchAct.class, new Intent());
		u.findViewById(R.id.i_bobao_search_ll_user).performClick();
		((EditText) u.findViewById(R.id.i_shequ_search_ib_et)).setText("oldbobao1");
		u.findViewById(R.id.i_bobao_search_ll_total).performClick();
		next = nextStarted();
		final AdapterView<?> ul = (AdapterView<?>) open(BobaoSearchUserLvAct.class, next).findViewById(R.id.i_bobao_search_user_lv);
		waitFor(() -> shown(ul, R.id.i_shequ_detail_user_search_tv_nickname).contains("oldbobao1"));
	}
}
