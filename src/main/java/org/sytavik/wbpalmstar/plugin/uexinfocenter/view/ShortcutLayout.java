/*
 * Shows a horizontally scrolling row of shortcut slots and keeps three things in step: the
 * in-memory slot list, the DragGridView that draws it, and the card records saved through CardDao.
 * initShortcutView must run first, because it creates mShortcutList and the DragAdapter that wraps
 * that same list instance. Public add, delete and update calls, and drag callbacks from the grid,
 * follow one pattern: change the slot list, notify the adapter, and write the change through a
 * CardDao that is opened and then closed. The host learns about taps, add requests and id changes
 * through ShortcutListener.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.adapter.DragAdapter;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.db.CardDao;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.DataTools;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.utils.SortUtil;

/**
 * Registers itself as the grid's GridDragListener, so taps, moves, swaps and removals inside the
 * grid come back here and are applied to mShortcutList and the database.
 */
public class ShortcutLayout extends LinearLayout implements DragGridView.GridDragListener{
	
	private static final String TAG = "ShortcutLayout";
	
	public interface ShortcutListener {
		void onOpenShortcutCard(Card card);
		
		void onAddShortcutCard(int type);
		
		/**
		 * Receives the ids of the occupied slots as one comma-joined string, in the order SortUtil
		 * produces.
		 */
		void onShortcutCardChange(String ids);
	}
	
	private Context mContext;
	
	private HorizontalScrollView mScrollView;
	private DragGridView mDragGridView;
	private DragAdapter mAdapter = null;
	
	private ShortcutListener mShortcutListener = null;
	
	/**
	 * The screen width is split into five columns whatever the slot count, so any slots beyond
	 * five are reached by scrolling.
	 */
	private static final int VISIBLE_ITEM_COUNT = 5;
	/**
	 * SHORTCUT_COUNT_MIN and SHORTCUT_COUNT_MAX bound every requested slot count through
	 * checkShortcutCount.
	 */
	private static final int SHORTCUT_COUNT_MIN = 5;
	private static final int SHORTCUT_COUNT_MAX = 30;
	/**
	 * This starts as a dp value; init overwrites it with the pixel value, and every later layout
	 * calculation uses the pixel value.
	 */
	private int mHorizontalSpacing = 5;

	/**
	 * Holds one entry per slot; a slot is cleared by storing a new Card() in it, and
	 * getShortcutList treats a slot as occupied only when its card has a non-empty id.
	 */
	private List<Card> mShortcutList = null;
	/**
	 * Kept so that setShortcutCount can rebuild the grid later without being given the width
	 * again.
	 */
	private int mWidth;

	public ShortcutLayout(Context context) {
		super(context);
		init(context);
	}
	

	public ShortcutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * 初始化Shortcut View容器，包含底层GridView的初始化与展示item个数
	 * 
	 * @param width 屏幕宽度
	 * @param height 屏幕高度
	 * @param maxShortcutCount 展示item个数，因可以滑动，展示的真实个数为5，滑动范围为（5 ~ 30）
	 */
	public void initShortcutView(int width, int height, int maxShortcutCount) {
		mWidth = width;
		
		// For example, a request for 3 slots becomes 5, and a request for 40 becomes 30.
		int count = checkShortcutCount(maxShortcutCount);
		
		//初始化快捷方式集合
		mShortcutList = new ArrayList<Card>();
		for (int i = 0; i < count; i++) {
			mShortcutList.add(new Card());
		}
		
		// Must run after the list is filled, because the adapter built there wraps this exact list
		// object.
		initShortcutGridView();
	}
	
	/**
	 * 注册shortcut listener 
	 *
	 */
	public void setShortcutListener(ShortcutListener listener) {
		mShortcutListener = listener;
	}
	
	/**
	 * 
	 * 向shortcut container添加快捷方式集合
	 * @param list
	 */
	public void setShortcutList(List<Card> list) {
		// Rejects a list with more cards than there are slots; otherwise every slot is blanked in
		// memory only, and updateShortcutList places each card at its own stored index.
		if (list == null || list.size() == 0 ||
				mShortcutList == null || mShortcutList.size() == 0 ||
				list.size() > mShortcutList.size()) {
			return;
		}
		
		Log.d(TAG, "setShortcutList()");
		
		//清空原始快捷集合
		int size = mShortcutList.size();
		for (int i = 0; i < size; i++) {
			mShortcutList.set(i, new Card());
		}
		
		//更新快捷集合
		updateShortcutList(list);
	}
	
