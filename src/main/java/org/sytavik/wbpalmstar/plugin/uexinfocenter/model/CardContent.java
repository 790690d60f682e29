/*
 * Plain holder for one card text line. Each setter stores its argument unchanged and each getter
 * returns it, so every field stays null until set. The ids are kept as strings with no parsing or
 * checks.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.model;

/**
 * One text line of a card. cardId, opId, appType and content correspond by name to the columns of
 * card_content.
 */
public class CardContent {

    private String mCardId;
    private String mOpId;
    private String mAppType;
    private String mContent;

    public CardContent() {
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    public String getOpId() {
        return mOpId;
    }

    public void setOpId(String opId) {
        mOpId = opId;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
