/*
 * Supplies ViewPager pages from a shared list of views, picking each page's view by position
 * modulo the list size. getCount stores the list size in pageCount, and instantiateItem divides by
 * it, so getCount has to run before any page is created. Pages are keyed by their own View
 * objects.
 */
package com.dalvotix.client.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {
    public ArrayList views;
    private int pageCount;

    // 按页数取模，循环使用列表中的视图
    public Object instantiateItem(View v, int position)
     {
      try
       {
          ((ViewPager)v).addView((View)views.get(position % pageCount), 0);
         }
        catch (Exception e) {
          }
        return views.get(position % pageCount);
      }

    @Override
    public void destroyItem(View v, int position, Object obj) {
       // Page 0 is never detached; other positions remove the view at that raw index, not the
       // modulo index.
       if(position>0)
       {
         if(views==null){
            return;
         }
           
         if(views.size()>0){
             ((ViewPager)v).removeView((View)views.get(position ));
           }
     }
  }
    @Override
    public int getCount() {

       // Caches the size so instantiateItem can wrap positions with it.
       pageCount = views == null ? 0 : views.size();
       return pageCount;
   }


    @Override
    public boolean isViewFromObject(View v, Object o) {
             // The page key is the View itself, so identity comparison is enough.
             return v ==o;
    }


    @Override
    public void finishUpdate(View arg0) {

   }

   @Override
   public void restoreState(Parcelable arg0, ClassLoader arg1) {

 }

   @Override
   public Parcelable saveState() {

        // No pager state is saved, and restoreState ignores what it is given.
        return null;
      }
   @Override
     public void startUpdate(View arg0) {

      }
    @Override
    public int getItemPosition(Object object) {
   
        return super.getItemPosition(object);
    }
    @Override
    public float getPageWidth(int position) {
        
        return super.getPageWidth(position);
    }
    
}
