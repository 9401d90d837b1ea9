package cn.com.melnovia.ui.houyuan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.sellatro.backend.BackendServer;
import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The earlier-version registration screens against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OldHouyuanScreensTest extends AppTestSupport {

	@Test
	public void registersThroughPhoneAndCode() throws Exception {
		RegisterAct r = open(RegisterAct.class, new Intent());
		((EditText) r.findViewById(R.id.i_register_et_username)).setText("13900000117");
		((EditText) r.findViewById(R.id.i_register_et_psw)).setText("pw123456");
		((EditText) r.findViewById(R.id.i_register_et_nickname)).setText("oldreg1");
		r.findViewById(R.id.i_register_tv_register).performClick();
		Intent next = nextStarted();
		assertEquals(RegisterCodeAct.class.getName(), next.getComponent().getClassName());
		RegisterCodeAct c = open(RegisterCodeAct.class, next);
		((EditText) c.findViewById(R.id.i_register_code_et_code)).setText(BackendServer.codeFor("13900000117"));
		c.findViewById(R.id.i_register_code_bt_next).performClick();
		assertEquals(RegisterCodeSuccessAct.class.getName(), nextStarted().getComponent().getClassName());
	}
}
