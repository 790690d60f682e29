/*
 * A horizontally scrolling row of shortcut slots that keeps a fixed-length slot list in memory,
 * shows it through a DragGridView and a DragAdapter, and mirrors changes into the database through
 * CardDao. Each slot holds a Card whose shortcutIndex should equal the slot position, and a fresh
 * Card is written into a slot to empty it. Outside callers add, update, delete or clear cards,
 * while drag gestures come back through the GridDragListener callbacks to move, swap, remove or
 * open cards. Most mutations follow the same order: change the list, refresh the adapter, notify
 * the ShortcutListener, then open, write and close a CardDao. initShortcutView must run first,
 * because it creates the slot list and the adapter that the other methods use.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.view;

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
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.adapter.DragAdapter;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.db.CardDao;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.DataTools;

public class ShortcutLayout extends LinearLayout implements DragGridView.GridDragListener {

    private String TAG = "ShortcutLayout";
    private Context mContext;

    private HorizontalScrollView mScrollView;
    private DragGridView mDragGridView;
    private ShortcutListener mShortcutListener = null;

    /**
     * Slot counts from callers are clamped to the range 5 to 30 by checkShortcutCount.
     */
    private final static int SHORTCUT_COUNT_MIN = 5;
    private final static int SHORTCUT_COUNT_MAX = 30;
    /**
     * Number of cells that share the visible width; more slots than this make the grid wider than
     * the view, so it scrolls.
     */
    private final static int VISIBLE_ITEM_COUNT = 5;
    /**
     * Set in dp here; init converts it through DataTools.dip2px before any layout uses it.
     */
    private int mHorizontalSpacing = 5; // 快捷网格边距

    private int mWidth;
    /**
     * Slot list whose positions are slot indices; it is null until initShortcutView runs, which is
     * why most methods return early when it is null or empty.
     */
    private List<Card> mShortcutList = null;
    /**
     * Recreated by every initShortcutGridView call, and it shares mShortcutList rather than
     * holding its own copy.
     */
    private DragAdapter mAdapter = null;

    public ShortcutLayout(Context context) {
        super(context);
        init(context);
    }

    public ShortcutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShortcutLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化快捷中心
     * @param width 宽
     * @param height 高
     * @param shortcutCount 快捷中心数目
     */
    public void initShortcutView(int width, int height, int shortcutCount) {
        // Width of the visible area, used later to derive the cell width.
        this.mWidth = width;
        // Clamped so that, for example, 3 becomes 5 and 40 becomes 30.
        shortcutCount = checkShortcutCount(shortcutCount);

        // 添加空数据
        mShortcutList = new ArrayList<Card>();
        for (int i = 0; i < shortcutCount; i++) {
            mShortcutList.add(new Card());
        }

        initShortcutGridView();
    }

    public void setShortcutListener(ShortcutListener listener) {
        this.mShortcutListener = listener;
    }

    /**
     * 设置快捷数据
     * @param shortcutCards
     */
    public void setShortcutList(List<Card> shortcutCards) {
        if (shortcutCards == null || shortcutCards.size() == 0) return;
        if (mShortcutList == null || mShortcutList.size() == 0) return;
        // A list longer than the slot count is rejected outright instead of being truncated.
        if (shortcutCards.size() > mShortcutList.size()) return;
        Log.d(TAG, "setShortcutList()");

        // 清除快捷数据
        int count = mShortcutList.size();
        // This reset touches only memory; the database is written only for the cards passed on to
        // updateShortcutList.
        for (int i = 0; i < count; i++) {
            mShortcutList.set(i, new Card());
        }

        // 设置快捷数据
        updateShortcutList(shortcutCards);
    }

    /**
     * 更新快捷数据
     * @param shortcutCards
     */
    public void updateShortcutList(List<Card> shortcutCards) {
        if (shortcutCards == null || shortcutCards.size() == 0) return;
        if (mShortcutList == null || mShortcutList.size() == 0) return;
        Log.d(TAG, "updateShortcutList()");

        CardDao cardDao = new CardDao(mContext);
        int size = shortcutCards.size();
        // Each card is placed by its own shortcutIndex, not by its position in the argument list,
        // so two cards with the same index leave only the later one in that slot.
        for (int i = 0; i < size; i++) {
            Card card = shortcutCards.get(i);
            int index = card.getShortcutIndex();
            if (index >= 0 && index < mShortcutList.size()) {
                Log.d(TAG, "updateShortcutList() : opId=" + card.getId() + " in index=" + index);
                mShortcutList.set(index, card);
                cardDao.update(card);
            } else if(index >= mShortcutList.size()){
                cardDao.removeShortcut(index);
            }
        }
        cardDao.close();
        // mAdapter is not null-checked here, so this method relies on initShortcutView having run.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 添加快捷card
     * @param cardId 指定
     * @param shortcutCard
     */
    public void addShortcutCard(int cardId, Card shortcutCard) {
        // Rejects an index outside the current slots and any card whose id is already in a slot,
        // then stamps the slot index onto the card so the single-argument overload can place it.
        if (shortcutCard == null || cardId < 0 || cardId > mShortcutList.size() - 1) return;
        if (isCardExist(shortcutCard))  return;
        shortcutCard.setShortcutIndex(cardId);
        addShortcutCard(shortcutCard);
    }

    /**
     * 添加快捷card
     * @param shortcutCard
     */
    public void addShortcutCard(Card shortcutCard) {
        if (shortcutCard == null) return;
        if (mShortcutList == null || mShortcutList.size() == 0) return;
        int shortcutIndex = shortcutCard.getShortcutIndex();

        // The card's own shortcutIndex picks the slot; an out-of-range index makes this call do
        // nothing, with no listener call and no database write.
        if (shortcutIndex >= 0 && shortcutIndex < mShortcutList.size()) {
            mShortcutList.set(shortcutIndex, shortcutCard);
            mAdapter.notifyDataSetChanged();
            // 提供给外界
            if (mShortcutListener != null) {
                // The listener runs before the database write, so a listener that reads the
                // database will not yet see this card.
                mShortcutListener.onAddShortcutCard(shortcutCard.getShortcutIndex());
            }
            Log.i("addShortcutCard","addShortcutCard====");
            CardDao cardDao = new CardDao(mContext);
            cardDao.addShortcut(shortcutCard, shortcutIndex);
            cardDao.close();
        }
    }

    /**
     * 快捷区删除
     * @param card 待删除的快捷卡片
     */
    public void deleteShortcutCardView(Card card) {
        // Clears only the in-memory slot and the grid, without notifying the listener or touching
        // the database; deleteShortcutCard does both.
        if (card == null) return;
        int index = card.getShortcutIndex();
        if (mShortcutList == null || mShortcutList.size() == 0) return;
        if (index < 0 || index > mShortcutList.size() - 1) return;
        Log.d(TAG, "deleteShortcutCardView() : index=" + index);
        mShortcutList.set(index, new Card());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除指定快捷card
     * @param card 待删除的快捷卡片
     */
    public void deleteShortcutCard(Card card) {
        if (card == null) return;

        Log.d(TAG, "deleteShortcutCard()");
        int index = card.getShortcutIndex() ;
        deleteShortcutCard(index);
    }

    /**
     * 删除指定index快捷card
     * @param shortcutCardIndex 待删除的快捷卡片索引
     */
    public void deleteShortcutCard(int shortcutCardIndex) {
        // 删除卡片
        if (mShortcutList == null || mShortcutList.size() == 0) return;
        if (shortcutCardIndex < 0 || shortcutCardIndex > mShortcutList.size() - 1) return;
        Log.d(TAG, "deleteShortcutCard() : index=" + shortcutCardIndex);

        // The old card is read before the slot is blanked, so the listener gets the removed card
        // rather than the empty one.
        Card card = getShortcutCard(shortcutCardIndex);
        mShortcutList.set(shortcutCardIndex, new Card());
        mAdapter.notifyDataSetChanged();

        // 提供给外界
        if (card != null && mShortcutListener != null) {
            mShortcutListener.onDeleteShortcutCard(card);
        }

        CardDao cardDao = new CardDao(mContext);
        cardDao.removeShortcut(shortcutCardIndex);
        cardDao.close();
    }

    /**
     * 更新指定index快捷card
     * @param shortcutCardIndex
     * @param card
     */
    public void updateShortcutCard(int shortcutCardIndex, Card card) {
        // 更新卡片

        if (card == null) return;

        if (mShortcutList == null || mShortcutList.size() == 0) return;
        if (shortcutCardIndex < 0 || shortcutCardIndex > mShortcutList.size() - 1) return;
        Log.d(TAG, "updateShortcutCard() : index=" + shortcutCardIndex);
        // Overwrites the card's own index so that the single-argument overload stores it at this
        // slot.
        card.setShortcutIndex(shortcutCardIndex);
        updateShortcutCard(card);
    }

    public void updateShortcutCard(Card card) {
        if (card == null) return;
        if (mShortcutList == null || mShortcutList.size() == 0) return;
        // 更新覆盖
        Log.d(TAG, "updateShortcutCard()");
        int index = card.getShortcutIndex();
        if (index >= 0 && index < mShortcutList.size()) {
            Log.d(TAG, "updateShortcutCard" + " : index=" + index + " -||- opId=" + card.getId());
            mShortcutList.set(index, card);
            // Unlike most mutators, this one tolerates a missing adapter and still updates the
            // list and the database.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            CardDao cardDao = new CardDao(mContext);
            cardDao.update(card);
            cardDao.close();
        }
    }

    /**
     * 返回快捷区有效数据
     * @return
     */
    public List<Card> getShortcutList() {

        // Returns null when there are no slots; otherwise a new list of the cards with a non-empty
        // id, in slot order.
        List<Card> shortCuts = null;
        if (mShortcutList != null && mShortcutList.size() != 0) {
            if (shortCuts == null) shortCuts = new ArrayList<Card>();
            for (int i = 0; i < mShortcutList.size(); i++) {
                Card card = mShortcutList.get(i);
                if (!TextUtils.isEmpty(card.getId())) {
                    shortCuts.add(card);
                }
            }
        }
        return shortCuts;
    }

    /**
     * 返回指定index的快捷card
     * @param cardId index
     * @return
     */
    public Card getShortcutCard(int cardId) {
        Card card = null;
        if (mShortcutList != null && mShortcutList.size() != 0) {
            // Any index outside 0 to size-1 yields null instead of an exception.
            if (cardId >= 0 && cardId <= mShortcutList.size() - 1) {
                card = mShortcutList.get(cardId);
            }
        }
        return card;
    }

    /**
     * 清空快捷卡片
     */
    public void clearShortcutCards() {
        if (mShortcutList == null || mShortcutList.size() == 0) return;
        Log.d(TAG, "clearShortcutCards()");
        int count = mShortcutList.size();

        CardDao cardDao = new CardDao(mContext);
        // Each slot is blanked in memory and its database row removed in the same pass.
        for (int i = 0; i < count; i++) {
            mShortcutList.set(i, new Card());
            cardDao.removeShortcut(i);
        }
        cardDao.close();

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置快捷卡片数量
     * @param shortcutCount
     */
    public void setShortcutCount(int shortcutCount) {
        if (mShortcutList == null || mShortcutList.size() == 0) return;

        Log.d(TAG, "setShortcutCount() : count=" + shortcutCount);
        int oldCount = mShortcutList.size();
        int newCount = checkShortcutCount(shortcutCount);
        // After clamping, a request that lands on the current size, for example 2 when there are
        // already 5 slots, changes nothing.
        if (oldCount == newCount) return;

        if (oldCount < newCount) {
            for (int i = oldCount; i < newCount; i++) {
                mShortcutList.add(new Card());
            }
        } else {
            // Removal runs from the end, so lower indices stay valid; shrinking 8 to 5 removes
            // positions 7, 6 and 5. The database rows of removed cards stay until
            // updateShortcutList drops indices past the end.
            for (int i = oldCount - 1; i > newCount - 1; i--) {
                mShortcutList.remove(i);
            }
        }

        // The grid is rebuilt with a new adapter, because its column count and total width depend
        // on the slot count.
        initShortcutGridView();
    }

    /**
     * 返回快捷卡片数量
     * @return
     */
    public int getShortcutCount() {
        if (mShortcutList != null && mShortcutList.size() != 0) {
            return mShortcutList.size();
        }
        return 0;
    }

    /**
     * 是否已存在该快捷card
     * @param shortcutCard 待查询的快捷card
     * @return
     */
    public boolean isCardExist(Card shortcutCard) {
        boolean flag = false;
        if (shortcutCard == null) return flag;
        String id = shortcutCard.getId();
        // A card without an id is never counted as present.
        if (!TextUtils.isEmpty(id)) {
            flag = isCardExist(id);
        }
        return flag;
    }

    /**
     * 是否已存在该快捷card
     * @param cardId 待查询的快捷card--id
     * @return
     */
    public boolean isCardExist(String cardId) {
        boolean flag = false;
        if (TextUtils.isEmpty(cardId)) return flag;
        if (mShortcutList == null || mShortcutList.size() == 0) return flag;
        int size = mShortcutList.size();
        for (int i = 0; i < size; i++) {
            Card card = mShortcutList.get(i);
            if (card != null && cardId.equals(card.getId())) {
                Log.d(TAG, "isCardExist() ： " + cardId + " is exist");
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 是否需要更新快捷中心指定index的card
     * @param shortcutCard 待更新的快捷card
     * @return
     */
    public boolean isValidShortcut(Card shortcutCard) {
        if (shortcutCard == null) return false;
        int index = shortcutCard.getShortcutIndex();
        return isValidShortcut(index);
    }

    /**
     * 是否需要更新快捷中心指定index的card
     * @param cardIndex 快捷index
     * @return
     */
    public boolean isValidShortcut(int cardIndex) {
        boolean flag = false;
        if (cardIndex < 0) return flag;
        if (mShortcutList == null || mShortcutList.size() == 0) return flag;
        if (cardIndex > mShortcutList.size() - 1) return flag;
        Card card = mShortcutList.get(cardIndex);
        if (card != null) {
            // A slot counts as occupied only when its card's stored index matches the slot
            // position, so a placeholder card whose index differs reads as free.
            if (cardIndex == card.getShortcutIndex()) {
                Log.d(TAG, "isValidShortcut() ： " + cardIndex + " is true");
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 添加到指定快捷区（快捷index，已存在index）
     * @param event
     * @param movingCard
     */
    public int addToShortcut(MotionEvent event, Card movingCard) {
        Log.d(TAG, "addToShortcut()");
        int index = -1;
        if (event == null || movingCard == null) return index;
        if (isCardExist(movingCard)) {
            return index;
        }

        index = getTouchPointIndex(event);
        Log.d(TAG, "addToShortcut() : id=" + movingCard.getId() + " to index=" + index);
        if (isValidShortcut(index)) {
            index = -1;
            return index;
        }

        // 覆盖快捷数据
        addShortcutCard(index, movingCard);
        return index;
    }

    /**
     * 事件是否到达快捷区域
     * @param event
     * @return
     */
    public boolean isAtShortcutArea(MotionEvent event) {
        boolean flag = false;
        if (event == null || mDragGridView == null) return flag;

        // The event's own coordinates are tested, with y shifted down by this view's bottom edge,
        // against this view's bounds in its parent.
        int x = (int) event.getX();
        int y = (int) event.getY();

        int leftX = getLeft();
        int topY = getTop();
        int rightX = getRight();
        int bottomY = getBottom();

        Rect rect = new Rect(leftX, topY, rightX, bottomY);
        // With bounds left 0, top 1000, right 720, bottom 1200, an event at (100, -50) is tested
        // as (100, 1150) and falls inside; Rect.contains excludes the right and bottom edges.
        if (rect.contains(x, y + bottomY)) {
            Log.d(TAG, "isAtShortcutArea() ： " + true);
            return true;
        }
        return flag;
    }

    /**
     * 事件到达中心哪个区域
     * @param event
     * @return
     */
    public int getTouchPointIndex(MotionEvent event) {
        // Compares raw screen coordinates with each child cell's position on screen and returns
        // the position of the first child whose cell box contains the point.
        if (event == null || mDragGridView == null) return -1;
        float x = event.getRawX();
        float y = event.getRawY();
        int count = mDragGridView.getChildCount();
        int[] point = new int[2];
        View dragEndView;
        for (int i = 0; i < count; i++) {
            dragEndView = mDragGridView.getChildAt(i);
            if (dragEndView == null) {
                continue;
            }
            dragEndView.getLocationInWindow(point);
            // This call overwrites the window location in point, so the screen position is what
            // gets compared.
            dragEndView.getLocationOnScreen(point);
            // The cell size comes from the adapter, which initShortcutGridView sets to a square of
            // itemWidth; the strict comparisons mean edge pixels and the spacing between cells
            // match no cell.
            if (x > point[0] && x < point[0] + mAdapter.getWidth() && y > point[1] && y < point[1] + mAdapter.getHeight()) {
                Log.d(TAG, "getTouchPointIndex() ： " + i);
                return i;
            }
        }
        return -1;
    }

    private void init(Context context) {
        this.mContext = context;
        EUExUtil.init(context);
        mHorizontalSpacing = DataTools.dip2px(context, mHorizontalSpacing);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and view ids are looked up by name through EUExUtil, which is initialised with
        // this context just before.
        View shortcutView = inflater.inflate(EUExUtil.getResLayoutID("plugin_shortcut_center"), null);
        if (shortcutView != null) {
            addView(shortcutView);
            if (shortcutView instanceof HorizontalScrollView) {
                mScrollView = (HorizontalScrollView) shortcutView;
            }
            mDragGridView = (DragGridView) shortcutView.findViewById(EUExUtil.getResIdID("plugin_shortcut_center_gridview"));
        }
        // mDragGridView is used without a null check, so the inflated layout must contain the grid
        // id or construction fails.
        mDragGridView.setVisibleItemCount(VISIBLE_ITEM_COUNT); // 设置为显示最多5个
        mDragGridView.setGridDragListener(this);
    }

    /**
     * 根据快捷数量绘制
     */
    private void initShortcutGridView() {
        int size = mShortcutList.size();

        // 单项宽度按可见区域宽度均分
        int itemWidth = (mWidth - VISIBLE_ITEM_COUNT * mHorizontalSpacing) / VISIBLE_ITEM_COUNT;
        // With 8 slots this gives 8 * 134 + 7 * 10 = 1142 pixels, wider than the visible 720, so
        // the row scrolls.
        int width = size * itemWidth + (size - 1) * mHorizontalSpacing;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDragGridView.setLayoutParams(params);

        mDragGridView.setColumnWidth(itemWidth);
        mDragGridView.setHorizontalSpacing(mHorizontalSpacing);
        mDragGridView.setStretchMode(GridView.NO_STRETCH);
        // One column per slot keeps every card in a single horizontal row.
        mDragGridView.setNumColumns(size);

        mAdapter = new DragAdapter(getContext(), mShortcutList);
        mAdapter.setWidth(itemWidth);
        mAdapter.setHeight(itemWidth);
        mDragGridView.setAdapter(mAdapter);
        mDragGridView.setDragAdapter(mAdapter);
    }

    /**
     * 增加尺寸判断
     * @param shortcutCount
     * @return
     */
    private int checkShortcutCount(int shortcutCount) {
        int count = shortcutCount;
        if (shortcutCount < SHORTCUT_COUNT_MIN) {
            count = SHORTCUT_COUNT_MIN;
        } else if (shortcutCount > SHORTCUT_COUNT_MAX) {
            count = SHORTCUT_COUNT_MAX;
        }
        return count;
    }

    // 仅打开时触发
    @Override
    public void onOpenShortcutCard(int shortcutIndex) {
        Log.d(TAG, "onOpenShortcutCard() : shortcutIndex=" + shortcutIndex);
        Card card = getShortcutCard(shortcutIndex);
        // Cards whose stored index is -1 are not forwarded as opened.
        if (card != null && -1 != card.getShortcutIndex() && mShortcutListener != null) {
            mShortcutListener.onOpenShortcutCard(card);
        }
    }

    @Override
    public void onShortcutClick(int shortcutIndex) {
        Log.d(TAG, "onShortcutClick() : shortcutIndex=" + shortcutIndex);
        if (null != mShortcutListener) {
            mShortcutListener.onShortcutClick(shortcutIndex);
        }

    }

    @Override
    public void onMoveShortcutCard(int startPosition, int endPosition) {
        Log.d(TAG, "onMoveShortcutCard() : " + startPosition + " -> " + endPosition);
        if (mShortcutList != null && mAdapter != null) {
            Card startCard = getShortcutCard(startPosition);
            // The source slot is blanked before the card is written to the target, so a move onto
            // the same position still leaves the card in place.
            mShortcutList.set(startPosition, new Card());
            startCard.setShortcutIndex(endPosition);
            mShortcutList.set(endPosition, startCard);
            mAdapter.notifyDataSetChanged();

            CardDao cardDao = new CardDao(mContext);
            // The old row is removed before the card is added at its new index.
            cardDao.removeShortcut(startPosition);
            cardDao.addShortcut(startCard, endPosition);
            cardDao.close();
        }
    }

    @Override
    public void onExchangeShortcutCard(int startPosition, int endPosition) {
        Log.d(TAG, "onExchangeShortcutCard() : " + startPosition + " -> " + endPosition);
        if (mShortcutList != null && mAdapter != null) {
            Card startCard = getShortcutCard(startPosition);
            Card endCard = getShortcutCard(endPosition);

            // Both cards get their new indices before being stored, so isValidShortcut still
            // reports the two slots as occupied after the swap.
            startCard.setShortcutIndex(endPosition);
            mShortcutList.set(endPosition, startCard);

            endCard.setShortcutIndex(startPosition);
            mShortcutList.set(startPosition, endCard);
            mAdapter.notifyDataSetChanged();
            // 更改数据库
            CardDao cardDao = new CardDao(mContext);
            // Both stored rows are removed before either card is re-added at its swapped index.
            cardDao.removeShortcut(startPosition);
            cardDao.removeShortcut(endPosition);

            cardDao.addShortcut(startCard, endPosition);
            cardDao.addShortcut(endCard, startPosition);

            cardDao.close();
        }
    }

    @Override
    public void onRemoveShortcutCard(int shortcutIndex) {
        Log.d(TAG, "onRemoveShortcutCard() : shortcutIndex=" + shortcutIndex);
        // A drag-out removal takes the full delete path, including the listener call and the
        // database removal.
        deleteShortcutCard(shortcutIndex);
    }

    @Override
    public void onShortcutSlideToLeft() {
    }

    @Override
    public void onShortcutSlideToRight() {

    }

    /**
     * Callbacks through which the layout reports additions, deletions, opens and clicks to its
     * owner.
     */
    public interface ShortcutListener {
        void onAddShortcutCard(int index);
        void onDeleteShortcutCard(Card card);

        void onOpenShortcutCard(Card card);
        void onShortcutClick(int shortcutCardId);
    }
}
