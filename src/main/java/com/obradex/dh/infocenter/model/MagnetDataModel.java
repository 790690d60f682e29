/*
 * A mutable data holder with one private field and one plain getter/setter pair for each JSON key.
 * The layout numbers and the download and fixed flags are ints; everything else, versions and
 * indexes included, is a String. Parsing, range checks and comparisons therefore fall to whoever
 * fills or reads the object. Nothing here is validated or copied.
 */
package com.obradex.dh.infocenter.model;

/**
 * One screen, block or tile as the page describes it. Each field is read from the JSON key of the
 * same name (JSONDataAnalysis), and ObjectToJSON writes the tile keys back. status is "3001" for
 * an all-apps tile that is also pinned, "3002" for one that is not.
 */
public class MagnetDataModel {

    /**
     * x, y and height are ints, so a key missing from the JSON leaves 0 here rather than null.
     */
    private int x;
    private int y;
    private int height;
    /**
     * Kept as free text; nothing here checks it against a fixed set of values.
     */
    private String type;
    private String opId;
    private String backgroundColor;
    private String title;
    /**
     * maxRowNum and maxShowRowNum also default to 0; the class does not require maxShowRowNum to
     * be at most maxRowNum.
     */
    private int maxRowNum;
    private int maxShowRowNum;
    private String icon;
    private String id;
    private String tilesname;
    private String appId;
    private String startPage;
    private String userRole;
    private String appCategory;
    /**
     * Versions are held as text, so compareTo orders them character by character: "10" comes
     * before "9".
     */
    private String maxPatchVersion;
    private String maxVersion;
    private String patchPkgUrl;
    private String pkgUrl;
    private String badge;
    private String badgeStyle;
    private String downloadTime;
    /**
     * Indexes are strings too; sorting them as text puts "10" before "2", so they need to be
     * parsed before any numeric ordering.
     */
    private String allIndex;
    private String topIndex;
    /**
     * download and fixed are 0 when unset, and the class sets no limit on their values.
     */
    private int download;
    private int fixed;
    private String index;
    /**
     * Status codes are strings, so testing for "3001" or "3002" needs equals, not ==.
     */
    private String status;
    private String tip;
    /**
     * Progress comes in two text forms, and neither is parsed or kept in step with the other here.
     */
    private String progressString;
    private String progress;

    /**
     * The getters return fields exactly as stored; String fields never set return null.
     */
    public int getX() {
        return x;
    }

    /**
     * The setters store whatever they are given, null included, with no check and no copy.
     */
    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMaxRowNum() {
        return maxRowNum;
    }

    public void setMaxRowNum(int maxRowNum) {
        this.maxRowNum = maxRowNum;
    }

    public int getMaxShowRowNum() {
        return maxShowRowNum;
    }

    public void setMaxShowRowNum(int maxShowRowNum) {
        this.maxShowRowNum = maxShowRowNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTilesname() {
        return tilesname;
    }

    public void setTilesname(String tilesname) {
        this.tilesname = tilesname;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStartPage() {
        return startPage;
    }

    public void setStartPage(String startPage) {
        this.startPage = startPage;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public String getMaxPatchVersion() {
        return maxPatchVersion;
    }

    public void setMaxPatchVersion(String maxPatchVersion) {
        this.maxPatchVersion = maxPatchVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getPatchPkgUrl() {
        return patchPkgUrl;
    }

    public void setPatchPkgUrl(String patchPkgUrl) {
        this.patchPkgUrl = patchPkgUrl;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getBadgeStyle() {
        return badgeStyle;
    }

    public void setBadgeStyle(String badgeStyle) {
        this.badgeStyle = badgeStyle;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getAllIndex() {
        return allIndex;
    }

    public void setAllIndex(String allIndex) {
        this.allIndex = allIndex;
    }

    public String getTopIndex() {
        return topIndex;
    }

    public void setTopIndex(String topIndex) {
        this.topIndex = topIndex;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getProgressString() {
        return progressString;
    }

    public void setProgressString(String progressString) {
        this.progressString = progressString;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
