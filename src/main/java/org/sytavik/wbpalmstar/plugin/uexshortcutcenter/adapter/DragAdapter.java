/*
 * Backs a grid of fixed shortcut slots, one per list position, from a list of Card objects.
 * getView shows a card's icon, title and notice badge only when the card's stored shortcut index
 * equals its position; otherwise it shows a placeholder image. Cell width and height come from
 * setWidth/setHeight, so call those before views are first inflated. The slot-editing methods
 * change the list in place and refresh the view. exchangeShortcut also writes both new indexes
 * through CardDao before swapping the two list entries.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.adapter;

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
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.ViewFactory;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.db.CardDao;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;

public class DragAdapter extends BaseAdapter{
	private String TAG = "DragAdapter";
	private Context mContext;
	/**
	 * The list reference passed in, or given to setCardList, is kept and never copied. addItem and
	 * the shortcut methods change it in place, so the caller sees those changes.
	 */
	private List<Card> mCardList;
	/**
	 * A single LayoutParams instance is given to every newly inflated cell that has none. setWidth
	 * and setHeight change it directly, so they also resize cells that already hold it.
	 */
	private AbsListView.LayoutParams mChildLayoutParams;
	/**
	 * Cell size in pixels. Both are zero until setWidth/setHeight run, and getView reads them only
	 * when it inflates a new cell.
	 */
	private int mWidth, mHeight;
	/**
	 * Screen density from the display metrics. Only getTitleSize uses it, to choose a divisor
	 * band.
	 */
	private float mDendisy = 1.0f;
	
	public DragAdapter(Context context, List<Card> cardList) {
		this.mContext = context;
		this.mCardList = cardList;
		mChildLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		mDendisy = dm.density;
	}

	@Override
	public int getCount() {
		return this.mCardList == null ? 0 : mCardList.size();
	}

	@Override
	public Card getItem(int position) {
		// Returns null for any position outside 0 to count-1, and also when the list is null.
		if( position >= 0 && position < this.getCount() && this.mCardList != null && this.mCardList.size() != 0 ) {
			return this.mCardList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Sizing and view lookups run only on a fresh inflation. A recycled view keeps its tagged
		// holder and the sizes it got when it was created.
		if( convertView == null ) {
			// The layout is inflated with a null root, so its root layout attributes are not
			// applied and getLayoutParams returns null. That sends the view to the shared
			// mChildLayoutParams branch.
			convertView = LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID("plugin_shortcut_center_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.defaultView = (ImageView) convertView.findViewById(EUExUtil.getResIdID("plugin_shortcut_center_default"));
			viewHolder.content = (RelativeLayout) convertView.findViewById(EUExUtil.getResIdID("plugin_shortcut_center_content"));
			viewHolder.icon = (ImageView) convertView.findViewById(EUExUtil.getResIdID("plugin_shortcut_center_icon"));
			viewHolder.titile = (TextView) convertView.findViewById(EUExUtil.getResIdID("plugin_shortcut_center_title"));
			viewHolder.notice = (TextView) convertView.findViewById(EUExUtil.getResIdID("plugin_shortcut_center_notice"));
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)convertView.getLayoutParams();
			if( null == layoutParams ) {
				convertView.setLayoutParams(mChildLayoutParams);
			} else {
				layoutParams.width = mWidth;
				layoutParams.height = mHeight;
			}
			// The icon and the placeholder are square at half the cell width. For example, width
			// 180 gives 90x90 and width 181 also gives 90, because integer division drops the odd
			// pixel.
			int iconWidth = mWidth / 2;
			ViewGroup.LayoutParams iconParams = viewHolder.icon.getLayoutParams();
			if( null == iconParams ) {
				iconParams = new ViewGroup.LayoutParams(iconWidth, iconWidth);
				viewHolder.icon.setLayoutParams(iconParams);
			} else {
				iconParams.width = iconWidth;
				iconParams.height = iconWidth;
			}
			iconParams = viewHolder.defaultView.getLayoutParams();
			if( null == iconParams ) {
				iconParams = new ViewGroup.LayoutParams(iconWidth, iconWidth);
				viewHolder.defaultView.setLayoutParams(iconParams);
			} else {
				iconParams.width = iconWidth;
				iconParams.height = iconWidth;
			}
			viewHolder.titile.setTextSize(getTitleSize(mHeight));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// getValidCard already returns null when the card's index differs from position. Any
		// non-null card therefore shows its content, and any other case shows the placeholder.
		Card shortcut = getValidCard(position);
		if( shortcut != null && shortcut.getShortcutIndex() == position) {
			viewHolder.defaultView.setVisibility(View.INVISIBLE);
			viewHolder.content.setVisibility(View.VISIBLE);
			String icon = shortcut.getIcon();
			// An empty icon falls back to iconLocStr. Likewise, an empty title falls back to the
			// card name below.
			if(TextUtils.isEmpty(icon))
				icon = shortcut.getIconLocStr();
			ViewFactory.setImageViewData(viewHolder.icon, icon);
			String title = shortcut.getTitle();
			if(TextUtils.isEmpty(title))
				title = shortcut.getCardName();
			ViewFactory.setText(viewHolder.titile, title);
			int notic = shortcut.getNotice();
			// The badge shows only for a positive count. GONE removes its space entirely for zero
			// or negative counts.
			if( notic > 0 ) {
				viewHolder.notice.setText(notic+"");
				viewHolder.notice.setVisibility(View.VISIBLE);
			} else {
				viewHolder.notice.setVisibility(View.GONE);
			}
		} else {
			viewHolder.defaultView.setVisibility(View.VISIBLE);
			viewHolder.content.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Picks a divisor by density band, then multiplies by the density. The height is divided as an
	 * int first. For example, height 200 at density 2.0 gives (200/20)*2 = 20, and height 55 at
	 * density 3.0 gives (55/60)*3 = 0.
	 */
	private float getTitleSize(int height) {
		float size = 3 * mDendisy;
		if( mDendisy <= 1.5 ) {
			size = (height / 10 ) * mDendisy;
		} else if( mDendisy <= 2.0 ) {
			size = (height / 20 ) * mDendisy;
		} else if( mDendisy <= 3.0 ) {
			size = (height / 60 ) * mDendisy;
		} else if( mDendisy <= 4.0 ) {
			size = (height / 86 ) * mDendisy;
		} else {
			size = (height / 85 ) * mDendisy;
		}
		return size;
	}
	
	/**
	 * Returns the card only when its stored shortcut index matches the position asked for. A card
	 * whose index disagrees with its list position is treated as an empty slot.
	 */
	public Card getValidCard(int position) {
		Card card = this.getItem(position);
		if( position != card.getShortcutIndex() ) {
			card = null;
		}
		return card;
	}
	
	/**
	 * Also writes the width into the shared params, so cells already using them pick up the new
	 * width on their next layout.
	 */
	public void setWidth(int i) {
		this.mWidth = i;
		this.mChildLayoutParams.width = this.mWidth;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public void setHeight( int i ) {
		this.mHeight = i;
		this.mChildLayoutParams.height = this.mHeight;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public List<Card> getCardList() {
		return this.mCardList;
	}
	
	public void setCardList(List<Card> cardList) {
		this.mCardList = cardList;
	}
	
	/**
	 * Appends to the list without calling notifyDataSetChanged, unlike the slot methods below. The
	 * caller must refresh the view.
	 */
	public void addItem(Card card) {
		if( card != null ) {
			this.mCardList.add(card);
		}
	}
	
	/**
	 * Stores the card at its own shortcut index, which must be within 0 to size-1. Nothing is
	 * written to the database.
	 */
	public void updateShortcut( Card card ) {
		if( card != null ){
			mCardList.set(card.getShortcutIndex(), card);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Stamps position into the card before storing it, so getValidCard accepts it. Positions out
	 * of range are ignored without error. This changes memory only.
	 */
	public void addShortcut(int position, Card card) {
		if( position >= 0 && position < this.getCount() ) {
			card.setShortcutIndex(position);
			mCardList.set(position, card);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Puts a new blank Card in the slot instead of removing it. The list keeps its length, and
	 * every later card keeps its position.
	 */
	public void deleteShortcut( int index ) {
		if( index >= 0 && index < this.getCount() ) {
			Card card = new Card();
			mCardList.set(index, card);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Both positions must be in range, because getItem returns null otherwise. Example: dragging
	 * slot 2 onto slot 5 saves card A at index 5, saves card B at index 2 only if B's index was
	 * not -1, and then sets list[2]=B and list[5]=A.
	 */
	public void exchangeShortcut( int dragPostion, int dropPostion ) {
		Card dragCard = this.getItem(dragPostion);
		Card dropCard = this.getItem(dropPostion);
		
		// A fresh DAO is opened for this swap and closed right after both writes.
		CardDao dao = new CardDao(mContext);
		dragCard.setShortcutIndex(dropPostion);
		dao.addShortcut(dragCard, dropPostion);
		if( !(-1 == dropCard.getShortcutIndex()) ) {
			dropCard.setShortcutIndex(dragPostion);
			dao.addShortcut(dropCard, dragPostion);
		}
		dao.close();
		
		mCardList.set(dragPostion, dropCard);
		mCardList.set(dropPostion, dragCard);
		notifyDataSetChanged();
	}

	/**
	 * Matches by id with equals, so the argument's id must be non-null and every list entry must
	 * be non-null.
	 */
	public boolean contain(Card card) {
		if (card != null) {
			int count = this.getCount();
			for (int i = 0; i < count; i++) {
				Card item = this.getItem(i);
				if (card.getId().equals(item.getId())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Caches the child views found once per inflation, so recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView defaultView;
		RelativeLayout content;
		TextView titile, notice;
		ImageView icon;
	}
}
