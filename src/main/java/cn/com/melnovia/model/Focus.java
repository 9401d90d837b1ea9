package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

import com.sellatro.core.json.annotation.JsonKey;

/**
 * Focus picture (tile) of the community pages: an icon that opens hrefUrl.
 */
public class Focus extends BaseObject {

	@NowJson("icon") @JsonKey("icon")
	private String icon;
	@NowJson("title") @JsonKey("title")
	private String title;
	/**
	 * The address opened when the tile is tapped.
	 */
	@NowJson("hrefUrl") @JsonKey("hrefUrl")
	private String hrefUrl;

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

}
