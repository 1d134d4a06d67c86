package com.jalratia.wsing.template.common.adapter;

import android.view.View;

/**
 * What an adapter tells its {@link AdapterListener} about an item: the item's data, its
 * position, id and type, and the item's view holder when the listener needs it. The action taken
 * is the type under another name: adapters set the type (MyFundingAdapter, MyFundingOrderAdapter)
 * where their listeners read the action.
 */
public class ItemHolder {
  private Object data;
  private int position;
  private int id;
  private int type;
  private String content;
  private Object viewHolder;

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getAction() {
    return type;
  }

  public void setAction(int action) {
    this.type = action;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /** The data, when the adapter handed a view as data. */
  public View getView() {
    return data instanceof View ? (View) data : null;
  }

  public Object getViewHolder() {
    return viewHolder;
  }

  public void setViewHolder(Object viewHolder) {
    this.viewHolder = viewHolder;
  }
}
