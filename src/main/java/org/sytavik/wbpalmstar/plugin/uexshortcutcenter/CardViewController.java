/*
 * Connects a ShortcutLayout to the host through CardViewControllerListener. open() inflates the
 * root layout once, finds the ShortcutLayout inside it and registers this controller as its
 * listener. After that, the add, delete, update, clear and count calls are forwarded to that
 * layout. Open, add, click and delete events from the layout go to the host listener, together
 * with the opId saved by open(). The host listener must be set before layout events arrive or
 * getSoftToken runs, because those paths call it directly.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.db.CardDao;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.Utils;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.view.ShortcutLayout;

public class CardViewController implements ShortcutLayout.ShortcutListener {

	private static final String TAG = "CardViewController";
	private Context mContext;
	private CardViewControllerListener mCardViewControllerListener = null;
	private ShortcutLayout mShortcutLayout;// 快捷方式布局

	private LayoutInflater mInflater;
	private String mOpId;

	View shortcutView = null;
	int lastY = 0;
	int initTop;
	public static int mLargeMargin;
	public static final int VIEW_STATUS_VISIBLE = 0;
	public static final int VIEW_STATUS_HIDDEN = 1;
	public static boolean mIsHiddenDelete = true;// 是否隐藏Delete按钮

	public CardViewController(Context context) {
		this.mContext = context;
		EUExUtil.init(context);
		ViewFactory.init(context);

		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
	}

	/**
	 * The view is built only on the first call. Later calls return the cached view and only
	 * replace mOpId, so new sizes or a new count have no effect.
	 */
	public View open(int rootPadding, int statusBarHeight, int shortcutWidth,
                     int shortcutHeight, String opId, int shortcutCount) {
		mOpId = opId;
		if (shortcutView == null) {
			shortcutView = makeRootView(rootPadding, statusBarHeight,
					shortcutWidth, shortcutHeight, opId, shortcutCount);
		}

		return shortcutView;
	}

	public void addShortcut(String opId, Card card, int mvpIndex) {
		Utils.printInfo(TAG, "addShortcut", "card=" + card);
		// The call is dropped when opId is empty or when open() has not yet found the layout.
		if (!TextUtils.isEmpty(opId) && mShortcutLayout != null) {
			mShortcutLayout.addShortcutCard(mvpIndex, card);
		}
	}

	public void deleteShortcut(String opId, Card card) {
		if (!TextUtils.isEmpty(opId) && mShortcutLayout != null) {
			mShortcutLayout.deleteShortcutCard(card);
		}
	}

	View root = null;

	/**
	 * root is cached, but the layout is re-initialised and the listener re-registered each time
	 * this runs; open() calls it only once.
	 */
	private View makeRootView(int rootPadding, int statusBarHeight,
			int shortcutWidth, int shortcutHeight, String opId,
                              int shortcutCount) {
		if (root == null) {
			root = createRootView();
		}

		if (mShortcutLayout != null) {
			Utils.printInfo("CardViewController", "makeRootView", "");
			mShortcutLayout.initShortcutView(shortcutWidth, shortcutHeight,
					shortcutCount);
			mShortcutLayout.setShortcutListener(this);
		}
		return root;
	}

	private View createRootView() {
		View root = mInflater.inflate(
				EUExUtil.getResLayoutID("plugin_shortcut_center_root"), null);

		if (root != null) {
			// If inflation yields null, mShortcutLayout stays null and every forwarding method
			// that checks it does nothing.
			mShortcutLayout = ((ShortcutLayout) root.findViewById(EUExUtil
					.getResIdID("plugin_shortcut_center_container")));
		}

		return root;
	}

	/**
	 * Column 0 of each row gets mLargeMargin as top, and every other column gets the same value as
	 * bottom. So with mLargeMargin 8, a 2x3 array becomes all 8s.
	 */
	void initTopArray(Integer[][] topArray) {
		if (topArray != null) {
			int top = mLargeMargin;
			int bottom = mLargeMargin;

			for (int i = 0; i < topArray.length; i++) {
				for (int j = 0; j < topArray[i].length; j++) {
					if (j == 0) {
						topArray[i][j] = top;
					} else {
						topArray[i][j] = bottom;
					}
				}
			}

		}
	}

	public int getLargeMargin() {
		return mLargeMargin;
	}

	public View getShortcutLayout() {
		return mShortcutLayout;
	}

	public void clearApp() {
		String appType = "幸福东航";// 读取快捷方式卡片时的AppType

		// 移除临时数据库存储的卡片
		CardDao cardDao = new CardDao(mContext);
		// Removes every stored card under the fixed app type, whatever opId is current, and the
		// DAO is closed right after.
		cardDao.deleteData(appType);
		cardDao.close();
	}

	public void setShortcutCount(String opId, int count) {
		if (mShortcutLayout != null) {
			mShortcutLayout.setShortcutCount(count);
		}
	}

	public void addShortcutList(String opId, List<Card> cards) {
		if (mShortcutLayout != null) {
			mShortcutLayout.updateShortcutList(cards);
		}
	}

	public void getSoftToken() {
		SharedPreferences prefs = mContext.getSharedPreferences("app",
				Context.MODE_PRIVATE);
		// The token is returned through the listener, not the return value, and is an empty string
		// when the key is absent.
		mCardViewControllerListener.cbSoftToken(prefs.getString("softToken", ""));
	}

	public void clearShortcut(String opId) {
		if (mShortcutLayout != null) {
			mShortcutLayout.clearShortcutCards();
		}
	}

	public void updateShortcut(Card card) {
		if (card != null) {
			// The card's own shortcut index picks the slot. This method needs open() to have run,
			// since it uses the layout directly.
			int index = card.getShortcutIndex();
			mShortcutLayout.updateShortcutCard(index, card);
		}
	}

	public List<Card> getShortcutList(String opId) {
		List<Card> cardsList;
		if (mShortcutLayout != null) {
			cardsList = mShortcutLayout.getShortcutList();
		} else {
			// With no layout yet, the persisted list for opId is read from the database and copied
			// into a new list.
			CardDao cardDao = new CardDao(mContext);
			List<Card> shortcutList = cardDao.getShortcutList(opId);
			cardDao.close();
			cardsList = new ArrayList<Card>();

			for (int i = 0; i < shortcutList.size(); i++) {
				Card item = shortcutList.get(i);
				cardsList.add(item);
			}
		}

		return cardsList;
	}

	public interface CardViewControllerListener {
		void onStartWidget(Card card);

		void onAddShortcut(int mvpIndex, String opId);
		
		void onDeleteShortcut(String appInfo);

		void onShortcutClick(int mvpIndex, String opId);
		
		void cbSoftToken(String softToken);
		
		void cbGetShortcutCardsIDS(String cardIds);
	}

	@Override
	public void onOpenShortcutCard(Card card) {
		// A null card is ignored, so no widget is started.
		if (card != null) {
			Utils.printInfo("CardViewController", "onOpenShortcutCard", "name=" + card.getCardName());
			mCardViewControllerListener.onStartWidget(card);
		}
	}

	@Override
	public void onAddShortcutCard(int mvpIndex) {
		Utils.printInfo("CardViewController", "onAddShortcutCard", "index=" + mvpIndex);
		mCardViewControllerListener.onAddShortcut(mvpIndex, mOpId);
	}

	@Override
	public void onShortcutClick(int mvpIndex) {
		Utils.printInfo("CardViewController", "onShortcutClick", "index=" + mvpIndex);
		mCardViewControllerListener.onShortcutClick(mvpIndex, mOpId);
	}

	@Override
	public void onDeleteShortcutCard(Card card) {
		if (card != null) {
			// The host receives only the card's id, not the card itself.
			mCardViewControllerListener.onDeleteShortcut(card.getId());
		}
	}

	public void setCardViewControllerListener(
			CardViewControllerListener shortcutCenterListener) {
		this.mCardViewControllerListener = shortcutCenterListener;
	}

}
