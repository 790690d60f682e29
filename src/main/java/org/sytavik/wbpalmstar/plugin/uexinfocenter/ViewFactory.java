/*
 * Each builder inflates a layout by resource name through the inherited context, sets the given
 * params, tags the view with its Card and fills it through updateCardView. updateCardView can be
 * called again on the same view when the card changes. The weather helpers fill a separate layout,
 * and the flipping helpers start and stop a card view's image flipper. The inherited context must
 * be set before any of these run.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Pie;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.view.ChartView;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardFlightInfo;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardImage;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardType;

/**
 * Builds the info center's views. init, the text, image and size helpers come from
 * uexShortcutCenter's ViewFactory; the card and weather builders and this plug-in's flipper are
 * here. Each card view is tagged with its Card and laid out with the given params.
 */
public class ViewFactory extends org.sytavik.wbpalmstar.plugin.uexshortcutcenter.ViewFactory {

    /**
     * The small, middle and large cards share one layout and differ only in the params passed in.
     */
    public static View createSmallCardView(int template, Card card, FrameLayout.LayoutParams lp) {
        return createCardView("plugin_info_center_card", card, lp);
    }

    public static View createMiddleCardView(int template, Card card, FrameLayout.LayoutParams lp) {
        return createCardView("plugin_info_center_card", card, lp);
    }

    public static View createLargeCardView(int template, Card card, FrameLayout.LayoutParams lp) {
        return createCardView("plugin_info_center_card", card, lp);
    }

    /**
     * Follows the same path as the other cards but uses the layout that holds a WebView, so
     * updateCardView can load the card's HTML.
     */
    public static View createLargeWebView(int template, Card card, FrameLayout.LayoutParams lp) {
        return createCardView("plugin_info_center_card_web", card, lp);
    }

    /** Shows the card's current data in its view. */
    public static void updateCardView(View cardView, Card card) {
        if (cardView == null || card == null) {
            return;
        }
        // An empty title falls back to the card's name, and an empty icon falls back to its local
        // icon string.
        String title = TextUtils.isEmpty(card.getTitle()) ? card.getCardName() : card.getTitle();
        setText((TextView) find(cardView, "plugin_info_center_card_title"), title);
        String icon = TextUtils.isEmpty(card.getIcon()) ? card.getIconLocStr() : card.getIcon();
        setImageViewData((ImageView) find(cardView, "plugin_info_center_card_icon"), icon);
        TextView notice = (TextView) find(cardView, "plugin_info_center_card_notice");
        if (notice != null) {
            notice.setText(String.valueOf(card.getNotice()));
            // A notice of 3 shows "3"; 0 or less hides the badge.
            notice.setVisibility(card.getNotice() > 0 ? View.VISIBLE : View.GONE);
        }
        setText((TextView) find(cardView, "plugin_info_center_card_content"), describe(card));

        ViewFlipper flipper = (ViewFlipper) find(cardView, "plugin_info_center_viewflipper");
        List<CardImage> images = card.getCardImageList();
        if (flipper != null && images != null) {
            // Cleared first so a repeated update replaces the images instead of adding to them.
            // Each image view carries its CardImage as its tag. A null list leaves the flipper
            // untouched.
            flipper.removeAllViews();
            for (CardImage image : images) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setTag(image);
                setImageViewData(iv, image.getSrc());
                flipper.addView(iv);
            }
            flipper.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
            if (!images.isEmpty()) {
                flipper.startFlipping();
            }
        }

        ViewGroup chart = (ViewGroup) find(cardView, "plugin_info_center_card_chart");
        if (chart != null && card.getLine() != null) {
            // The chart view is rebuilt on each update: bars for the large bar template, lines for
            // every other one. A null line leaves the container as it was.
            chart.removeAllViews();
            ChartView chartView = new ChartView(mContext);
            chartView.setViewType(card.getTemplate() == CardType.TEMPLATE_LARGE_BAR
                    ? ChartView.VIEW_TYPE_BAR : ChartView.VIEW_TYPE_LINE);
            chartView.setLine(card.getLine());
            chart.addView(chartView);
            chart.setVisibility(View.VISIBLE);
        }

        WebView web = (WebView) find(cardView, "plugin_uex_info_center_webview");
        if (web != null && !TextUtils.isEmpty(card.getHtml())) {
            // Loaded with no base URL. An empty html string keeps whatever the view showed before.
            web.loadDataWithBaseURL(null, card.getHtml(), "text/html", "utf-8", null);
        }
    }

    /** A view of the weather: icon, temperature and city. */
    public static View createWeatherView(String icon, String temperature, String city) {
        // Inflated without a parent, so the view has no layout params until it is added to one.
        View view = LayoutInflater.from(mContext).inflate(
                EUExUtil.getResLayoutID("plugin_info_center_weather"), null);
        upeateWeatherView(view, icon, temperature, city);
        return view;
    }

    /** The weather view takes a third of the panel's width. */
    public static void setWeatherViewSize(View view, int viewWidth) {
        // getLayoutParams is null for a view not yet added to a parent, so call this after adding
        // it. A width of 1000 gives 333, by integer division.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = viewWidth / 3;
        view.setLayoutParams(lp);
    }

    public static void upeateWeatherView(View view, String icon, String temperature, String city) {
        setImageViewData((ImageView) find(view, "plugin_info_center_weather_icon"), icon);
        setText((TextView) find(view, "plugin_info_center_weather_temperature"), temperature);
        setText((TextView) find(view, "plugin_info_center_weather_city"), city);
    }

    public static void startFlipping(View view) {
        ViewFlipper flipper = (ViewFlipper) find(view, "plugin_info_center_viewflipper");
        // Starts only when there are images; stopping needs no such check.
        if (flipper != null && flipper.getChildCount() > 0) {
            flipper.startFlipping();
        }
    }

    public static void stopFlipping(View view) {
        ViewFlipper flipper = (ViewFlipper) find(view, "plugin_info_center_viewflipper");
        if (flipper != null) {
            flipper.stopFlipping();
        }
    }

    private static View createCardView(String layout, Card card, FrameLayout.LayoutParams lp) {
        View view = LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID(layout), null);
        // Params are set before the tag and the fill, so the caller gets a view ready to add. The
        // tag lets the caller get the Card back from the view.
        view.setLayoutParams(lp);
        view.setTag(card);
        updateCardView(view, card);
        return view;
    }

    private static View find(View view, String id) {
        // Looks the id up by name and returns null when the layout has no such view.
        return view.findViewById(EUExUtil.getResIdID(id));
    }

    /** The card's text: its content, then a line for each flight and each pie slice. */
    private static String describe(Card card) {
        StringBuilder sb = new StringBuilder(card.getContent() == null ? "" : card.getContent());
        if (card.getFlightInfos() != null) {
            for (CardFlightInfo info : card.getFlightInfos()) {
                if (info != null) {
                    sb.append('\n').append(info.getFlightNo()).append(' ').append(info.getStart())
                            .append('-').append(info.getArrive()).append(' ').append(info.getStatus());
                }
            }
        }
        if (card.getPieList() != null) {
            for (Pie pie : card.getPieList()) {
                // Each slice's value is taken as a fraction: 0.256 rounds to 26%.
                sb.append('\n').append(pie.getName()).append(' ')
                        .append(Math.round(pie.getValue() * 100)).append('%');
            }
        }
        // trim drops the leading newline when there is no content: no content and one flight X1
        // from A to B with status ok gives "X1 A-B ok".
        return sb.toString().trim();
    }
}
