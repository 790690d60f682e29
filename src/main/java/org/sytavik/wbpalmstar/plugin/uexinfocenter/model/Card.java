/*
 * Holds one card in memory. Many of its scalar fields match columns of the card table in
 * DatabaseHelper, and its lists carry related content, images, chart data and flight details. Each
 * accessor is a plain read or write of one field with no validation, and lists are kept and
 * returned as the same references the caller passed. Some accessors share a field: setCount and
 * setNotice both write mCount, and getContentList and getCardContentList return the same list. The
 * int constants give meaning to the delete flag, the status and the fixed-shortcut value.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.model;

import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Line;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Pie;

public class Card {

    private String mId;
    private String mAppType;
    private String mPackageName;
    private String mWgtAppKey;
    private String mWgtAppId;
    private String mWgtVersion;
    private String mCardName;
    private String mIcon;
    private String mAnimtion;
    private String mTitle;
    private String mContent;
    private String mStartPage;
    private String mAppKey;
    private String mPkgUrl;
    /**
     * Separate from mWgtAppId: setWidgetAppId and setWgtAppId write different fields.
     */
    private String mWidgetAppId;
    private String mHtml;
    private int mTemplate;
    private int mUiStyle;
    /**
     * Written by both setCount and setNotice; only getNotice reads it back.
     */
    private int mCount;
    /**
     * The default 0 equals CARD_STATUS_VALLID, so a card whose status was never set reads as
     * valid.
     */
    private int mStatus;
    /**
     * Read by isAllowedDelete, where 0 (VALUE_DELETE) means the card may be deleted.
     */
    private int mIsDeleteAllowed;
    private String mOpId;
    private List<CardContent> mContentList;
    private List<CardImage> mCardImageList;
    private String iconLoc;
    private String iconLocStr;
    /**
     * Both indexes start at -1, the same default the shortcut_index column has, so an unset index
     * and a stored row without a shortcut_index both read as -1.
     */
    private int mViewIndex = -1;
    private int mShortcutIndex = -1;
    private List<Pie> mPieList;
    private Line mLine;
    private List<CardFlightInfo> mFlightInfos;
    private CardRect mCardRect;
    /**
     * Written by setShortcutFixed; CARD_SHORT_TYPE_FIXED (1) is the constant for a fixed shortcut
     * tile.
     */
    private int mFixed;
    private String mAppCategory;
    /**
     * This int flag is what isShortcutCard returns; that method yields the int as it is, not a
     * boolean.
     */
    private int mShortcutCard;

    public static final int VALUE_DELETE = 0;
    public static final int CARD_STATUS_VALLID = 0;
    public static final int CARD_STATUS_INVALID = 1;
    public static final int CARD_SHORT_TYPE_FIXED = 1;// 固定快捷磁贴

    /**
     * Leaves strings and lists null and ints 0, except the view and shortcut indexes, which start
     * at -1.
     */
    public Card() {
    }

    public String getIconLoc() {
        return iconLoc;
    }

    public void setIconLoc(String iconLoc) {
        this.iconLoc = iconLoc;
    }

    public String getIconLocStr() {
        return iconLocStr;
    }

    public void setIconLocStr(String iconLocStr) {
        this.iconLocStr = iconLocStr;
    }

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(String mCardName) {
        this.mCardName = mCardName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPkgUrl() {
        return mPkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
        mPkgUrl = pkgUrl;
    }

    public String getWgtAppId() {
        return mWgtAppId;
    }

    public void setWgtAppId(String wgtAppId) {
        mWgtAppId = wgtAppId;
    }

    public String getWgtAppKey() {
        return mWgtAppKey;
    }

    public void setWgtAppKey(String mWgtAppKey) {
        this.mWgtAppKey = mWgtAppKey;
    }

    public String getWgtVersion() {
        return mWgtVersion;
    }

    public void setWgtVersion(String mWgtVersion) {
        this.mWgtVersion = mWgtVersion;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String appType) {
        this.mAppType = appType;
    }

    public String getAnimtion() {
        return mAnimtion;
    }

    public void setAnimtion(String mAnimtion) {
        this.mAnimtion = mAnimtion;
    }

    public int getTemplate() {
        return mTemplate;
    }

    public void setTemplate(int template) {
        this.mTemplate = template;
    }

    public int getUiStyle() {
        return mUiStyle;
    }

    public void setUiStyle(int uiStyle) {
        this.mUiStyle = uiStyle;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getContent() {
        return this.mContent;
    }

    public void setCardImageList(List<CardImage> imgList) {
        this.mCardImageList = imgList;
    }

    public void setContentList(List<CardContent> contentList) {
        this.mContentList = contentList;
    }

    public List<CardContent> getContentList() {
        return mContentList;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIcon() {
        return mIcon;
    }

    public List<CardImage> getCardImageList() {
        return mCardImageList;
    }

    /**
     * Pairs with getStartPage; both use mStartPage.
     */
    public void setStartPager(String startPage) {
        mStartPage = startPage;
    }

    public String getStartPage() {
        return mStartPage;
    }

    public void setWidgetAppId(String widgetAppId) {
        this.mWidgetAppId = widgetAppId;
    }

    public String getWidgetAppId() {
        return mWidgetAppId;
    }

    public void setAppKey(String appKey) {
        this.mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }

    /**
     * Uses the same field as setCount, so a later setCount overwrites the notice value, and the
     * reverse.
     */
    public void setNotice(int notice) {
        this.mCount = notice;
    }

    public int getNotice() {
        return this.mCount;
    }

    public String getUrl() {
        return "http://m.baidu.com";
    }

    public int getDeleteAllowed() {
        return mIsDeleteAllowed;
    }

    public void setDeleteAllowed(int isDeleteAllowed) {
        this.mIsDeleteAllowed = isDeleteAllowed;
    }

    public void setOpId(String opid) {
        this.mOpId = opid;
    }

    public String getOpId() {
        return this.mOpId;
    }

    /**
     * Shows only id, name and shortcut index, e.g. {id=7, name=Mail, shortcutindex=-1}; unset
     * strings print as null.
     */
    @Override
    public String toString() {
    	return "{id=" + getId() + ", name=" + getCardName() + ", shortcutindex=" + getShortcutIndex() + "}";
    }

    /**
     * True only when the stored flag equals VALUE_DELETE (0). A new card, whose flag is still 0,
     * is deletable, while setDeleteAllowed(1) makes this false.
     */
    public boolean isAllowedDelete() {
        return mIsDeleteAllowed == VALUE_DELETE;
    }

    public CardRect getCardRect() {
        return mCardRect;
    }

    public void setCardRect(CardRect cardRect) {
        mCardRect = cardRect;
    }

    /**
     * Returns the same list as getContentList.
     */
    public List<CardContent> getCardContentList() {
        return mContentList;
    }

    public void setViewIndex(int index) {
        mViewIndex = index;
    }

    public int getViewIndex() {
        return mViewIndex;
    }

    public void setShortcutIndex(int shortcutIndex) {
        mShortcutIndex = shortcutIndex;
    }

    public int getShortcutIndex() {
        return mShortcutIndex;
    }

    public void setFlightInfos(List<CardFlightInfo> flightInfos) {
        mFlightInfos = flightInfos;
    }

    public List<CardFlightInfo> getFlightInfos() {
        return mFlightInfos;
    }

    public void setAppCategory(String appCategory) {
        mAppCategory = appCategory;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public List<Pie> getPieList() {
        return mPieList;
    }

    public void setPieList(List<Pie> list) {
        mPieList = list;
    }

    public void setLine(Line line) {
        mLine = line;
    }

    public Line getLine() {
        return mLine;
    }

    public String getHtml() {
        return mHtml;
    }

    public void setHtml(String html) {
        mHtml = html;
    }
    
    public void setShortcutFixed(int fixed) {
        mFixed = fixed;
    }
    
    public int getShortcutFixed() {
        return mFixed;
    }
    
    public void setShorcutCard(int shortcutCard) {
        mShortcutCard = shortcutCard;
    }
    
    public int isShortcutCard() {
        return mShortcutCard;
    }
}
