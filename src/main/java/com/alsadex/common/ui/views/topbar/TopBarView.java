/*
 * Lays top bar slots out in a horizontal row and keeps two lists parallel to its children: the
 * type each slot had when added and the model item it came from. Children should be added only
 * through addItem, since selectType pairs child i with type list entry i; clearItems empties the
 * row and both lists together. The title helpers look up the first slot of type 10.
 */
package com.alsadex.common.ui.views.topbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alsadex.models.TopBarItem;

import java.util.ArrayList;

public class TopBarView extends LinearLayout {
	
	private Context context;

	/**
	 * Entry i matches child i; entries can be null for spacer slots.
	 */
	private ArrayList<Integer> typeList;
	private ArrayList<TopBarItem> itemList;
	
	public TopBarView(Context context) {
		this(context, null);
	}
	
	public TopBarView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public TopBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		
		this.typeList = new ArrayList<Integer>();
		this.itemList = new ArrayList<TopBarItem>();
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
		
	public void addItem(TopBarItemView itemView, TopBarItem item) {		
		this.itemList.add(item);
		// Records the type at this moment, so a later change to the view's type does not affect
		// selectType.
		this.typeList.add(itemView.getType());
		addView(itemView);
	}
	
	public ArrayList<Integer> getTypeList() {
		return typeList;		
	}	
	
	public ArrayList<TopBarItem> getItemList() {
		return itemList;		
	}	
	
	public void clearItems() {
		removeAllViews();
		
		// New lists rather than clear(), so lists returned earlier by the getters keep their old
		// contents.
		this.typeList = new ArrayList<Integer>();
		this.itemList = new ArrayList<TopBarItem>();
	}

	/**
	 * Toggles only the first child whose recorded type equals the given value, skipping null
	 * types; calling it twice with the same type returns that slot to normal.
	 */
	public void selectType(int type) {
		for (int i = 0; i < getChildCount(); i++) {
			if (typeList.get(i) == null) 
				continue;
			if (typeList.get(i).equals(type)) {
				((TopBarItemView) getChildAt(i)).toggleSelected();
				break;
			}
		}
	}
	
	public void setTitle(String title) {
		setTitleWithColor(title, null);
	}
	
	public void setTitleWithColor(String title, Integer color) {
		TopBarItemView item = getLnsTitleItem();
		if (item != null)
			item.setTitleText(title, color);
	}
	
	public String getLnsTitleColor() {
		TopBarItemView item = getLnsTitleItem();
		return (item == null ? null : item.getTextColor());
	}

	public ColorDrawable getLnsTitleBackground(){
		TopBarItemView item = getLnsTitleItem();
		// Without a title slot, a transparent drawable is returned instead of null.
		return (item == null ? new ColorDrawable(Color.TRANSPARENT) : item.getBackgroundColorDrawable());
	}

	public TopBarItemView getLnsTitleItem() {
		for (int i = 0; i < getChildCount(); i++) {
			if (((TopBarItemView) getChildAt(i)).getType() == null)
				continue;
			if (((TopBarItemView) getChildAt(i)).getType().equals(10))
				return (TopBarItemView) getChildAt(i);
		}
		return null;
	}
}
