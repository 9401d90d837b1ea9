package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

import com.sellatro.core.json.annotation.JsonKey;

/**
 * Carousel picture of the news page, opening hrefUrl when tapped.
 */
public class Lunbo extends BaseObject {

	/**
	 * The key is declared for both NowJson and JsonKey; keep them equal.
	 */
	@NowJson("imageUrl") @JsonKey("imageUrl")
	private String imageUrl;
	@NowJson("hrefUrl") @JsonKey("hrefUrl")
	private String hrefUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

}
