/*
 * Backs a grid of fixed-position shortcut slots with a list of Card objects. A slot shows its card
 * only when that card's shortcut index equals the slot's list position; otherwise it shows a
 * placeholder image. Cell width and height come in through setWidth and setHeight, and are applied
 * with half-width icons and a density-scaled title size when a cell view is first inflated. Slot
 * edits replace list entries in place, so positions never shift. exchangeShortcut also writes both
 * moved cards' new indices through CardDao before swapping them in the list.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.ViewFactory;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.db.CardDao;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;

public class DragAdapter extends BaseAdapter {

	private Context mContext;
	//列表数据
	private List<Card> mCardList;   
	//每一个子view  每个小图标的宽高
	private int mWidth;
	private int mHeight;

	//适配器中布局摆放要严格用listview的api来布局
	/**
	 * 每一个子view  
	 */
	private AbsListView.LayoutParams mChildLayoutParams;

	public DragAdapter(Context context, List<Card> cardList) {
		this.mContext = context;
		this.mCardList = cardList;
		this.mChildLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		Resources resources = context.getResources();  
		DisplayMetrics dm = resources.getDisplayMetrics();
		mDendisy = dm.density;   //屏幕密度因子
	}

	@Override
	public int getCount() {
		return mCardList == null ? 0 : mCardList.size();
	}

	@Override
	public Card getItem(int position) {

		// Out-of-range positions, including any position in an empty or null list, return null
		// instead of throwing.
		if (position < 0 || position >=getCount() || mCardList == null || mCardList.size() == 0) {
			return null;
		}
		return mCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Although this initializer sits after the constructor, it runs before the constructor body,
	 * so the density read there is the value that stays.
	 */
	private float mDendisy = 1;//屏幕密度因子

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		class ViewHolder {
			ImageView defaultView;
			RelativeLayout content;
			ImageView icon;
			TextView titile;
			TextView notice;
		}

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					EUExUtil.getResLayoutID("plugin_info_center_card_shortcut_item"), null);
			viewHolder.defaultView = (ImageView) convertView.findViewById(EUExUtil.getResIdID("plugin_info_center_default"));
			viewHolder.content = (RelativeLayout) convertView.findViewById(EUExUtil.getResIdID("plugin_info_center_content"));
			viewHolder.icon = (ImageView) convertView.findViewById(EUExUtil.getResIdID("plugin_info_center_icon"));
			viewHolder.titile = (TextView) convertView.findViewById(EUExUtil.getResIdID("plugin_info_center_title"));
			viewHolder.notice = (TextView) convertView.findViewById(EUExUtil.getResIdID("plugin_info_center_notice"));
			
			//set width and heigth
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			// Sizing happens only when a view is inflated, so recycled views keep their first
			// sizes; setWidth and setHeight must come before the grid first renders. With no
			// layout params, the shared mChildLayoutParams (kept in step by the setters) is
			// attached.
			AbsListView.LayoutParams absParam = (AbsListView.LayoutParams) lp;
			if(absParam == null){	
				convertView.setLayoutParams(mChildLayoutParams);
			}else{
				absParam.width = mWidth;
				absParam.height = mHeight;
			}
			// Icon and placeholder are both squares of half the cell width, for example 80 by 80
			// for a 160-wide cell.
			int mIconSize = mWidth/2;
			ViewGroup.LayoutParams imageParams = viewHolder.icon.getLayoutParams();
			if (imageParams == null) {
				imageParams = new ViewGroup.LayoutParams(mIconSize, mIconSize);
				viewHolder.icon.setLayoutParams(imageParams);
			} else {
				imageParams.width = mIconSize;
				imageParams.height = mIconSize;
			}
			imageParams = viewHolder.defaultView.getLayoutParams();
			if (imageParams == null) {
				imageParams = new ViewGroup.LayoutParams(mIconSize, mIconSize);
				viewHolder.defaultView.setLayoutParams(imageParams);
			} else {
				imageParams.width = mIconSize;
				imageParams.height = mIconSize;
			}
			viewHolder.titile.setTextSize(getTitleSize(mHeight));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//获取item 数据
		//快捷方式与position必须一致，因为快捷方式设置的是index
		Card cardDto = getValidCard(position);

		//当前位置是快捷方式
		if(cardDto != null && cardDto.getShortcutIndex() == position){
			// Content and placeholder swap between VISIBLE and INVISIBLE rather than GONE, so both
			// occupy space and the cell size does not change.
			viewHolder.defaultView.setVisibility(View.INVISIBLE);
			viewHolder.content.setVisibility(View.VISIBLE);			

			//icon
			String icon = cardDto.getIcon();
			// An empty remote icon falls back to the icon location string, and an empty title
			// below falls back to the card name.
			if(TextUtils.isEmpty(icon)){
				icon = cardDto.getIconLocStr();
			}
			ViewFactory.setImageViewData(viewHolder.icon, icon);
			//title
			String titile = cardDto.getTitle();
			if(TextUtils.isEmpty(titile)){
				titile = cardDto.getCardName();
			}
			ViewFactory.setText(viewHolder.titile, titile);
			//notice
			int notice = cardDto.getNotice();
			// The badge appears only for a positive count; for zero or less it is GONE, taking no
			// space.
			if(notice > 0){
				viewHolder.notice.setText(notice + "");
				viewHolder.notice.setVisibility(View.VISIBLE);
			}else{
				viewHolder.notice.setVisibility(View.GONE);
			}
		}	
		//当前位置不是快捷方式
		else{
			viewHolder.defaultView.setVisibility(View.VISIBLE);
			viewHolder.content.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 标题字体大小
	 */
	private float getTitleSize(int mItemHeight){
		// Integer division happens before scaling, so for height 210 and density 1.5 the size is
		// 210/10 = 21, times 1.5, giving 31.5.
		float mf = 3 * mDendisy;
		if(mDendisy <= 1.5){
			mf = mItemHeight/10 * mDendisy;
		}else if(mDendisy <= 2.0){
			mf = mItemHeight/20 * mDendisy;
		}else if(mDendisy <= 3.0){
			mf = mItemHeight/60 * mDendisy;
		}else if(mDendisy <= 4.0){
			mf = mItemHeight/86 * mDendisy;
		}else {
			mf = mItemHeight/85 * mDendisy;
		}
		return mf;
	}

	/**
	 * 获取快捷方式
	 * @param position
	 * @return
	 */
	public Card getValidCard(int position){
		Card card = getItem(position);
		// Returns the card only when its stored shortcut index matches the slot it sits in, so a
		// card left at the wrong position renders as empty.
		if(position != card.getShortcutIndex()){
			card = null;
		}
		return card;
	}
	
	//设置每一个子view的宽
	public void setWidth(int width){
		this.mWidth = width;
		// The shared params are updated as well, so cells without their own params pick up the new
		// width.
		mChildLayoutParams.width = width;
	}
	//获取每一个子view的宽
	public int getWidth(){
		return mWidth;
	}
	//设置每一个子view的高
	public void setHeight(int height){
		this.mHeight = height;
		mChildLayoutParams.height = height;

	}
	//获取每一个子view的高
	public int getHeight(){
		return mHeight;
	}

	public List<Card> getCardList() {
		return mCardList;
	}
	//设置列表数据
	public void setCardList(List<Card> cardList) {
		this.mCardList = cardList;
	}

	/**
	 * 列表末尾添加
	 */
	public void addItem(Card card){
		if(card != null)
			mCardList.add(card);
	}

	/**
	 * @param card
	 * 局部刷新快捷方式
	 */
	public void updateShortcut(Card card){
		if(card != null){
			// The card is placed at the slot named by its own shortcut index, which must lie
			// within the list.
			mCardList.set(card.getShortcutIndex(), card);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 添加快捷方式
	 * @param position
	 * @param dto
	 */
	public void addShortcut(int position,Card dto){
		// Positions outside the list are ignored; the card's index is stamped to the slot so
		// getValidCard accepts it.
		if(position >= 0 && position < getCount()){
			dto.setShortcutIndex(position);//index
			mCardList.set(position, dto);
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除快捷方式
	 */
	public void deleteShortcut(int position){

		// The slot is replaced with a new blank Card rather than removed, so later cards keep
		// their positions and indices.
		if(position >= 0 && position < getCount()){
			//空数据占位
			Card clearData = new Card();
			//对应快捷方式
			mCardList.set(position, clearData);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 快捷方式交换
	 * @param startPostion
	 * @param endPostion
	 */
	public void exchangeShortcut(int startPostion, int endPostion) {
		
		Card start = getItem(startPostion);
		Card end = getItem(endPostion);
		CardDao dao = new CardDao(mContext);
		// Example swapping slot 2 with an empty slot 5: the start card gets index 5 and is saved
		// there, while the blank keeps -1 and moves to slot 2 unsaved.
		start.setShortcutIndex(endPostion);
		dao.addShortcut(start, endPostion);
		if(-1 != end.getShortcutIndex() ){//交换的不是空位
			end.setShortcutIndex(startPostion);
			dao.addShortcut(end, startPostion);
		} 
		// The database helper is closed only after both writes, and the list swap follows so the
		// displayed order matches the stored indices.
		dao.close();
		//刷新列表	
		mCardList.set(startPostion, end);
		mCardList.set(endPostion, start);
		notifyDataSetChanged();
	}

	/**
	 * 判断是否已包含相同id的卡片
	 */
	public boolean contain(Card card){

		boolean contain = false;
		if(card != null){
			// The loop stops at the first id match; a null card yields false without scanning.
			for (int i = 0, count = getCount(); i < count && !contain; i++) {
				if( card.getId().equals(getItem(i).getId()) ){
					contain = true;
				}
			}
		}		

		return contain;
	}

}
