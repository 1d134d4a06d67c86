package com.jalratia.wsing.template.common.adapter;

/** Receives what the user did on an adapter's item, as an {@link ItemHolder}. */
public interface AdapterListener {
  void itemCallBack(ItemHolder holder);
}
