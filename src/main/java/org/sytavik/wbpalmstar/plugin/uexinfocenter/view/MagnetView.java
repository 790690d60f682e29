/*
 * Shows cards grouped into sections by app type, where each section has an icon and title header
 * and a MyLayout that holds card views placed by FrameLayout margins on a four-column grid. Small
 * cards take one column, and middle, large and large-web cards take two columns. addCards records
 * each new card in mCards, finds or inflates its section, chooses a free slot, keeps any stored
 * CardRect, saves the batch through CardDao and notifies the MagnetListener. Deleting a card
 * removes its view, relayouts through the layout's DragObject, removes an emptied section and
 * drops the card from mCards and the database. As the DragObject listener it passes drag,
 * delete-state, open and shortcut events on to the MagnetListener, and writes moved card bounds
 * back to the database. initMagnetView must set the width before cards are added, because every
 * slot size comes from mWidth.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.view;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardType;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.DragObject;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.ViewFactory;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.db.CardDao;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardImage;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardRect;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.utils.JsonParser;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.Utils;

public class MagnetView extends LinearLayout implements DragObject.DragObjectListener {

	private static final String TAG = MagnetView.class.getSimpleName();

	/**
	 * Receives add, delete, open, drag and shortcut events; every call site checks it for null, so
	 * it may stay unset.
	 */
	private MagnetListener mMagnetListener = null;
	private String mOpId;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Pixel width of the whole view, set by initMagnetView; getSmallWidth and getLargeWidth derive
	 * card sizes from it, and while it is 0 they return zero or negative values, so addCardToView
	 * adds nothing.
	 */
	private int mWidth;
	
	private DisplayMetrics	mDisplayMetrics;
	private Resources		mResources;
	/**
	 * Gap in pixels used as outer margin, grid gutter and header top margin; it is computed once
	 * in init from the screen density.
	 */
	private int				mLargeMargin;

	/**
	 * Static, so one delete state is shared by every MagnetView instance, not just this one.
	 */
	public static boolean isDeleteState = false;
	/**
	 * In-memory record of the cards shown, kept unique by card id through contain and addCard.
	 */
	private List<Card>		mCards;

	private String[]		mAppTypeArray;
	private int[]			mAppTypeIconArray;
	/**
	 * Maps an app-type title to its header icon; types missing from the map keep the icon set by
	 * the inflated layout.
	 */
	private Map<String, Integer> mAppTypeIconMap;

    /**
     * Controls whether newly inflated section headers show the type row; sections that already
     * exist are not updated when this changes.
     */
    private boolean isShowAppType = false;

	public MagnetView(Context context) {
		super(context);
		init(context);
	}

	public MagnetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化该磁层控件
	 * @param opId 该磁层控件所属的OPID
	 * @param left 未使用
	 * @param top 未使用
	 * @param width 需要设置控件的宽度
	 * @param height 未使用
	 */
	public void initMagnetView(String opId, int left, int top, int width,
			int height, boolean isShowAppType) {
		this.mOpId = opId;
		this.mWidth = width;
        this.isShowAppType = isShowAppType;
	}

	/**
	 * 设置事件监听器
	 * @param listener
	 */
	public void setMagnetListener(MagnetListener listener) {
		this.mMagnetListener = listener;
	}

	/**
	 * 获取磁层View包含的卡片列表
	 * @return
	 */
	public List<Card> getCardList() {
		return mCards;
	}

	/**
	 * 传入一个卡片变量看其是否在该磁层已经存在
	 * @param card
	 * @return
	 */
	public boolean contain(Card card) {
		// Matches on card id alone, so cards with the same id but a different opId or app type
		// count as present; a null card yields false.
		boolean exist = false;
		if (card != null) {
			String id = card.getId();
			int len = mCards.size();
			for (int i = 0; i < len; ++i) {
				Card vo = mCards.get(i);
				if (vo.getId().equals(id)) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * 添加一批卡片到磁层中，同时也保存到数据库中
	 * @param cards 卡片列表
	 */
	public void addCards(List<Card> cards) {
		// A null or empty batch returns before the database save and before onCardAddEnd is
		// called.
		if (cards == null || cards.size() == 0) {
			return;
		}

		int len = cards.size();
		for (int i = 0; i < len; ++i) {
			Card card = cards.get(i);
			// A card whose id is already present is skipped for display, but the full input list,
			// including any skipped cards, is still passed to saveDataSetToDB below.
			if (contain(card)) {
				Utils.printInfo(TAG, "addCards", card.getId() + " is exist");
				continue;
			} else {
				addCard(card);
			}
			Utils.printInfo(TAG, "addCards", "add card id = " + card.getId());

			MyLayout cardLayout = null;
			View cardView = null;
			String appType = card.getAppType();
			// Sections are direct children tagged with their app-type string, so one section is
			// reused for every card of the same type.
			cardView = findViewWithTag(appType); // 是否有创建同一个组别应用
			if (cardView == null) {
				cardView = mInflater.inflate(EUExUtil
								.getResLayoutID("plugin_info_center_card_parent"),
						null);
				
				View llType = cardView.findViewById(EUExUtil.getResIdID("plugin_info_center_card_type_layout"));
                if (isShowAppType) {
                    llType.setVisibility(View.VISIBLE);
                } else {
                    llType.setVisibility(View.GONE);
                }

				// This tag is what findViewWithTag in updateCard, deleteCards and deleteCard uses
				// later to find the section.
				cardView.setTag(appType);
				ImageView iv = (ImageView) cardView
						.findViewById(EUExUtil
								.getResIdID("plugin_info_center_icon"));
				TextView tv = (TextView) cardView
						.findViewById(EUExUtil
								.getResIdID("plugin_info_center_title"));
				// Types not in mAppTypeIconMap keep the icon from the inflated layout.
				if (mAppTypeIconMap.containsKey(appType)) {
					iv.setImageResource(mAppTypeIconMap.get(appType));
				}
				
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				// The header icon is square, and ViewFactory sizes it from the full view width.
				int mw = ViewFactory.getAppTypeIconSize(mWidth);
				if (params == null) {
					params = new ViewGroup.LayoutParams(mw, mw);
				} else {
					params.width = mw;
					params.height = mw;
				}
				ViewParent ivParent = iv.getParent();
				if (ivParent instanceof View) {
					ViewGroup.LayoutParams vglp = ((View)ivParent).getLayoutParams();
					if (vglp == null) {
						vglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						((View)ivParent).setLayoutParams(vglp);
					}
					if (vglp instanceof LinearLayout.LayoutParams) {
						((LinearLayout.LayoutParams)vglp).topMargin = mLargeMargin;
					}
				}
				
				ViewFactory.setTextSize(tv, ViewFactory.getAppTypeTextSize(mWidth));

				tv.setText(appType);
				addView(cardView);
			}
			
            // Cards are placed inside the section's MyLayout, which also gets this view as its
            // drag listener so moves and deletes come back through the DragObjectListener methods.
            View v = cardView.findViewById(EUExUtil.getResIdID("plugin_info_center_card_parent_layout"));
            if (v != null && v instanceof MyLayout) {
            	cardLayout = (MyLayout) v;
                cardLayout.setLargeMargin(mLargeMargin);
                cardLayout.setDragObjectListener(this);
            }
            cardLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Chooses size and slot from the card's UI style; see addCardToView.
            addCardToView(cardLayout, card);
			Utils.printInfo(TAG, "addCards", card.getId() + " add end");
		}

		// save data to DB
		saveDataSetToDB(cards);

		// notify listener
		if (mMagnetListener != null) {
			mMagnetListener.onCardAddEnd();
		}
	}

	/**
	 * 删除指定卡片，同时也删除数据库中的记录
	 * @param ids 需要删除卡片的id列表
	 * @param appType 需要删除卡片所属的应用类型
	 * 
	 * @param opId 该卡片关联的操作ID
	 * @param needAnim 重新布局时是否使用动画
	 */
	public void deleteCards(List<String> ids, String appType, String opId,
			boolean needAnim) {
		// An empty or null id list deletes nothing and fires no callbacks.
		if (ids == null || ids.size() < 1) {
			return;
		}

		for (int idx = 0; idx < ids.size(); ++idx) {
			String id = ids.get(idx);

			// The section is looked up again for each id, because an earlier deletion in the same
			// call may have removed it.
			View v = this.findViewWithTag(appType);
			if (v != null) {
				MyLayout myLayout = (MyLayout) v
						.findViewById(EUExUtil
								.getResIdID("plugin_info_center_card_parent_layout"));
				if (myLayout != null) {
					int childCount = myLayout.getChildCount();
					for (int i = 0; i < childCount; ++i) {
						View cardView = myLayout.getChildAt(i);
						Object obj = cardView.getTag();
						if (obj == null || !(obj instanceof Card)) {
							Utils.printInfo(TAG, "deleteCards", "tag error");
							continue;
						}

						Card card = (Card) obj;
						// Matches on opId and id; the appType argument only selects which section
						// is searched.
						if (this.isSameCard(card, opId, id, appType)) {
							// The view is removed before relayout so DragObject can close the gap
							// it left.
							myLayout.removeView(cardView);
							DragObject dragObject = myLayout.getDragObject();
							if (dragObject != null) {
								dragObject.relayout(cardView, true, needAnim);
							} else {
								Utils.printInfo(TAG, "deleteCards",
										"dragObject is null");
							}

							// When the last card leaves a section, the whole inflated section (the
							// MyLayout's parent) is removed from this view.
							if (myLayout.getChildCount() < 1) {
								this.removeView((View) myLayout.getParent());
							}
							this.removeCard(card);
							deleteCardFromDB(card);
							if (mMagnetListener != null) {
								mMagnetListener.onCardDelete(card);
							}
							// Stops after the first matching card for this id, so at most one card
							// is deleted per id.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 设置磁层是否属于删除状态，并相应地显示或隐藏各卡片的删除按钮。
	 * @param isDeleteState
	 */
	public void setDeleteState(boolean isDeleteState) {
		MagnetView.isDeleteState = isDeleteState;
		// getDeleteViews returns null when there are no sections, which the check below handles.
		List<View> delViews = getDeleteViews();
		if (delViews != null && delViews.size() > 0) {
			int size = delViews.size();
			for (int i = 0; i < size; ++i) {
				View view = delViews.get(i);
				// Hidden buttons use INVISIBLE, not GONE, so card layout is the same in both
				// states.
				if (isDeleteState) {
					if(view.getVisibility() != View.VISIBLE){
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if(view.getVisibility() != View.INVISIBLE){
						view.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 根据传入的id、appType、info来更新指定卡片
	 * @param id 需要更新卡片的id
	 * @param appType 需要更新卡片所属的应用类型
	 * @param info 用于更新卡片的数据
	 * @return 返回Card对象。
	 */
	public Card updateCard(String id, String appType, String info) {
		Card card = null;
		// Returns null when the section for appType or a card with this id inside it is not found;
		// in that case the info is not applied.
		View cardLayout = findViewWithTag(appType);
		if (cardLayout != null) {
			View cardView = findCardViewByCardId(cardLayout, id);
			if (cardView != null) {
				Object obj = cardView.getTag();
				if (obj != null && obj instanceof Card) {
					card = (Card) obj;
					// The parsed JSON updates the Card object held as the view's tag, so the view
					// tag and the mCards entry refer to the updated data.
					JsonParser.updateCardFromJson(card, info);
					// The call then redraws the view from the updated card.
					updateCard(card);
					ViewFactory.updateCardView(cardView, card);
				}
			}
		}

		return card;
	}

	/**
	 * 往card记录里添加一个card对象；若存在此card则不添加
	 * @param card
	 */
	private void addCard(Card card) {
		// Duplicate ids are ignored, so the first card with a given id stays in the list.
		if (card != null && !contain(card)) {
			this.mCards.add(card);
		}
	}

	/**
	 * 根据id更新card表（若存在此id的card）
	 * @param card
	 */
	private void updateCard(Card card) {
		if (card != null) {
			int len = mCards.size();
			for (int i = 0; i < len; ++i) {
				Card vo = mCards.get(i);
				if (vo.getId().equals(card.getId())) {
					// Replaces the list slot at the first matching id; nothing is added when no id
					// matches.
					mCards.set(i, card);
					break;
				}
			}
		}
	}

	/**
	 * 根据传入的card对象从card表中移除同id的card，若没有这个card不会做任何操作
	 * @param card
	 */
	private void removeCard(Card card) {
		if (card != null) {
			int len = mCards.size();
			for (int i = 0; i < len; ++i) {
				Card vo = mCards.get(i);
				if (vo.getId().equals(card.getId())) {
					// Only the first entry with a matching id is removed; the loop stops right
					// after, so the change to the list during iteration does no harm.
					mCards.remove(vo);
					break;
				}
			}
		}
	}

	/**
	 * 验证card是否与给定的opId和id相符
	 * @param card
	 * @param opId
	 * @param id
	 * @param groupId 未使用
	 * @return
	 */
	private boolean isSameCard(Card card, String opId, String id,
			String groupId) {
		boolean result = false;
		if (card != null) {
			if (card.getOpId().equals(opId) && card.getId().equals(id)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 根据cardView各属性信息将它加入到layout里，若此cardView为空则不做任何操作。
	 * @param layout 父布局
	 * @param card 传入的数据bean
	 */
	private void addCardToView(MyLayout layout, Card card) {
		if (card == null || layout == null) {
			return;
		}

		// Styles outside the four CardType constants add no view, and a non-positive computed size
		// (width not set yet) also skips the card.
		int viewTypeId = card.getUiStyle();
		switch (viewTypeId) {
		case CardType.UI_STYLE_SMALL: { // Small
			int width = getSmallWidth();
			// Small, large and large-web cards are square; middle cards are two columns wide and
			// one small card high.
			int height = width;
			if (width > 0 && height > 0) {
				addSmallCard(card, layout, width, height);
			}
		}
			break;
		case CardType.UI_STYLE_MIDDLE: { // Middle
			int width = getMiddleWidth();
			int height = getMiddleHeight();
			if (width > 0 && height > 0) {
				addMiddleCard(card, layout, width, height);
			}
		}
			break;
		case CardType.UI_STYLE_LARGE: { // Large
			int width = getLargeWidth();
			int height = width;
			if (width > 0 && height > 0) {
				addLargeCard(card, layout, width, height);
			}
		}
			break;
		case CardType.UI_STYLE_LARGE_WEB: { // Large web
			int width = getLargeWidth();
			int height = width;
			if (width > 0 && height > 0) {
				addLargeWebCard(card, layout, width, height);
			}
		}
			break;
		default:
			break;
		}

	}

	private void init(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// EUExUtil is set up before the resource-id lookups below and in the other methods use it.
		EUExUtil.init(context);
		mResources = mContext.getResources();
		mDisplayMetrics = mResources.getDisplayMetrics();
		// Scales 10 by density over 1.5 and truncates: density 1.5 gives 10 px, density 3 gives 20
		// px.
		mLargeMargin	= (int)(10.f * mDisplayMetrics.density / 1.5);
		if (mAppTypeArray == null) {
			mAppTypeArray = mResources.getStringArray(mResources.getIdentifier("plugin_center_card_type_array", "array", context.getPackageName()));
		}
		
		if (mAppTypeIconArray == null){
			// The order of these icons must match the entries of the type string array, since the
			// map below pairs them by index.
			mAppTypeIconArray = new int[]{
					EUExUtil.getResDrawableID("plugin_info_center_ly_yingxiao"),
					EUExUtil.getResDrawableID("plugin_info_center_ly_difu"),
					EUExUtil.getResDrawableID("plugin_info_center_ly_yunxing"),
					EUExUtil.getResDrawableID("plugin_info_center_ly_feixing"),
					EUExUtil.getResDrawableID("plugin_info_center_ly_chengwu"),
					EUExUtil.getResDrawableID("plugin_info_center_ly_jiwu"),
					EUExUtil.getResDrawableID("plugin_info_center_ly_guankong"),
					EUExUtil.getResDrawableID("plugin_info_center_ly_wuliu")
					};
		}
		
		if (mAppTypeIconMap == null) {
			mAppTypeIconMap = new HashMap<String, java.lang.Integer>();
			if (mAppTypeArray != null && mAppTypeIconArray != null) {
				// Pairs only up to the shorter array, so extra names or extra icons are left out
				// of the map.
				int numArray = Math.min(mAppTypeArray.length, mAppTypeIconArray.length);
				for (int i = 0; i < numArray; ++i) {
					mAppTypeIconMap.put(mAppTypeArray[i], mAppTypeIconArray[i]);
				}
			}
		}

		// The card list is created fresh, so a view starts with no cards recorded.
		mCards = new ArrayList<Card>();
	}

	private int getSmallWidth() {
		// Four columns with five gaps: for width 1080 and margin 20, (1080 - 100) / 4 = 245.
		int w = (mWidth - 5 * mLargeMargin) / 4;
		return w;
	}

	private int getMiddleHeight() {
		return getSmallWidth();
	}

	private int getMiddleWidth() {
		return getLargeWidth();
	}

	private int getLargeWidth() {
		// Two columns with three gaps: for width 1080 and margin 20, (1080 - 60) / 2 = 510, which
		// equals two small cards plus one gutter (245 + 20 + 245).
		int w = (mWidth - 3 * mLargeMargin) / 2;
		return w;
	}

	private void addSmallCard(Card card, ViewGroup layout, int width, int height) {
		Rect r = findTopSmallRect(layout);
		int left = r.left;
		int top = r.top;

		// A CardRect already marked saved keeps its stored position and size, so restored cards
		// return to where they were; otherwise the computed slot is stored.
		CardRect cardRect = getViewCardRect(card, left, top, width, height);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				height);

		// Uses the CardRect's width and height too, so a saved size overrides the computed one for
		// small cards.
		lp.leftMargin = cardRect.getLeft();
		lp.topMargin = cardRect.getTop();
		lp.width = cardRect.getWidth();
		lp.height = cardRect.getHeight();

		int template = card.getTemplate();
		View v = ViewFactory.createSmallCardView(template, card, lp);
		if (v != null) {
			layout.addView(v);
			setDeleteListener(card, v);
			// The child index is stored on the card so later drag and relayout code can find its
			// view.
			int vi = layout.indexOfChild(v);
			card.setViewIndex(vi);
			Object tag = layout.getTag();
			// The first card placed tags the MyLayout with its app type; later cards keep that
			// tag.
			if (tag == null) {
				layout.setTag(card.getAppType());
			}
		}
	}

	private void addMiddleCard(Card card, ViewGroup layout, int width,
			int height) {
		addMiddleCard(card, layout, width, height, false);
	}

	private void addLargeCard(Card card, ViewGroup layout, int width, int height) {
		addMiddleCard(card, layout, width, height, true);
	}

	/**
	 * Shared path for middle and large cards: both take a two-column slot from findTopLargeRect
	 * and differ only in which ViewFactory builder makes the view.
	 */
	private void addMiddleCard(Card card, ViewGroup layout, int width,
			int height, boolean isLargeView) {
		Rect r = findTopLargeRect(layout);
		int left = r.left;
		int top = r.top;
		CardRect cardRect = getViewCardRect(card, left, top, width, height);
		// Only left and top come from the CardRect; the size stays at the computed width and
		// height even when a saved rect differs.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				height);
		lp.leftMargin = cardRect.getLeft();
		lp.topMargin = cardRect.getTop();
		int template = card.getTemplate();
		View v = null;
		if (isLargeView) {
			v = ViewFactory.createLargeCardView(template, card, lp);
		} else {
			v = ViewFactory.createMiddleCardView(template, card, lp);
		}
		if (v != null) {
			v.setLayoutParams(lp);
			ViewFactory.addViewToParent(layout, v);
			setDeleteListener(card, v);
			int vi = layout.indexOfChild(v);
			card.setViewIndex(vi);
			Object tag = layout.getTag();
			if (tag == null) {
				layout.setTag(card.getAppType());
			}
		}
	}

	private void addLargeWebCard(Card card, MyLayout layout, int width,
			int height) {
		if (layout == null) {// 如果layout是null则直接返回
			return;
		}
		// Large-web cards use the same two-column slot search as middle and large cards.
		Rect r = findTopLargeRect(layout);
		int left = r.left;
		int top = r.top;
		CardRect cardRect = getViewCardRect(card, left, top, width, height);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				height);
		lp.leftMargin = cardRect.getLeft();
		lp.topMargin = cardRect.getTop();

		int template = card.getTemplate();
		View v = ViewFactory.createLargeWebView(template, card, lp);
		if (v != null) {
			layout.addView(v);
			setDeleteListener(card, v);
			int vi = layout.indexOfChild(v);
			card.setViewIndex(vi);
			Object tag = layout.getTag();
			if (tag == null) {
				layout.setTag(card.getAppType());
			}
		}
	}

	/**
	 * Tracks the next free top in each of four columns (0_0 and 0_1 in the left half, 1_0 and 1_1
	 * in the right) and returns a small-card square in the column whose free top is highest up.
	 */
	private Rect findTopSmallRect(ViewGroup container) {
		Rect r = null;
		int top0_0 = mLargeMargin, top0_1 = mLargeMargin;
		int top1_0 = mLargeMargin, top1_1 = mLargeMargin;

		int i = 0;
		int count = container.getChildCount();
		// An empty container puts the first small card at the top-left corner, inside the margin.
		if (count == 0) {
			r = new Rect();
			r.set(mLargeMargin, mLargeMargin, mLargeMargin + getSmallWidth(),
					mLargeMargin + getSmallWidth());
			return r;
		}

		int baseWidth = getSmallWidth();
		int baseLeft = mWidth / 2;
		for (i = 0; i < count; ++i) {
			View v = container.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v
					.getLayoutParams();
			if (lp != null) {
				int width = lp.width;
				int l = lp.leftMargin;
				int r0 = l + lp.width;
				// t is the first y below this child, with one gutter added.
				int t = lp.topMargin + lp.height + mLargeMargin;
				// A card wider than a small one fills both columns of the half its right edge lies
				// in, so both of that half's tops move down.
				if (width > baseWidth) { // Mid or Large
					if (r0 < baseLeft) {
						top0_0 = Math.max(top0_0, t);
						top0_1 = Math.max(top0_1, t);
					} else {
						top1_0 = Math.max(top1_0, t);
						top1_1 = Math.max(top1_1, t);

					}
				} else {// Small
					// Small cards are assigned to columns by their edges; with width 1080, margin
					// 20 and small 245, a card at left 20 (right 265) is under 295, so 0_0; left
					// 285 is 0_1; left 550 is 1_0; left 815 is 1_1.
					if (r0 < baseLeft - baseWidth) { // 0_0
						top0_0 = Math.max(top0_0, t);
					} else if (l >= mLargeMargin + baseWidth && r0 < baseLeft) {// 0_1
						top0_1 = Math.max(top0_1, t);
					} else if (l > baseLeft && r0 < mWidth - baseWidth) { // 1_0
						top1_0 = Math.max(top1_0, t);
					} else {// 1_1
						top1_1 = Math.max(top1_1, t);
					}
				}
			}
		}

		// find top location
		int baseTop = mLargeMargin, left = mLargeMargin;
		int min = Integer.MAX_VALUE, idx = -1;
		int[] arr = { top0_0, top0_1, top1_0, top1_1 };
		// A strict comparison keeps the leftmost column on ties, so slots fill left to right row
		// by row.
		for (i = 0; i < arr.length; ++i) {
			if (min > arr[i]) {
				min = arr[i];
				idx = i;
			}
		}

		if (min < mLargeMargin) {
			min = mLargeMargin;
		}
		baseTop = min;
		if (idx > -1) {
			// Column index to x: with margin 20 and small 245, idx 2 gives 20 + 265 * 2 = 550.
			left = mLargeMargin + (mLargeMargin + getSmallWidth()) * idx;
		}

		r = new Rect();
		r.set(left, baseTop, left + baseWidth, baseTop + baseWidth);

		return r;
	}

	/**
	 * Finds the lower free top of each half of the width for a two-column card; callers read only
	 * left and top of the returned Rect.
	 */
	private Rect findTopLargeRect(ViewGroup container) {
		int count = container.getChildCount();
		int leftTop = mLargeMargin, rightTop = mLargeMargin;

		if (count == 0) {
			// With no children the card goes top-left; the right and bottom fields are 0 because
			// callers do not use them.
			return new Rect(leftTop, rightTop, 0, 0);
		}

		for (int i = 0; i < count; ++i) {
			View v = container.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v
					.getLayoutParams();
			if (null == lp) {
				continue;
			}
			int top = lp.topMargin + lp.height + mLargeMargin;
			int right = lp.leftMargin + lp.width;

			// Children whose right edge ends before the middle belong to the left half; any other
			// child counts toward the right half.
			if (right < mWidth / 2) { // left
				if (leftTop < top) {
					leftTop = top;
				}
			} else {// right
				if (rightTop < top) {
					rightTop = top;
				}
			}
		}
		int left = mLargeMargin, top = 0;
		// The left half wins ties. Example: width 1080, margin 20, left free at 285 and right at
		// 20 puts the card at x = (1080 + 20) / 2 = 550, y = 20.
		if (leftTop > rightTop) {
			top = rightTop;
			left = (mWidth + mLargeMargin) / 2;
		} else {
			top = leftTop;
		}
		Rect r = new Rect();
		r.set(left, top, left + getMiddleWidth(), 0);
		return r;
	}
	
	/**
	 * Returns the card's own CardRect, creating and attaching one if missing, so the computed slot
	 * stays on the card and is persisted with it.
	 */
	private CardRect getViewCardRect(Card card, int left, int top, int width,
			int height) {
		CardRect cardRect = null;
		if (card == null) {
			cardRect = new CardRect();
		} else {
			cardRect = card.getCardRect();
			if (cardRect == null) {
				cardRect = new CardRect();
				card.setCardRect(cardRect);
			}
		}
		// A saved rect is returned unchanged; otherwise all six fields are filled from the slot,
		// with right and bottom derived as left + width and top + height.
		if (!cardRect.isSaved()) {
			cardRect.setLeft(left);
			cardRect.setTop(top);
			cardRect.setWidth(width);
			cardRect.setHeight(height);
			cardRect.setRight(cardRect.getLeft() + width);
			cardRect.setBottom(cardRect.getTop() + height);
		}

		return cardRect;
	}
	
	private void setDeleteListener(final Card card, View view){
		if (card == null || view == null) {
			return;
		}
		int deleteButtonId = EUExUtil.getResIdID("plugin_info_center_delete");
		int leftTopDeleteButtonId = EUExUtil.getResIdID("plugin_info_center_app_delete_button");
		View deleteButton = view.findViewById(deleteButtonId);
		View leftTopDeleteButton = view.findViewById(leftTopDeleteButtonId);
		// One listener serves both delete buttons a card may have; the NBSEventTraceEngine calls
		// wrap the click for event tracing.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The card is deleted with animation only when getDeleteAllowed() returns 0; any
				// other value makes the click do nothing.
				if (card.getDeleteAllowed() == 0) {
					deleteCard(card.getId(), card.getAppType(), card.getOpId(),
							true);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		};
		if (deleteButton != null) {
			deleteButton.setOnClickListener(listener);
		}
		if (leftTopDeleteButton != null) {
			leftTopDeleteButton.setOnClickListener(listener);
		}
	}

	/**
	 * Deletion from a card's own button: it matches on opId, id and app type, and uses
	 * DragObject.deleteRelayout instead of the relayout call used in deleteCards.
	 */
	private void deleteCard(String id, String appType, String opId,
			boolean needAnim) {
		View v = this.findViewWithTag(appType);
		if (v != null) {
			MyLayout myLayout = (MyLayout) v
					.findViewById(EUExUtil
							.getResIdID("plugin_info_center_card_parent_layout"));
			if (myLayout != null) {
				DragObject dragObject = myLayout.getDragObject();
				for (int i = 0; i < myLayout.getChildCount(); ++i) {
					View cardView = myLayout.getChildAt(i);
					Object obj = cardView.getTag();
					if (obj == null || !(obj instanceof Card)) {
						continue;
					}

					Card vo = (Card) obj;
					String _opid = vo.getOpId();
					String _id = vo.getId();
					String _appType = vo.getAppType();
					if (_opid.equals(opId) && _id.equals(id)
							&& _appType.equals(appType)) {
						myLayout.removeView(cardView);

						// An emptied section is removed from this view before the relayout call.
						if (myLayout.getChildCount() < 1) {
							this.removeView((View) myLayout.getParent());
						} else {
							Log.d(TAG, "deleteCard() : has more card");
						}

						dragObject.deleteRelayout(cardView, needAnim);
						removeCard(vo);
						deleteCardFromDB(vo);
						if (mMagnetListener != null) {
							mMagnetListener.onCardDelete(vo);
						}
					}
				}
			}
		}
	}

	/**
	 * Opens a CardDao for this single batch save and closes it right after.
	 */
	private void saveDataSetToDB(List<Card> dataSet) {
		CardDao appCardDao = new CardDao(mContext);
		appCardDao.saveCardData(dataSet);
		appCardDao.close();
	}

	/**
	 * Returns the DAO's delete result, or 0 for a null card without opening the database.
	 */
	private int deleteCardFromDB(Card card) {
		if (card == null) {
			return 0;
		}

		CardDao appCardDao = new CardDao(mContext);
		int ret = appCardDao.delete(card);
		appCardDao.close();

		return ret;
	}

	// return all delete button object in the magnets
	private List<View> getDeleteViews() {
		List<View> list = null;
		if (this.getChildCount() < 1) {
			return list;
		}

		list = new ArrayList<View>();
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View v = getChildAt(i);
				if (v instanceof ViewGroup) {
					int len = ((ViewGroup) v).getChildCount();
					if (len < 1) {
						continue;
					}
					// The card container is taken to be each section's last child, which is why
					// only that child's cards are scanned.
					View vChild = ((ViewGroup) v).getChildAt(len - 1);// 取出最下面的一层
					if (vChild instanceof ViewGroup) {
						int cardCount = ((ViewGroup) vChild).getChildCount();
						for (int j = 0; j < cardCount; ++j) {
							View cardView = ((ViewGroup) vChild).getChildAt(j);
							View delView = cardView
									.findViewById(EUExUtil
											.getResIdID("plugin_info_center_app_delete_button"));
							if (null != delView) {
								list.add(delView);
							}
						}
					}
				}
		}

		return list;
	}

	/**
	 * Looks only inside the section's MyLayout and matches on card id alone, returning the first
	 * match or null.
	 */
	private View findCardViewByCardId(View cardLayout, String id) {
		if (cardLayout == null) {
			return null;
		}
		View parentLayout = cardLayout
				.findViewById(EUExUtil
						.getResIdID("plugin_info_center_card_parent_layout"));
		if (parentLayout == null) {
			return null;
		}

		ViewGroup parent = (ViewGroup) parentLayout;
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View v = parent.getChildAt(i);
			Object obj = v.getTag();
			if (obj != null) {
				if (obj instanceof Card) {
					Card card = (Card) obj;
					String _id = card.getId();
					if (_id.equals(id)) {
						return v;
					}
				}
			}
		}

		return null;
	}

	@Override
	public void onCardOpen(View view, Card card) {
		if (card != null && mMagnetListener != null) {
			String link = null;
			if (view != null) {
				ViewFlipper viewFlipper = (ViewFlipper) view
						.findViewById(EUExUtil
								.getResIdID("plugin_info_center_viewflipper"));
				if (viewFlipper != null) { // current view is
											// ViewFlipper
					View v = viewFlipper.getCurrentView();
					if (v != null) {
						Object obj = v.getTag();
						if (obj != null && obj instanceof CardImage) {
							link = ((CardImage) obj).getLink();
						}
					}
				}
			}
			Utils.printInfo(TAG, "startWidget", "link=" + link);
			mMagnetListener.onCardOpen(card, link);
		}
	}

	@Override
	public void onDragStateChanged(boolean draging) {
		Utils.printInfo(TAG, "onDragStateChanged", "state=" + draging);
		if (mMagnetListener != null) {
			mMagnetListener.onDragStateChanged(draging);
		}
	}

	@Override
	public void onDeleteStateChanged(boolean isDeleting) {
		Utils.printInfo(TAG, "onDeleteStateChanged", "state=" + isDeleting);
		setDeleteState(isDeleting);
		if (mMagnetListener != null) {
			mMagnetListener.onDeleteButtonStateChanged(isDeleting);
		}
	}



	/**
	 * 触发添加至快捷方式事件
	 * 
	 * @param ev
	 *            触屏事件
	 * @param obj
	 *            被拖动的对象
	 * @return 监听器的返回值，未设置监听器时返回-1
	 */
	@Override
	public int addToShortcut(MotionEvent ev, Object obj) {
		// The listener's result is returned unchanged; -1 marks that no listener is set.
		if (mMagnetListener != null) {
			return mMagnetListener.addToShortcut(ev, obj);
		}

		return -1;
	}

	@Override
	public void updateCardToDB(MyLayout layout, int index) {
		if (layout == null) {
			return;
		}

		int childCount = layout.getChildCount();
		if (childCount < 1 || index >= childCount) {
			return;
		}

		View childView = layout.getChildAt(index);
		Object obj = childView.getTag();
		if (null != obj && obj instanceof Card) {
			Card card = (Card) obj;
			CardRect cardRect = card.getCardRect();
			if (cardRect == null) {
				cardRect = new CardRect();
				card.setCardRect(cardRect);
			}

			// Copies the child's current on-screen bounds into its CardRect, so the position after
			// a drag is what gets stored.
			cardRect.setLeft(childView.getLeft());
			cardRect.setTop(childView.getTop());
			cardRect.setWidth(childView.getWidth());
			cardRect.setHeight(childView.getHeight());
			cardRect.setRight(cardRect.getLeft() + cardRect.getWidth());
			cardRect.setBottom(cardRect.getTop() + cardRect.getHeight());
			// A database failure here is printed and swallowed, leaving the in-memory CardRect
			// already updated.
			try {
				CardDao appCardDao = new CardDao(mContext);
				appCardDao.update(card);
				appCardDao.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 专用来处理磁层View的一些动作回调
	 */
	public interface MagnetListener {

		/**
		 * 当一批卡片添加完成时触发
		 */
		public void onCardAddEnd();

		/**
		 * 当有卡片被删除时触发
		 * @param card 被删除的 Card 实例
		 */
		public void onCardDelete(Card card);

		/**
		 * 当有卡片被打开时触发
		 * @param card 被打开的Card实例
		 * @param link 当前翻页项的跳转地址，可能为null
		 */
		public void onCardOpen(Card card, String link);

		/**
		 * 卡片拖动状态发生改变时触发
		 * @param state true：被拖动，false：停止拖动
		 */
		public void onDragStateChanged(boolean state);
		
		/**
		 * Fired from onDeleteStateChanged with the new delete state, after the delete buttons have
		 * been shown or hidden.
		 */
		public void onDeleteButtonStateChanged(boolean state);

		/**
		 * @param ev 触屏事件
		 * @param obj 被拖动的对象
		 * 
		 * @return 添加至快捷方式的结果
		 */
		int addToShortcut(MotionEvent ev, Object obj);
	}
}
