/*
 * Holds one shortcut-center card as plain mutable fields with getters and setters; JsonParser
 * fills it from JSON, and the sorting helpers order cards by shortcut index. Beyond plain field
 * access, setCount and setNotice share one counter, isAllowedDelete derives a flag from the delete
 * field, setViewIndex logs each change, and toString prints only id, name and shortcut index. The
 * view index and the shortcut index both default to -1 until they are set.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model;

import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.db.Debug;

public class Card {

	/**
	 * Equals the mFixed value that the field comment below describes as fixed.
	 */
	public static final int CARD_SHORT_TYPE_FIXED = 1;
	public static final int VALUE_DELETE = 0;
	/**
	 * Values for mStatus; parseAddCardInfo stores 0 when the status key is absent, which equals
	 * CARD_STATUS_VALLID.
	 */
	public static final int CARD_STATUS_VALLID = 0;
	public static final int CARD_STATUS_INVALID = 1;

	private String iconLoc; // 位置，如f1、f2
	private String iconLocStr; // 位置的字符串形式

	/**
	 * Both parsers fill this from the tabName key, not from a name key.
	 */
	private String mCardName; // 卡片名称
	private String mPackageName; // 包名
	private String mPkgUrl;

	private String mAppKey;
	/**
	 * Both parsers store the wgtAppId key here through setWidgetAppId, while mWgtAppId is written
	 * only through setWgtAppId.
	 */
	private String mWidgetAppId;
	private String mWgtAppId;
	private String mWgtAppKey;
	private String mWgtVersion;
	private String mId; // 卡片的id标记
	private String mAppType;

	private String mAnimtion; // 动画类型
	private int mUiStyle; // uiStyle
	private int mTemplate; // 模板
	private int mShortcutCard;
	private String mContent; // 需显示的内容
	private String mHtml;
	private String mIcon; // 卡片icon的路径
	/**
	 * Shared by setCount and setNotice, so getNotice returns whichever value was written last.
	 */
	private int mCount; // 卡片提醒数量
	private int mViewIndex = -1; // view的顺序

	/**
	 * Stays -1 until setShortcutIndex is called; the sorts in SortUtil and Utils then place such
	 * cards ahead of any with index 0 or more.
	 */
	private int mShortcutIndex = -1;

	private int mFixed; // 是否固定 0:不固定1:固定
	private int mStatus;
	private String mTitle; // 卡片的标题
	private String mStartPage; // 卡片的url
	/**
	 * parseAddCardInfo gives every card of one batch the same value, and setViewIndex includes it
	 * in its log line.
	 */
	private String mOpId;
	/**
	 * parseAddCardInfo reads this with optInt, so a missing key gives 0 and the card counts as
	 * deletable.
	 */
	private int mIsDeleteAllowed; // 是否允许删除，0表示允许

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

	public void setCardName(String name) {
		this.mCardName = name;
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
		this.mPkgUrl = pkgUrl;
	}

	public String getWgtAppId() {
		return mWgtAppId;
	}

	public void setWgtAppId(String wgtAppId) {
		this.mWgtAppId = wgtAppId;
	}

	public String getWgtAppKey() {
		return mWgtAppKey;
	}

	public void setWgtAppKey(String wgtAppKey) {
		this.mWgtAppKey = wgtAppKey;
	}

	public String getWgtVersion() {
		return mWgtVersion;
	}

	public void setWgtVersion(String wgtVersion) {
		this.mWgtVersion = wgtVersion;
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

	public void setAnimtion(String animtion) {
		this.mAnimtion = animtion;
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

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getContent() {
		return mContent;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public void setCount(int mCount) {
		this.mCount = mCount;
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

	public void setStartPager(String startPage) {
		this.mStartPage = startPage;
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
	 * Writes the same field as setCount.
	 */
	public void setNotice(int mCount) {
		this.mCount = mCount;
	}

	public int getNotice() {
		return mCount;
	}

	/**
	 * Returns one constant string and reads no field; the card's own page is available from
	 * getStartPage.
	 */
	public String getUrl() {
		return "http://m.baidu.com";
	}

	public int getDeleteAllowed() {
		return mIsDeleteAllowed;
	}

	public void setDeleteAllowed(int mIsDeleteAllowed) {
		this.mIsDeleteAllowed = mIsDeleteAllowed;
	}

	public void setOpId(String opid) {
		this.mOpId = opid;
	}

	public String getOpId() {
		return mOpId;
	}

	public boolean isAllowedDelete() {
		// True only for 0; any other value, such as 1 or -1, forbids deletion.
		return mIsDeleteAllowed == 0;
	}

	public void setViewIndex(int viewIndex) {
		// Logs the opId, the card id and the new index before storing the index.
		Debug.log("Card", "setViewIndex", "opId: " + mOpId +
				", cardId: " + mId + ", viewIndex ", viewIndex + "");
		this.mViewIndex = viewIndex;
	}

	public int getViewIndex() {
		return this.mViewIndex;
	}

	/**
	 * 视图在shortcut中显示的索引，0开始，默认为-1
	 *
	 * @param shortcutIndex
	 */
	public void setShortcutIndex(int shortcutIndex) {
		this.mShortcutIndex = shortcutIndex;
	}

	public int getShortcutIndex() {
		return this.mShortcutIndex;
	}

	public void setAppCategory(String appCategory) {
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getHtml() {
		return mHtml;
	}

	public void setHtml(String html) {
		this.mHtml = html;
	}

	public void setShortcutFixed(int fixed) {
		this.mFixed = fixed;
	}

	public int getShortcutFixed() {
		return mFixed;
	}

	public void setShorcutCard(int b) {
		this.mShortcutCard = b;
	}

	/**
	 * Returns the raw int given to setShorcutCard rather than a boolean.
	 */
	public int isShortcutCard() {
		return mShortcutCard;
	}

	@Override
	public String toString() {
		// Prints only three fields, e.g. {id=7, name=Mail, shortcutindex=-1} for an unplaced card;
		// null fields print as null.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("id=").append(this.getId());
		sb.append(", ");
		sb.append("name=").append(this.getCardName());
		sb.append(", ");
		sb.append("shortcutindex=").append(this.getShortcutIndex());
		sb.append("}");
		return sb.toString();
	}
}
