/*
 * Checks BeanUtils' mapping between JSON and fields marked with @NowJson and @OldJson. nowBean
 * fills a Post from ANSWER, including the field it inherits from Base, a nested Author, a list of
 * Authors and a string array. nowJson writes a Post back out, and that output is read again by
 * nowBean with the same values. oldBean reads the @OldJson keys instead.
 */
package cn.com.melnovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.melnovia.annotation.NowJson;
import cn.com.melnovia.annotation.OldJson;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class BeanUtilsTest {

	static class Base {
		@NowJson("seq") long seq;
	}

	static class Author {
		@NowJson("uid") long id;
		@NowJson("nickname") @OldJson("name") String name;
	}

	static class Post extends Base {
		@NowJson("id") long id;
		@NowJson("readCount") int readCount;
		@NowJson("score") double score;
		@NowJson("topFlag") boolean top;
		@NowJson("content") String content;
		@NowJson("user") Author user;
		@NowJson("replies") List<Author> replies;
		@NowJson("tags") String[] tags;
		@NowJson("info") String info = "kept";
		String local = "not sent";
	}

	/**
	 * Numbers arrive as strings, the flag as 1, one reply is null and another has no nickname,
	 * info is an explicit null, and local has no annotation. 9007199254740993 is 2^53 + 1, which a
	 * double cannot hold exactly, so the id only matches if it is read as a long.
	 */
	private static final String ANSWER = "{\"seq\":\"5\",\"id\":\"9007199254740993\",\"readCount\":\"12\","
			+ "\"score\":4.5,\"topFlag\":1,\"content\":\"hi\",\"user\":{\"uid\":7,\"nickname\":\"mum\"},"
			+ "\"replies\":[{\"uid\":\"8\",\"nickname\":\"a\"},null,{\"uid\":9}],\"tags\":[\"x\",\"y\"],"
			+ "\"info\":null,\"local\":\"x\"}";

	@Test
	public void nowBeanReadsAnAnswerAsTheScreensGetIt() throws Exception {
		Post p = BeanUtils.nowBean(Post.class, new JSONObject(ANSWER));
		assertEquals(5, p.seq);
		assertEquals(9007199254740993L, p.id);
		assertEquals(12, p.readCount);
		assertEquals(4.5, p.score, 0);
		assertTrue(p.top);
		assertEquals("hi", p.content);
		assertEquals(7, p.user.id);
		assertEquals("mum", p.user.name);
		// Three reply entries come in but the null one is dropped, so index 1 is the entry with
		// uid 9.
		assertEquals(2, p.replies.size());
		assertEquals(8, p.replies.get(0).id);
		assertEquals(9, p.replies.get(1).id);
		assertNull(p.replies.get(1).name);
		assertEquals("y", p.tags[1]);
		// The JSON null for info leaves the field's initial "kept" in place.
		assertEquals("kept", p.info);
		assertEquals("not sent", p.local);
		// A null JSON object gives a null bean.
		assertNull(BeanUtils.nowBean(Post.class, null));
	}

	@Test
	public void nowJsonIsReadBackTheSame() throws Exception {
		Post p = BeanUtils.nowBean(Post.class, new JSONObject(ANSWER));
		// A null field is left out of nowJson's output, as the next line checks.
		p.content = null;
		JSONObject jo = BeanUtils.nowJson(p);
		assertFalse(jo.has("content"));
		assertFalse(jo.has("local"));
		Post back = BeanUtils.nowBean(Post.class, new JSONObject(jo.toString()));
		assertEquals(5, back.seq);
		assertEquals(9007199254740993L, back.id);
		assertEquals(12, back.readCount);
		assertTrue(back.top);
		assertEquals("mum", back.user.name);
		assertEquals(9, back.replies.get(1).id);
		assertEquals("x", back.tags[0]);
		assertEquals("kept", back.info);
	}

	@Test
	public void oldBeanReadsTheOldKeys() throws Exception {
		// oldBean takes "name" and ignores "nickname". uid has no @OldJson key, so id stays 0.
		Author a = BeanUtils.oldBean(Author.class, new JSONObject("{\"name\":\"old\",\"nickname\":\"new\",\"uid\":3}"));
		assertEquals("old", a.name);
		assertEquals(0, a.id);
	}
}