	/**
	 * Places each card at its getShortcutIndex slot and saves it; cards with negative indexes are
	 * skipped, and mAdapter must already exist.
	 */
	public void updateShortcutList(List<Card> list) {
		if (list == null || list.size() == 0 ||
				mShortcutList == null || mShortcutList.size() == 0) {
			return;
		}
		
		Log.d(TAG, "updateShortcutList()");
		
		CardDao cardDao = new CardDao(mContext);
		//设置快捷方式
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Card opCard = list.get(i);
			// With 5 slots, a card whose index is 2 fills slot 2 and is updated in the database,
			// while a card whose index is 7 only triggers removeShortcut(7).
			int index = opCard.getShortcutIndex();
			
			if (index >= 0 && index < mShortcutList.size()) {
				Log.d(TAG, "updateShortcutList() : opId=" + opCard.getId()
						+ " in index=" + index);
				mShortcutList.set(index, opCard);
				
				//更新数据库中对应的快捷状态
				cardDao.update(opCard);
			} else if (index >= mShortcutList.size()) {
				//清空超出界面的快捷
				cardDao.removeShortcut(index);
			}
		}
		cardDao.close();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 快捷方式集合变化时回调监听
	 *
	 */
	public void ShortcutCardChange() {
		List<Card> list = getShortcutList();
		// getShortcutList returns null with no slots and an empty list when every slot is empty.
		// With no slots no callback fires; with every slot empty an empty id string is reported.
		if (list == null) {
			return;
		}
		// An empty result skips sorting, and the listener then receives an empty string.
		if (list.size() > 0) {
			list = SortUtil.sortShortcut(list);
		}
		
		// For example, sorted cards with ids "a" and "b" produce "a,b".
		StringBuffer sBuffer = new StringBuffer();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Card opCard = list.get(i);
			if (i != 0) {
				sBuffer.append(",");
			}
			sBuffer.append(opCard.getId());
		}
		
