/*
 * A plain value holder for one skinnable view attribute: the attribute name and the resource it
 * references, stored as the numeric id, the entry name and the type name, with a multi-line debug
 * string.
 */
package com.zaltatro.common.skin.attr;

/**
 * 记录需要换肤的view属性值
 */
public class SkinAttr {
	public String attrName; // 属性名称
	public int attrValueRefId;// 属性值资源id
	public String attrValueRefName;// 属性值资源名称
	public String attrValueTypeName;// 属性值类型

	public SkinAttr(String attrName, int attrValueRefId, String attrValueRefName, String attrValueTypeName) {
		this.attrName = attrName;
		this.attrValueRefId = attrValueRefId;
		this.attrValueRefName = attrValueRefName;
		this.attrValueTypeName = attrValueTypeName;
	}

	@Override
	public String toString() {
		return "SkinAttr \n[\nattrName=" + attrName + ", \nattrValueRefId=" + attrValueRefId + ", \nattrValueRefName=" + attrValueRefName + ", \nattrValueTypeName=" + attrValueTypeName + "\n]";
	}

}
