/*
 * Holds one label record that can be filled from a JSON object and stored with Java serialization;
 * build reads the JSON keys into the fields, and the other members only get or set single fields.
 */
package com.dalvotix.client.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Label implements Serializable {
	private static final long serialVersionUID = -8441204294494658895L;
	private int recommend;
	private String style;
	private String name;
	private int id;
	private boolean isNull;
	private int weight;
	
	public Label(int recommend, String style, String name, int id,
			boolean isNull, int weight,String img) {
		super();
		this.recommend = recommend;
		this.style = style;
		this.name = name;
		this.id = id;
		this.isNull = isNull;
		this.weight = weight;
		this.img = img;
	}
	public Label() {
		super();
	}
	/**
	 * Set only by the seven-argument constructor, build and setImg.
	 */
	private String img;
	/**
	 * Returns null for a null object; otherwise each key that is missing or JSON null is skipped,
	 * so its field keeps the default 0, null or false. A JSONException, for example "ID" holding
	 * "abc", is printed, and the object filled up to that key is still returned, so callers get
	 * partial data rather than null.
	 */
	public static Label build(JSONObject object) {
		Label obj = null;
		if (object != null) {
			try {
				obj = new Label();
				if (!object.isNull("Recommend")) {
					obj.setRecommend(object.getInt("Recommend"));
				}
				if (!object.isNull("Style")) {
					obj.setStyle(object.getString("Style"));
				}
				if (!object.isNull("Name")) {
					obj.setName(object.getString("Name"));
				}
				if (!object.isNull("ID")) {
					obj.setId(object.getInt("ID"));
				}
				if (!object.isNull("IsNull")) {
					obj.setNull(object.getBoolean("IsNull"));
				}
				if (!object.isNull("Weight")) {
					obj.setWeight(object.getInt("Weight"));
				}
				if (!object.isNull("Img")) {
					obj.setImg(object.getString("Img"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
		
	}
	
	public int getRecommend() {
		return recommend;
	}
	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isNull() {
		return isNull;
	}
	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
}