		if (mShortcutListener != null) {
			mShortcutListener.onShortcutCardChange(sBuffer.toString());
		}
	}
	
	/**
	 * 
	 * 向shortcut container中添加卡片
	 * @param index
	 * @param opCard
	 */
	public void addShortcutCard(int index, Card opCard) {
		// A card whose id is already in a slot is ignored without any message; otherwise the slot
		// number is stamped onto the card before the single-argument overload uses it.
		if (opCard == null
				|| index < 0 || index > mShortcutList.size() - 1) {
			return;
		}
		
		Log.d(TAG, "addShortcutCard() : index=" + index + ", id=" + opCard.getId());
	
		if (!isCardExist(opCard)) {
			opCard.setShortcutIndex(index);
			addShortcutCard(opCard);
		}
	}
	
	/**
	 * Overwrites whatever card occupies the slot, then notifies the adapter, fires the change
	 * callback, and saves the new position, in that order.
	 */
	public void addShortcutCard(Card opCard) {
		if (opCard == null ||
				mShortcutList == null || mShortcutList.size() == 0) {
			return;
		}
		
		int shortcutIndex = opCard.getShortcutIndex();
		
		if (shortcutIndex < 0 || shortcutIndex >= mShortcutList.size()) {
			return;
		}
		
		Log.d(TAG, "addShortcutCard() : cardId=" + opCard.getId() + " -> index=" + shortcutIndex);
		
		//更新快捷方式集合
		mShortcutList.set(shortcutIndex, opCard);
		mAdapter.notifyDataSetChanged();
		
		//回调卡片变化监听
		ShortcutCardChange();
		
		//更新数据库
		CardDao cardDao = new CardDao(mContext);
		cardDao.addShortcut(opCard, shortcutIndex);
		cardDao.close();
	}
	
	/**
	 * 
	 * 从shortcut container中删除卡片
	 * @param opCard
	 */
	public void deleteShortcutCard(Card opCard) {
		if (opCard == null) {
			return;
		}
		
		Log.d(TAG, "deleteShortcutCard()");
		
		// Uses the slot index stored on the card, so whichever card sits at that index is cleared.
		int shortcutIndex = opCard.getShortcutIndex();
		deleteShortcutCard(shortcutIndex);
	}

	/**
	 * 
	 * 从shortcut container中删除卡片
	 * @param index
	 */
	public void deleteShortcutCard(int index) {
		// Clears the slot in memory and on screen, reports the new id string, and removes the
		// saved shortcut at that index.
		if (mShortcutList == null || mShortcutList.size() == 0 ||
				index < 0 || index > mShortcutList.size() - 1) {
			return;
		}
		
		Log.d(TAG, "deleteShortcutCard() : index=" + index);
		
		//更新快捷集合
		mShortcutList.set(index, new Card());
		mAdapter.notifyDataSetChanged();
		
		//回调卡片变化监听
		ShortcutCardChange();
		
		//更新数据库
		CardDao cardDao = new CardDao(mContext);
		cardDao.removeShortcut(index);
		cardDao.close();
	}
	
	/**
	 * Clears only the in-memory slot and the view; it fires no callback and leaves the database
	 * untouched.
	 */
	public void deleteShortcutCardView(Card opCard) {
		if (opCard == null) {
			return;
		}
		
		int index = opCard.getShortcutIndex();
		
		if (mShortcutList == null || mShortcutList.size() == 0
				|| index < 0 || index > mShortcutList.size() - 1) {
			return;
		}
		
		Log.d(TAG, "deleteShortcutCardView() : index=" + index);
		
		//更新快捷集合
		mShortcutList.set(index, new Card());
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Stamps the given slot onto the card first, so the overload below writes the card to that
	 * slot.
	 */
	public void updateShortcutCard(int index, Card opCard) {
		if (opCard == null ||
				mShortcutList == null || mShortcutList.size() == 0 ||
				index < 0 || index > mShortcutList.size() - 1) {
			return;
		}
		
		Log.d(TAG, "updateShortcutCard() : index=" + index);
		opCard.setShortcutIndex(index);
		updateShortcutCard(opCard);
	}

	/**
	 * 更新shortcut container中卡片
	 * @param opCard
	 */
	public void updateShortcutCard(Card opCard) {
		if (opCard == null ||
				mShortcutList == null || mShortcutList.size() == 0) {
			return;
		}
		
		Log.d(TAG, "updateShortcutCard()");
		int index = opCard.getShortcutIndex();
		if (index < 0 || index > mShortcutList.size() - 1) {
			return;
		}

		Log.d(TAG, "updateShortcutCard() : index=" + index + " -||- opId=" + opCard.getId());
		
		//更新快捷集合
		
		mShortcutList.set(index, opCard);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		//更新数据库
		CardDao cardDao = new CardDao(mContext);
		cardDao.update(opCard);
		cardDao.close();
	}

	/**
	 * 获得shortcut container中的快捷方式集合
	 * @return
	 */
	public List<Card> getShortcutList() {
		// Returns a new list of the occupied slots in slot order; the Card objects in it are the
		// same instances held in the slots.
		if (mShortcutList == null || mShortcutList.size() == 0) {
			return null;
		}
		
		List<Card> list = new ArrayList<Card>();
		int size = mShortcutList.size();
		for (int i = 0; i < size; i++) {
			Card opCard = mShortcutList.get(i);
			String opId = opCard.getId();
			
			if (!TextUtils.isEmpty(opId)) {
				list.add(opCard);
			}
		}
		
		return list;
	}
	
	/**
	 * 根据index查找第个item
	 * @param index
	 * @return
	 */
	public Card getShortcutCard(int index) {
		// An empty slot returns its placeholder Card, not null; null comes back only for a bad
		// index or when no slots exist.
		if (mShortcutList == null || mShortcutList.size() == 0
				|| index < 0 || index > mShortcutList.size() - 1) {
			return null;
		}
		
		return mShortcutList.get(index);
	}
	
	/**
	 * clear shortcutlayout 中的CardList
	 *
	 */
	public void clearShortcutCards() {
		// Blanks every slot and removes the saved shortcut for each index from 0 to size-1; no
		// change callback fires.
		if (mShortcutList == null || mShortcutList.size() == 0) {
			return;
		}
		
		Log.d(TAG, "clearShortcutCards()");
		
		CardDao cardDao = new CardDao(mContext);
		int size = mShortcutList.size();
		
		for (int i = 0; i < size; i++) {
			mShortcutList.set(i, new Card());
			cardDao.removeShortcut(i);
		}
		
		cardDao.close();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 实例化之后，重设最大展示个数，这里最大最小范围是（5 ~ 30）
	 * 
	 * @param count 重设最大展示个数
	 */
	public void setShortcutCount(final int count) {
		// Growing the count appends empty slots at the end; shrinking it drops the last slots from
		// memory only, and then the grid and adapter are rebuilt.
		if (mShortcutList == null || mShortcutList.size() == 0) {
			return;
		}
		
		Log.d(TAG, "setShortcutCount() : count=" + count);
		
		final int oldShortcutSize = mShortcutList.size();
		final int newShortcutCount = checkShortcutCount(count);
		if (oldShortcutSize == newShortcutCount) {
			return;
		}

		//重置快捷数目
		if (oldShortcutSize < newShortcutCount) {
			for (int i = oldShortcutSize; i < newShortcutCount; i++) {
				mShortcutList.add(new Card());
			}
		} else {
			// Works from the end so the indexes still to be removed stay valid; for example, going
			// from 8 slots to 6 removes index 7 and then index 6.
			for (int i = oldShortcutSize - 1; i > newShortcutCount - 1; i--) {
				mShortcutList.remove(i);
			}
		}
		
		initShortcutGridView();
	}

	/**
	 * 获得最大展示个数
	 * @return
	 */
	public int getShortcutCount() {
		if (mShortcutList == null || mShortcutList.size() == 0) {
			return 0;
		}
		return mShortcutList.size();
	}
	
	/**
	 * 判断此卡片是否已存在于快捷区域
	 * @param opCard
	 * @return
	 */
	public boolean isCardExist(Card opCard) {
		if (opCard == null) {
			return false;
		} else {
			String opId = opCard.getId();
			
			if (TextUtils.isEmpty(opId)) {
				return false;
			} else {
				return isCardExist(opId);
			}
		}
	}

	/**
	 * 判断此卡片是否已存在于快捷区域
	 * @param opId
	 * @return
	 */
	public boolean isCardExist(String opId) {
		// Scans the slots in order and matches ids exactly.
		if (TextUtils.isEmpty(opId)
				|| mShortcutList == null || mShortcutList.size() == 0) {
			return false;
		}
		
		int size = mShortcutList.size();
		for (int i = 0; i < size; i++) {
			Card opCard = mShortcutList.get(i);
			
			if (opCard == null) {
				continue;
			}
			
			String op_id = opCard.getId();
			
			if (opId.equals(op_id)) {
				Log.d(TAG, "isCardExist() ： " + opId + " is exist");
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * shortcut中的标号是否是有效的
	 * 
	 * @param opCard 快捷方式card
	 * 
	 * @return 是否有效
	 */
	public boolean isValidShortcut(Card opCard) {
		if (opCard == null) {
			return false;
		} else {
			int index = opCard.getShortcutIndex();
			return isValidShortcut(index);
		}
	}

	/**
	 * shortcut中的标号是否是有效的
	 * 
	 * @param index 快捷方式index
	 * 
	 * @return 是否有效
	 */
	public boolean isValidShortcut(int index) {
		// A slot counts as occupied only when the card in it records the same index as the slot's
		// position.
		if (index < 0 ||
				mShortcutList == null || mShortcutList.size() == 0
				|| index > mShortcutList.size() - 1) {
			return false;
		}
		
		Card opCard = mShortcutList.get(index);
		
		if (opCard == null) {
			return false;
		} else {
			int validIndex = opCard.getShortcutIndex();
			if (index == validIndex){
				Log.d(TAG, "isValidShortcut() ： " + index + " is true");
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 添加卡片到快捷区域
	 * 
	 * @param ev
	 * @param opCard
	 * 
	 * @return 返回快捷方式的实际位置
	 */
	public int addToShortcut(MotionEvent ev, Card opCard) {
		// Returns -1 when either argument is null, when the card is already placed, when the
		// target slot is taken, or when the release point hits no cell; in the last case
		// addShortcutCard(-1, ...) returns at once.
		Log.d(TAG, "addToShortcut()");
		int index = -1;
		
		if (ev == null || opCard == null) {
			return index;
		}
		
		//同一图标已存在快捷栏中
		if (isCardExist(opCard)) {
			return index;
		}
		
		//获取释放位置对应的快捷位置
		index = getTouchPointIndex(ev);
		
		Log.d(TAG, "addToShortcut() : id=" + opCard.getId() + " to index=" + index + "");
		
		//该位置已被占用
		if (isValidShortcut(index)) {
			return -1;
		} else {
			addShortcutCard(index, opCard);
		}
		
		return index;
	}
	
	/**
	 * 判断当前点击/释放是否在shortcut区域
	 * 
	 * @param ev
	 * 
	 * @return 是否在shortcut区域
	 */
	public boolean isAtShortcutArea(MotionEvent ev) {
		// Builds a rectangle from this layout's bounds in its parent's coordinates and tests the
		// event point against it.
		if (ev == null || mDragGridView == null) {
			return false;
		}
		
		int eventX = (int) ev.getX();
		int eventY = (int) ev.getY();

		int left = this.getLeft();
		int top = this.getTop();
		int right = this.getRight();
		int bottom = this.getBottom();
		
		Rect shortcutRect = new Rect(left, top, right, bottom);
		
		if (shortcutRect.contains(eventX, eventY + bottom)) {
			Log.d(TAG, "isAtShortcutArea() ： true");
			return true;
		}
		return false;
	}
	
	/**
	 * 根据点击位置判断在快捷区域的第几个快捷方式中
	 * 
	 * @param ev
	 * 
	 * @return 第几个快捷方式
	 */
	public int getTouchPointIndex(MotionEvent ev) {
		
		// Checks the raw screen position against each grid child's screen position and the
		// adapter's cell size, and returns the child's position as the slot index.
		if (ev == null || mDragGridView == null) {
			return -1;
		}
		
		float rawX = ev.getRawX();
		float rawY = ev.getRawY();
		
		int childCount = mDragGridView.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View childView = mDragGridView.getChildAt(i);
			
			if (childView == null) {
				continue;
			}
			
			int[] location = new int[2]; 
			childView.getLocationInWindow(location);
			childView.getLocationOnScreen(location);
			
			// The comparisons are strict, so a point exactly on a cell's edge matches no cell.
			if (rawX > location[0]
					&& rawX < location[0] + mAdapter.getWidth()
					&& rawY > location[1]
					&& rawY < location[1] + mAdapter.getHeight()) {
				Log.d(TAG, "getTouchPointIndex() ： " + i + "");
				return i;
			}

		}
		
		return -1;
	}
	
	/**
	 * Inflates the shortcut layout, takes it as the scroll view when it is a HorizontalScrollView,
	 * finds the grid by resource id, and registers this object for drag events.
	 */
	private void init(Context context) {
		mContext = context;
		EUExUtil.init(context);

		mHorizontalSpacing = DataTools.dip2px(context, mHorizontalSpacing);
		
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View parentView = mLayoutInflater.inflate(EUExUtil.getResLayoutID("plugin_info_center_card_shortcut"), null);
		if (parentView != null) {
			addView(parentView);
			if (parentView instanceof HorizontalScrollView) {
				mScrollView = (HorizontalScrollView) parentView;
			}
			
			mDragGridView = (DragGridView) parentView.findViewById(EUExUtil.getResIdID("plugin_info_center_card_shortcut_gridview"));
		}
		
		mDragGridView.setVisibleItemCount(VISIBLE_ITEM_COUNT);
		mDragGridView.setGridDragListener(this);
	}
	
	private void initShortcutGridView() {
		
		int shortcutCount = mShortcutList.size();
		
		// For example, a width of 1080 and a spacing of 15px give (1080 - 75) / 5 = 201 per
		// column; 8 slots then make the grid 201*8 + 15*7 = 1713 wide, wider than the screen, so
		// the row scrolls.
		int columnWidth = (mWidth - mHorizontalSpacing * VISIBLE_ITEM_COUNT) / VISIBLE_ITEM_COUNT;
		int width = (columnWidth * shortcutCount) + (mHorizontalSpacing * (shortcutCount - 1));
		int height = LayoutParams.WRAP_CONTENT;
		LayoutParams layoutParams = new LayoutParams(width, height);
		mDragGridView.setLayoutParams(layoutParams);
		
		mDragGridView.setColumnWidth(columnWidth);
		mDragGridView.setHorizontalSpacing(mHorizontalSpacing);
		mDragGridView.setStretchMode(GridView.NO_STRETCH);
		mDragGridView.setNumColumns(shortcutCount);
		
		// A new adapter replaces the old one on every rebuild; its cell height equals the column
		// width, which makes each cell square and sets the hit box that getTouchPointIndex uses.
		mAdapter = new DragAdapter(getContext(), mShortcutList);
		mAdapter.setWidth(columnWidth);
		mAdapter.setHeight(columnWidth);
		mDragGridView.setAdapter(mAdapter);
		mDragGridView.setDragAdapter(mAdapter);
	}

	@Override
	public void onOpenShortcutCard(int shortcutIndex) {
		Log.d(TAG, "onOpenShortcutCard() : shortcutIndex=" + shortcutIndex);
		Card opCard = getShortcutCard(shortcutIndex);
		// Forwards the tap only when the card records a shortcut index other than -1.
		if (opCard != null && -1 != opCard.getShortcutIndex()) {
			if (mShortcutListener != null) {
				mShortcutListener.onOpenShortcutCard(opCard);
			}
		}
	}

	@Override
	public void onAddShortcutCard(int shortcutIndex) {
		Log.d(TAG, "onAddShortcutCard() : shortcutIndex=" + shortcutIndex);
		if (mShortcutListener != null) {
			// The slot index is passed on as the listener's type argument.
			mShortcutListener.onAddShortcutCard(shortcutIndex);
		}
	}

	@Override
	public void onMoveShortcutCard(int from, int to) {
		Log.d(TAG, "onMoveShortcutCard() : " + from + " -> " + to);
		if (mShortcutList == null || mAdapter == null) {
			return;
		}
		
		Card fromCard = getShortcutCard(from);
		mShortcutList.set(from, new Card());
		fromCard.setShortcutIndex(to);
		
		mShortcutList.set(to, fromCard);
		mAdapter.notifyDataSetChanged();
		
		CardDao cardDao = new CardDao(mContext);
		cardDao.removeShortcut(from);
		cardDao.addShortcut(fromCard, to);
		cardDao.close();
	}
	
	@Override
	public void onExchangeShortcutCard(int from, int to) {
		Log.d(TAG, "onExchangeShortcutCard() : " + from + " -> " + to);
		if (mShortcutList == null || mAdapter == null) {
			return;
		}
		
		Card fromCard = getShortcutCard(from);
		Card toCard = getShortcutCard(to);
		
		// Each card gets the other's index, and both old saved positions are removed before either
		// new position is written.
		fromCard.setShortcutIndex(to);
		
		mShortcutList.set(to, fromCard);
		
		toCard.setShortcutIndex(from);
		
		mShortcutList.set(from, toCard);
		mAdapter.notifyDataSetChanged();
		
		CardDao cardDao = new CardDao(mContext);
		//删除原位置ID
		cardDao.removeShortcut(from);
		cardDao.removeShortcut(to);
		
		//重新写入新位置ID
		cardDao.addShortcut(fromCard, to);
		cardDao.addShortcut(toCard, from);
		cardDao.close();
	}

	@Override
	public void onRemoveShortcutCard(int shortcutIndex) {
		Log.d(TAG, "onRemoveShortcutCard() : shortcutIndex=" + shortcutIndex);
		// Goes through deleteShortcutCard(int), so a removal by drag also fires the change
		// callback and updates the database.
		deleteShortcutCard(shortcutIndex);
	}
	
	
	/**
	 * Clamps the count into the range SHORTCUT_COUNT_MIN to SHORTCUT_COUNT_MAX.
	 */
	private int checkShortcutCount(int unCheckCount) {
		int count = unCheckCount;
		
		if (count < SHORTCUT_COUNT_MIN) {
			count = SHORTCUT_COUNT_MIN;
		} else if (count > SHORTCUT_COUNT_MAX) {
			count = SHORTCUT_COUNT_MAX;
		}
		
		return count;
	}

	/**
	 * Sliding left and right has no effect in this layout.
	 */
	@Override
	public void onShortcutSlideToLeft() {
		
	}

	@Override
	public void onShortcutSlideToRight() {
		
	}
}
