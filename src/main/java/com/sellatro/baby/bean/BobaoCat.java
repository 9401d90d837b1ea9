/*
 * Holds one category record filled from JSON. Each field is bound through its @JsonKey name, and
 * two differ from their keys: "new" maps to isNew and "selective" maps to isSelective. toString
 * prints all seven fields.
 */
package com.sellatro.baby.bean;

import com.sellatro.core.bean.BaseBean;
import com.sellatro.core.json.annotation.JsonKey;

public class BobaoCat extends BaseBean{

	@JsonKey("id")private long id;
	@JsonKey("parentId")private long parentId;
	/**
	 * The key "new" is a Java keyword, so it can only be bound through the annotation and not
	 * through a field of the same name.
	 */
	@JsonKey("new")private boolean isNew;
	@JsonKey("flag")private String flag;
	@JsonKey("selective")private boolean isSelective;
	@JsonKey("catName")private String catName;
	@JsonKey("types")private int types;
	
	@Override
	public String toString() {
		return "BobaoCat [id=" + id + ", parentId=" + parentId + ", isNew=" + isNew + ", flag=" + flag + ", isSelective=" + isSelective + ", catName=" + catName + ", types=" + types + "]";
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getParentId() {
		return parentId;
	}
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public boolean isSelective() {
		return isSelective;
	}
	public void setSelective(boolean isSelective) {
		this.isSelective = isSelective;
	}
	public String getCatName() {
		return catName;
	}
	public void setCatName(String catName) {
		this.catName = catName;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}
	
	
	
}
