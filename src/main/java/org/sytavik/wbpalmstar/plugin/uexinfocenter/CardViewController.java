/*
 * Builds one card screen per operation id and keeps it, then passes calls between those screens,
 * the card database and one outside listener. Each screen is a root view holding a shortcut strip,
 * a pull-to-refresh container and a grid of cards. open inflates the screen the first time an id
 * is seen and stores its parts in a map keyed by that id. Later calls look the parts up by the
 * same key and do nothing when the key is empty or unknown. The views report user actions through
 * the listener interfaces this class implements, and those reports go on to the
 * CardControllerListener. mOpId holds the id from the last open, so methods that take no id act on
 * that screen.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.db.CardDao;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils.Utils;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.view.MagnetView;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.view.MyRootView;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.view.RefreshableView;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.view.ShortcutLayout;

@SuppressLint("HandlerLeak")
public class CardViewController implements RefreshableView.RefreshListener, ShortcutLayout.ShortcutListener, MagnetView.MagnetListener, MyRootView.RootViewListener {
    private static final String TAG = CardViewController.class.getSimpleName();
    private Context mContext;
    /**
     * Width given to the latest open call; addWeatherView passes it to the root view.
     */
    private int mWidth;
    private LayoutInflater mInflater = null;
    private CardControllerListener mCardControllerListener = null;
    /**
     * Cache of built screens keyed by operation id; removeViewByOpId is the only place that drops
     * an entry.
     */
    private Map<String, ViewHolder> mViewHolderMap = new HashMap<String, ViewHolder>();
    /**
     * Id from the latest open call, used by the methods and callbacks that take no id argument.
     */
    private String mOpId;

    /**
     * EUExUtil is initialised here because makeViewHolder resolves its layout and view ids by name
     * through EUExUtil.
     */
    public CardViewController(Context context) {
        this.mContext = context;
        EUExUtil.init(mContext);
        ViewFactory.init(mContext);
        if (null == mInflater) {
            mInflater = LayoutInflater.from(context);
        }
    }

    public void setCardControllerListener(CardControllerListener listener) {
        this.mCardControllerListener = listener;
    }

    /**
     * Returns false for a null or empty id as well as for an id that has no cached screen.
     */
    public boolean existsView(String opId) {
        boolean ret = false;
        if (!TextUtils.isEmpty(opId)) {
            if (mViewHolderMap.containsKey(opId)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * open plugin view
     *
     * @param x              the abscisse of left point of plugin view on the screen
     * @param y              the ordinate of top point of plugin view on the screen
     * @param w              the width of plugin view
     * @param h              the height of plugin view
     * @param opId           operation id
     * @param isShowShortcut is show shortcut view
     */
    public View open(int x, int y, int w, int h, String opId, boolean isShowShortcut, boolean isShowAppType,
                     int shortNum) {
        this.mOpId = opId;
        mWidth = w;
        ViewHolder holder = null;
        if (mViewHolderMap.containsKey(opId)) {
            holder = mViewHolderMap.get(opId);
        } else {
            holder = makeViewHolder(x, y, w, h, opId, isShowShortcut, isShowAppType, shortNum);
            if (null != holder) {
                mViewHolderMap.put(opId, holder);
            }
        }
        return holder.rootView;
    }

    /**
     * Has no effect when the screen was opened without shortcuts, because getShortcutLayout
     * returns null for a hidden strip.
     */
    public void setShortcutCount(String opId, int shortcutCount) {
        ShortcutLayout layout = getShortcutLayout(opId);
        if (null != layout) {
            layout.setShortcutCount(shortcutCount);
        }
    }

    public void addShortcutList(String opId, List<Card> cardList) {
        ShortcutLayout shortcutLayout = getShortcutLayout(opId);
        if (null != shortcutLayout) {
            shortcutLayout.updateShortcutList(cardList);
        }
    }

    public void clearShortcut(String opId) {
        ShortcutLayout shortcutLayout = getShortcutLayout(opId);
        if (null != shortcutLayout) {
            shortcutLayout.clearShortcutCards();
        }
    }

    public void addShortcut(String opId, Card shortcutCard, int index) {
        ShortcutLayout shortcutLayout = getShortcutLayout(opId);
        if (!TextUtils.isEmpty(opId)) {
            if (null != shortcutLayout) {
                shortcutLayout.addShortcutCard(index, shortcutCard);
            }
        }
    }

    /**
     * The grid returns the updated card, or null when it could not update one. Only a non-null
     * card leads to a refresh of the matching shortcut, found through the card's own opId, and a
     * database write. Each call opens its own CardDao and closes it.
     */
    public void update(String opId, String cardId, String appType, String jsonData) {
        MagnetView magnetView = getMagnetView(opId);
        if (null != magnetView) {
            Card card = magnetView.updateCard(cardId, appType, jsonData);
            if (null != card) {
                ShortcutLayout shortcutLayout = getShortcutLayout(card.getOpId());
                if (null != shortcutLayout) {
                    shortcutLayout.updateShortcutCard(card);
                }
                //update db
                CardDao cardDao = new CardDao(mContext);
                cardDao.update(card);
                cardDao.close();
            }
        }
    }

    public void addCardList(String opId, List<Card> cardList) {
        MagnetView magnetView = getMagnetView(opId);
        if (null != magnetView) {
            magnetView.addCards(cardList);
        }
    }

    public void deleteCardList(List<String> cardIds, String appType, String opId, boolean needAnim) {
        MagnetView magnetView = getMagnetView(opId);
        if (null != magnetView) {
            magnetView.deleteCards(cardIds, appType, opId, needAnim);
        }
    }

    /**
     * Only drops the cache entry and does not detach the view here. A later open with the same id
     * builds a new screen.
     */
    public void removeViewByOpId(String opId) {
        if (!TextUtils.isEmpty(opId)) {
            if (mViewHolderMap.containsKey(opId)) {
                mViewHolderMap.remove(opId);
            }
        }
    }

    /**
     * Acts on the screen from the latest open call. The listener is told about the change even
     * when no grid is found.
     */
    public void setDeleteButonStatus(boolean isShow) {
        Utils.printInfo(TAG, "setDeleteButonStatus", "state=" + isShow);
        MagnetView magnetView = getMagnetView(mOpId);
        if (null != magnetView) {
            magnetView.setDeleteState(isShow);
        }
        if (null != mCardControllerListener) {
            mCardControllerListener.onDeleteStateChanged(isShow);
        }
    }

    /**
     * add weather view
     *
     * @param opId            operation id
     * @param weatherJsonData weather data
     * @throws JSONException
     */
    public void addWeatherView(String opId, String weatherJsonData) throws JSONException {
        // The root view reports weather visibility changes back through
        // onWeatherHiddenStateChanged once this listener is set.
        MyRootView rootView = getRootView(opId);
        if (null != rootView) {
            rootView.setRootViewListener(this);
            rootView.addWeatherView(opId, weatherJsonData, mWidth);
        }
    }

    /**
     * Passes the inverse flag, so isShow=true becomes setWeatherStatus(false) on the root view.
     */
    public void setWeatherStatus(boolean isShow) {
        MyRootView rootView = getRootView(mOpId);
        if (null != rootView) {
            rootView.setWeatherStatus(!isShow);
        }
    }

    /**
     * Stops the pull-to-refresh on the screen from the latest open call, which completes the
     * refresh started through onRefresh.
     */
    public void endRefresh() {
        RefreshableView refreshableView = getRefreshableView(mOpId);
        if (null != refreshableView) {
            refreshableView.finishRefresh();
        }
    }

    /**
     * Deletes the stored card data filed under a fixed root name.
     */
    public void clearApp() {
        String rootName = "幸福东航";
        CardDao cardDao = new CardDao(mContext);
        cardDao.deleteData(rootName);
        cardDao.close();
    }

    /**
     * Prefers the grid's list held in memory. If that list is null or empty, or the id has no
     * screen, the cards are read from the database instead.
     */
    public List<Card> getCardList(String opId) {
        List<Card> cardList = null;
        MagnetView magnetView = getMagnetView(opId);
        if (null != magnetView) {
            cardList = magnetView.getCardList();
            if (null != cardList && cardList.size() > 0) {
                return cardList;
            }
        }
        CardDao cardDao = new CardDao(mContext);
        cardList = cardDao.getCardList(opId);
        cardDao.close();
        return cardList;
    }

    /**
     * Uses the same order as getCardList: the shortcut list in memory first, then the database. A
     * hidden strip always leads to the database read.
     */
    public List<Card> getShortcutList(String opId) {
        List<Card> shortcutList = null;
        ShortcutLayout shortcutLayout = getShortcutLayout(opId);
        if (null != shortcutLayout) {
            shortcutList = shortcutLayout.getShortcutList();
            if (null != shortcutList && shortcutList.size() > 0) {
                return shortcutList;
            }
        }
        CardDao cardDao = new CardDao(mContext);
        shortcutList = cardDao.getShortcutList(opId);
        cardDao.close();
        return shortcutList;
    }

    /**
     * Reads the value from the private "app" preferences and returns an empty string when the key
     * is absent.
     */
    public String getSoftToken() {
        SharedPreferences sharedPreferences = mContext
                .getSharedPreferences("app", Context.MODE_PRIVATE);
        return sharedPreferences.getString("softToken", "");
    }

    /**
     * Copies card.db from the app's database directory to an infoCenter folder on external
     * storage, in chunks of 1024 bytes. The loop ends when read returns 0 or -1. I/O errors are
     * printed and go no further.
     */
    public void copyDatabase() {
        Utils.printInfo(TAG, "copyDatabase", "start");
        try {
            File dbFile = new File(this.mContext.getDatabasePath("card.db").getAbsolutePath());
            FileInputStream fis = new FileInputStream(dbFile);
            String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/infoCenter/";
            File f = new File(cachePath);
            if (!f.exists()) {
                f.mkdirs();
            }
            File outFile = new File(f, "card.db");
            if (outFile.exists()) {
                outFile.mkdir();
            }
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            fis.close();
            Utils.printInfo(TAG, "copyDatabase", "end");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The inflated root is cast to MyRootView, so the layout resource must have that type at its
     * root. The shortcut strip is initialised and shown only when isShowShortcut is true.
     * Otherwise it is set to GONE, which turns every later shortcut call for this id into a no-op.
     */
    private ViewHolder makeViewHolder(int x, int y, int w, int h, String opId, boolean isShowShortcut, boolean
            isShowAppType, int shortcutNum) {
        ViewHolder holder = null;
        View layout = mInflater.inflate(EUExUtil.getResLayoutID(
                "plugin_info_center_card_root"), null);
        if (null != layout) {
            holder = new ViewHolder();
            holder.rootView = (MyRootView) layout;
            holder.shortcutLayout = (ShortcutLayout) layout
                    .findViewById(EUExUtil.getResIdID(
                            "plugin_info_center_card_shortcut_container"));
            holder.refreshableView = (RefreshableView) layout
                    .findViewById(EUExUtil.getResIdID(
                            "plugin_info_center_card_refresh_root"));
            holder.magnetView = (MagnetView) layout.findViewById(EUExUtil
                    .getResIdID("plugin_info_center_card_magnet"));

            if (null != holder.shortcutLayout) {
                if (isShowShortcut) {
                    holder.shortcutLayout.setVisibility(View.VISIBLE);
                    holder.shortcutLayout.initShortcutView(w, h, shortcutNum);
                    holder.shortcutLayout.setShortcutListener(this);
                } else {
                    holder.shortcutLayout.setVisibility(View.GONE);
                }
            }

            if (null != holder.refreshableView) {
                holder.refreshableView.setRefreshListener(this);
            }
            if (null != holder.magnetView) {
                holder.magnetView.initMagnetView(opId, x, y, w, h, isShowAppType);
                holder.magnetView.setMagnetListener(this);
            }
        }
        return holder;
    }

    /**
     * Public lookup that returns null for an empty or unknown id.
     */
    public MyRootView getRootView(String opId) {
        MyRootView rootView = null;
        if (!TextUtils.isEmpty(opId)) {
            if (mViewHolderMap.containsKey(opId)) {
                ViewHolder viewHolder = mViewHolderMap.get(opId);
                if (null != viewHolder) {
                    rootView = viewHolder.rootView;
                }
            }
        }
        return rootView;
    }

    /**
     * Returns a strip only when it is VISIBLE. This check is what makes the shortcut methods do
     * nothing for screens opened without shortcuts.
     */
    private ShortcutLayout getShortcutLayout(String opId) {
        ShortcutLayout shortcutLayout = null;
        if (!TextUtils.isEmpty(opId)) {
            if (mViewHolderMap.containsKey(opId)) {
                ViewHolder viewHolder = mViewHolderMap.get(opId);
                if (null != viewHolder && viewHolder.shortcutLayout.getVisibility() == View.VISIBLE) {
                    shortcutLayout = viewHolder.shortcutLayout;
                }
            }
        }
        return shortcutLayout;
    }

    private RefreshableView getRefreshableView(String opId) {
        RefreshableView refreshableView = null;
        if (!TextUtils.isEmpty(opId)) {
            if (mViewHolderMap.containsKey(opId)) {
                ViewHolder viewHolder = mViewHolderMap.get(opId);
                if (null != viewHolder) {
                    refreshableView = viewHolder.refreshableView;
                }
            }
        }
        return refreshableView;
    }

    private MagnetView getMagnetView(String opId) {
        MagnetView magnetView = null;
        if (!TextUtils.isEmpty(opId)) {
            if (mViewHolderMap.containsKey(opId)) {
                ViewHolder viewHolder = mViewHolderMap.get(opId);
                if (null != viewHolder) {
                    magnetView = viewHolder.magnetView;
                }
            }
        }
        return magnetView;
    }

    @Override
    public void onRefresh(RefreshableView view) {
        if (null != mCardControllerListener) {
            mCardControllerListener.onRefresh();
        }
    }

    @Override
    public void onOpenShortcutCard(Card card) {
        if (null != mCardControllerListener && null != card) {
            mCardControllerListener.onCardOpen(card, null);
        }
    }

    @Override
    public void onAddShortcutCard(int index) {
        Utils.printInfo(TAG, "onAddShortcutCard", "index=" + index);
        if (null != mCardControllerListener) {
            mCardControllerListener.onShortcutWaitAdd(mOpId, String.valueOf(index));
        }
    }

    @Override
    public void onCardOpen(Card card, String link) {
        Utils.printInfo(TAG, "onCardOpen", "id=" + card.getId());
        if (null != mCardControllerListener) {
            mCardControllerListener.onCardOpen(card, link);
        }
    }

    @Override
    public void onCardAddEnd() {
        Utils.printInfo(TAG, "onCardAddEnd");
        if (null != mCardControllerListener) {
            mCardControllerListener.onCardsAddEnd(mOpId);
        }
    }

    @Override
    public void onCardDelete(Card card) {
        if (null != card) {
            Utils.printInfo(TAG, "onCardDelete", card.getId());
            ShortcutLayout shortcutLayout = getShortcutLayout(card.getOpId());
            if (null != shortcutLayout && shortcutLayout.isCardExist(card)) {
                shortcutLayout.deleteShortcutCardView(card);
            }
            if (null != mCardControllerListener) {
                mCardControllerListener.onCardDelete(card.getId(), "", card.getAppType());
            }
        }
    }

    @Override
    public int addToShortcut(MotionEvent event, Object object) {
        int ret = -1;
        if (null != event && null != object) {
            if (object instanceof Card) {
                Card card = (Card) object;
                Utils.printInfo(TAG, "addToShortcut", "id=" + card.getId());
                ShortcutLayout shortcutLayout = getShortcutLayout(card.getOpId());
                if (null == shortcutLayout) {
                    Utils.printInfo(TAG, "addToShortcut", "shortcutLayout == null");
                    return -1;
                }
                float x = event.getRawX();
                float y = event.getRawY();
                int[] location = new int[2];
                shortcutLayout.getLocationInWindow(location);
                shortcutLayout.getLocationOnScreen(location);
                int w = shortcutLayout.getWidth();
                int h = shortcutLayout.getHeight();
                if (x > location[0] && x < (location[0] + w) && y > location[1] && y < (location[1] + h)) {
                    return shortcutLayout.addToShortcut(event, card);
                }
            }
        }
        return ret;
    }

    @Override
    public void onDragStateChanged(boolean isDrag) {
        Utils.printInfo(TAG, "onDragStateChanged", "state=" + isDrag);
    }

    @Override
    public void onDeleteButtonStateChanged(boolean isShow) {
        Utils.printInfo(TAG, "onDeleteButtonStateChanged", "state=" + isShow);
        if (null != mCardControllerListener) {
            mCardControllerListener.onDeleteStateChanged(isShow);
        }
    }

    @Override
    public void onWeatherHiddenStateChanged(boolean isHidden) {
        Utils.printInfo(TAG, "onWeatherHiddenStateChanged", "state=" + isHidden);
        if (null != mCardControllerListener) {
            mCardControllerListener.onWeatherHiddenStateChanged(!isHidden);
        }
    }

    @Override
    public void onShortcutCardChange(String jsonData) {
        if (null != mCardControllerListener) {
            mCardControllerListener.onShortcutCardChange(jsonData);
        }
    }

    /**
     * Holds one screen's root and its three child views, all filled in by makeViewHolder. A child
     * is null when findViewById does not find it.
     */
    class ViewHolder {
        private MyRootView rootView;
        private ShortcutLayout shortcutLayout;
        private RefreshableView refreshableView;
        private MagnetView magnetView;
    }


    /**
     * Callbacks the host receives for user actions on the card screens, passed on from the view
     * listeners above.
     */
    public interface CardControllerListener {
        void onCardDelete(String cardId, String opId, String appType);

        void onCardOpen(Card card, String link);

        void onCardsAddEnd(String opId);

        void onRefresh();

        void onShortcutWaitAdd(String opId, String index);

        void onWeatherHiddenStateChanged(boolean isHidden);

        void onDeleteStateChanged(boolean isShow);

        void onFlingEvent(int type);

        void onShortcutCardChange(String jsonStr);
    }
}
