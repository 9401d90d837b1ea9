/*
 * A comment with a face and a picture is posted on a post, then a reply to that comment. Both must
 * appear in the detail list in order, with the face tag, an upload URL and a link from the reply
 * back to the comment. send types the text, taps send, and waits for the comment screen to close
 * with its success toast.
 */
package com.sellatro.baby.act.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.melnovia.model.MicroblogReply;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActCommentTest extends AppTestSupport {

	/**
	 * append keeps what is already in the field, so the face picked earlier stays in front of the
	 * typed words.
	 */
	static void send(ActComment c, String text) throws Exception {
		c.<EditText>findViewById(R.id.i_write_comment_et_message).append(text);
		c.findViewById(R.id.sendBt).performClick();
		waitFor(() -> c.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentAndReplyShowOnTheDetailScreen() throws Exception {
		long id = addBlog(signInAs(register(unique("cmt"))), "评论我", 2);
		ActStatusDetail d = open(ActStatusDetail.class, new Intent().putExtra("id", id));
		ListView lv = d.findViewById(R.id.i_shequ_detail_microblog_lv);
		waitFor(() -> lv.getAdapter().getCount() == 2);

		// a comment with a face and a picture
		d.findViewById(R.id.i_shequ_detail_ib_comment).performClick();
		Intent toComment = nextStarted();
		ActComment c = open(ActComment.class, toComment);
		c.findViewById(R.id.faceIv).performClick();
		// Face item 0 puts a tag into the message, which the assertion below expects as [good].
		c.<GridView>findViewById(R.id.i_write_comment_gv_face).performItemClick(null, 0, 0);
		File png = new File(c.getCacheDir(), "reply.png");
		ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		// Request code 3 with a file extra hands the comment screen a picked picture, here a 5 by
		// 5 PNG in the cache directory.
		c.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("file", png));
		send(c, "好帖");
		// Once the detail screen gets the comment screen's OK it reloads, and the new comment
		// becomes row 1 of three.
		shadowOf(d).receiveResult(toComment, Activity.RESULT_OK, null);
		MicroblogReply r = waitFor(() -> lv.getAdapter().getCount() == 3 ? (MicroblogReply) lv.getItemAtPosition(1) : null);
		assertEquals("[good]好帖", r.getContent());
		assertTrue(r.getImgurl().contains("/upload/"));

		// a reply to that comment, opened as the detail screen's reply button does
		send(open(ActComment.class, new Intent().putExtra("id", id).putExtra("reply_id", r.getId())
				.putExtra("nickname", r.getUser().getNickname())), "谢谢");
		// Delivering OK straight to onActivityResult with the comment request code triggers the
		// same reload for the reply.
		d.onActivityResult(0 /* REQUEST_CODE_COMMENT */, Activity.RESULT_OK, null);
		MicroblogReply r2 = waitFor(() -> lv.getAdapter().getCount() == 4 ? (MicroblogReply) lv.getItemAtPosition(2) : null);
		assertEquals("回复 @" + r.getUser().getNickname() + ":谢谢", r2.getContent());
		assertEquals(r.getId(), r2.getOriginalReply().getId());
	}
}
