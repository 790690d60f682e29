/*
 * Holds one image of a card, with fields matching the card_image table: source, link and title,
 * plus card_id, op_id and app_type, the same three keys the card and card_content tables carry.
 * Accessors only store and return fields, and everything stays null until set because the empty
 * constructor assigns nothing.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.model;

public class CardImage {

    private String mSrc;
    private String mLink;
    private String mTitle;
    private String mCardId;
    private String mOpId;
    private String mAppType;

    public CardImage() {
    }

    public void setSrc(String src) {
        this.mSrc = src;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getSrc() {
        return mSrc;
    }

    public String getLink() {
        return mLink;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    public void setOpId(String opid) {
        this.mOpId = opid;
    }

    public String getOpId() {
        return this.mOpId;
    }

    public void setAppType(String appType) {
        this.mAppType = appType;
    }

    public String getAppType() {
        return this.mAppType;
    }

}
