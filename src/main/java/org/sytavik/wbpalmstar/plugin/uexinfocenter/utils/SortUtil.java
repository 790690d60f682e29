/*
 * Orders card lists in place with Collections.sort. Cards are sorted by their on-screen rectangle,
 * top first and then left, and shortcut cards by their shortcut index.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardRect;

public class SortUtil {

	/**
	 * 对list中的card进行排序
	 * <p>if no element existed in the cards list, return null
	 * <p>In card list, every element isn't null
	 * <p>按照从上到下，从左到右的顺序先上后左的原则进行排序
	 */
	public static List<Card> sortCards(List<Card> cardList) {
		// Null and empty lists give null. Otherwise the same list object is sorted in place and
		// returned.
		if ((cardList == null) || cardList.size()==0) {
			return null;
		}
		Collections.sort(cardList, new Comparator<Card>(){

			@Override
			public int compare(Card c1, Card c2) {
				CardRect rect1 = c1.getCardRect();
				CardRect rect2 = c2.getCardRect();
				// Example: cards with tops 10 and 10 and lefts 40 and 5 compare by left, so the
				// second card comes first. Equal rectangles keep their order because
				// Collections.sort is stable.
				int top = rect1.getTop() - rect2.getTop();
				if (top == 0) {
					return rect1.getLeft() - rect2.getLeft();
				} else {
					return top;
				}
			}
			
		});
		return cardList;
	}
	
	public static List<Card> sortShortcut(List<Card> shortcutCards){
		if ((shortcutCards == null) || shortcutCards.size() == 0) {
			return null;
		}
		Collections.sort(shortcutCards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				// Sorts ascending by shortcut index, so a lower index comes first.
				return (c1.getShortcutIndex() - c2.getShortcutIndex());
			}
			
		});
		return shortcutCards;
	}
	
}
