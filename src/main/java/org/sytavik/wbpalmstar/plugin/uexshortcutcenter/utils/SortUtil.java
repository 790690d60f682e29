/*
 * Sorts a card list in place by ascending shortcut index and returns that same list, or returns
 * null for a null or empty list.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;

public class SortUtil {

	public static List<Card> sortShortcut(List<Card> cards) {
		if (cards == null || cards.size() == 0) {
			return null;
		}
		// 按照shortcut索引升序排列
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card card1, Card card2) {
				// The subtraction puts unset cards first: comparing -1 with 3 gives -4, so the
				// card with -1 comes before the card with 3.
				return card1.getShortcutIndex() - card2.getShortcutIndex();
			}
		});
		return cards;
	}

}
