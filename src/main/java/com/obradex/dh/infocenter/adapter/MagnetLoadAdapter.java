/*
 * Binds a list of MagnetDataModel entries to grid tiles, each with an icon, a name cut to six
 * characters and a button area whose look follows the save/edit mode. Callers wire it up with
 * initParm (plugin object, grid, handler) and init (list, title, callback, opId); click handling
 * reads all of these, so both must run before the user can tap. Each binding attaches a
 * ClickListener holding its position. In saved mode a tile tap sends a JSON event to the plugin
 * object. A button-area tap either adds the entry or plays a shrink animation and then deletes it.
 * The update methods rewrite the visible child views in place instead of asking the grid to
 * rebind. Setting addType to DH_ADD makes the tile at the last position play a scale animation
 * once.
 */
package com.obradex.dh.infocenter.adapter;

import com.obradex.dh.infocenter.Utils.ContantsUtils;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obradex.dh.infocenter.EUEXObradexCard;
import com.obradex.dh.infocenter.Utils.AnimationListenerUtils;
import com.obradex.dh.infocenter.Utils.AnimationUtil;
import com.obradex.dh.infocenter.Utils.CommonMethodUtils;
import com.obradex.dh.infocenter.Utils.DHHandler;
import com.obradex.dh.infocenter.Utils.DebugLog;
import com.obradex.dh.infocenter.bitmap.PicassoBitmap;
import com.obradex.dh.infocenter.callback.AnimationListenerCallBack;
import com.obradex.dh.infocenter.callback.ControllerCallBack;
import com.obradex.dh.infocenter.json.ObjectToJSON;
import com.obradex.dh.infocenter.model.MagnetDataModel;
import com.obradex.dh.infocenter.view.HeaderGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class MagnetLoadAdapter extends BaseAdapter {

    /**
     * Grid positions are indexes into this list; init and initList clear it and refill it from the
     * caller's list, so the list object is the adapter's own while the entries are shared.
     */
    public List<MagnetDataModel> modelList = new ArrayList<MagnetDataModel>();
    private LayoutInflater mInflater;
    private Context context;
    private int maxRowNum;
    private String opType;
    private String title;
    private String opId;
    private ControllerCallBack back;
    private Resources resources;
    private EUEXObradexCard euexObradexCard;
    public HeaderGridView gridView;
    private DHHandler mHandler;
    /**
     * Starts in saved mode; editOrSave and getEDitType read it on every binding or tap, so a
     * change made through type() only appears on tiles that are rebound or updated afterwards.
     */
    private int saveOrEdittype = ContantsUtils.MODE_SAVED;
    /**
     * Only the value DH_ADD matters here; once the last tile has been animated it is reset to "",
     * so later rebinds of that tile do not animate again.
     */
    private String addType = "DELETE";
    public int curPos = 1000000;

    public MagnetLoadAdapter(Context context, String opType, int maxRowNum) {
        super();
        this.context = context;
        this.opType = opType;
        this.maxRowNum = maxRowNum;
        resources = context.getResources();
    }

    /**
     * euexObradexCard and gridView stay null until this runs; button-area clicks and saved-mode
     * taps dereference them.
     */
    public void initParm(EUEXObradexCard euexObradexCard, HeaderGridView gridView, DHHandler handler) {
        this.euexObradexCard = euexObradexCard;
        this.gridView = gridView;
        this.mHandler = handler;
    }

    /**
     * 设置应用列表、标题及回调
     */
    public void init(List<MagnetDataModel> model, String title,
                     ControllerCallBack back, String opId) {
        modelList.clear();
        modelList.addAll(model);
        this.title = title;
        this.back = back;
        this.opId = opId;
    }

    /**
     * 替换应用列表
     */
    public void initList(List<MagnetDataModel> model) {
        // No refresh is triggered here; the grid shows the new entries only when it next rebinds
        // its children.
        modelList.clear();
        modelList.clear();
        modelList.addAll(model);
    }

    /**
     * 添加应用时更新UI类型
     */
    public void initAdd(String type) {
        addType = type;
    }

    /**
     * 设置保存或编辑状态
     */
    public void type(int type) {
        saveOrEdittype = type;
    }

    @Override
    public int getCount() {
        return modelList.size() != 0 ? modelList.size() : 0;
    }

    @Override
    public MagnetDataModel getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item ID, so IDs follow positions rather than entries when
        // the list changes.
        return position;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = getView(convertView, position);
        return view;
    }

    public View getView(View convertView, int position) {
        final ViewHolder holder;
        // A new tile gets a fixed size of a quarter by a fifth of the screen width; on a
        // 1080-pixel-wide screen that is 270 by 216.
        if (convertView == null) {
            holder = new ViewHolder();
            mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(EUExUtil
                    .getResLayoutID("plugin_infocenter_dh_item_type_0"), null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                CommonMethodUtils.getScreenWidth() / 4,
                CommonMethodUtils.getScreenWidth() / 5));
            holder.plugin_infocenter_dh_gridview_item_id_0 = (ImageView) convertView
                    .findViewById(EUExUtil
                            .getResIdID("plugin_infocenter_dh_gridview_item_id_0"));
            holder.plugin_infocenter_dh_gridview_btton_id_0 = (ImageView) convertView
                    .findViewById(EUExUtil
                            .getResIdID("plugin_infocenter_dh_gridview_btton_id_0"));
            holder.plugign_infocenter_dh_gridview_item_textview_id_0 = (TextView) convertView
                    .findViewById(EUExUtil
                            .getResIdID("plugign_infocenter_dh_gridview_item_textview_id_0"));
            holder.plugin_infocenter_dh_button_area_id = (LinearLayout) convertView
                    .findViewById(EUExUtil
                            .getResIdID("plugin_infocenter_dh_button_area_id"));
            holder.plugin_infocenter_dh_item_id = (LinearLayout) convertView
                    .findViewById(EUExUtil
                            .getResIdID("plugin_infocenter_dh_item_id"));
            holder.plugin_infocenter_dh_gridview_btton_id_1 = (ImageView) convertView
                    .findViewById(EUExUtil
                            .getResIdID("plugin_infocenter_dh_gridview_btton_id_1"));
            holder.plugin_infocenter_dh_gridview_btton_id_2 = (ImageView) convertView
                    .findViewById(EUExUtil
                            .getResIdID("plugin_infocenter_dh_gridview_btton_id_2"));
            // The holder is stored as the tag; recycled views and the update methods below read it
            // back instead of searching the view tree again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are replaced on every binding because a recycled view may now show another
        // position, and each ClickListener holds the position it was bound with.
        holder.plugin_infocenter_dh_item_id.setOnClickListener(new ClickListener(position, holder));
        holder.plugin_infocenter_dh_button_area_id.setOnClickListener(new ClickListener(position, holder));
        Log.i("MagnetLoadAdapter", "MagnetLoadAdapter");
        setView(holder, position);
        if (ContantsUtils.DH_ADD.equals(addType)) {
            if (position == modelList.size() - 1) {
                AnimationUtil.ScaleOutAnimation(convertView, null);
                addType = "";
            }
        }
        return convertView;
    }

    /**
     * 设置单个应用的视图内容
     */
    public void setView(ViewHolder holder, int position) {
        if (position <= modelList.size()) {
            MagnetDataModel model = modelList.get(position);
            editOrSave(holder, model, position);
            String tilesename = model.getTilesname();
            // A name longer than six characters keeps its first six and gains "...": "Calendar"
            // becomes "Calend...". An empty name leaves the text view unchanged.
            if (!TextUtils.isEmpty(tilesename)) {
                holder.plugign_infocenter_dh_gridview_item_textview_id_0
                        .setText(tilesename.length() > 6 ? tilesename.substring(0, 6)
                                + "..." : tilesename);
            }
            loadTheCached(model, holder);
        }
    }

    /**
     * 更新每个GridView的Item
     */
    public void updateItem(int refreshItemPosition, GridView gridView) {
        try {
            // Writes straight into the visible child views instead of rebinding through the grid.
            // Child (i - first visible position) shows item i; only the visible children are written.
            int first = gridView.getFirstVisiblePosition();
            // With the first visible position at 8 and four children on screen, i runs 8 to 11, so
            // entry i is written to child i - 8.
            for (int i = first; i < modelList.size() && i - first < gridView.getChildCount(); i++) {
                ViewHolder holder = (ViewHolder) gridView.getChildAt(i - first).getTag();
                MagnetDataModel model = modelList.get(i);
                String tilesename = model.getTilesname();
                if (!TextUtils.isEmpty(tilesename)) {
                    holder.plugign_infocenter_dh_gridview_item_textview_id_0
                            .setText(tilesename.length() > 6 ? tilesename.substring(0, 6)
                                    + "..." : tilesename);
                }
                loadTheCached(modelList.get(i), holder);
                Log.i("setProgress", "==更新UI==");
            }
        } catch (Exception e) {
            // Any exception ends the loop at that child; later children keep their old content,
            // and the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 更新图标状态
     */
    public void updateIcon(GridView gridView, List<MagnetDataModel> modelList) {
        Log.i("MagnetLoadAdapter1", "gridView.getCount()====" + gridView.getCount());
        try {
            // Walks the list passed in, not the adapter's own list. Each child at index
            // (i - first visible position) is matched with entry i of that list.
            int first = gridView.getFirstVisiblePosition();
            for (int i = first; i < modelList.size() && i - first < gridView.getChildCount(); i++) {
                Log.i("MagnetLoadAdapter1", "i====" + i);
                ViewHolder holder = (ViewHolder) gridView.getChildAt(i - first).getTag();
                MagnetDataModel model = modelList.get(i);
                // The mode comes from this adapter while the entry comes from the list passed in,
                // so both must agree on positions.
                editOrSave(holder, model, i);
            }
            // Invalidates the grid given to initParm, not the gridView argument.
            this.gridView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateOneIcon(GridView gridView, List<MagnetDataModel> modelList, int position) {
        Log.i("MagnetLoadAdapter1", "gridView.getCount()====" + gridView.getCount());
        try {
            Log.i("MagnetLoadAdapter1", "i====" + position);
            // The position is used directly as the child index with no offset for the first
            // visible position, so it addresses the position-th child on screen.
            ViewHolder holder = (ViewHolder) gridView.getChildAt(position).getTag();
            MagnetDataModel model = modelList.get(position);
            editOrSave(holder, model, position);
            gridView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addOneView(int position) {

    }

    public void deleteOneView(int position) {

    }

    /**
     * 编辑or取消
     */

    public void editOrSave(ViewHolder holder, MagnetDataModel model, int position) {
        // Saved mode hides the button area with INVISIBLE, so its space stays reserved, and
        // applies the tile background. Edit mode shows the area, passes 0 to clear the background,
        // and then lets showState choose which button icon appears. Any other mode value leaves
        // the tile as it was.
        if (saveOrEdittype == ContantsUtils.MODE_SAVED) {
            setDHVisibility(holder, View.INVISIBLE);
            setDHBackgroundResource(holder, EUExUtil
                    .getResDrawableID("plugin_infocenter_dh_button_bg"));
        } else if (saveOrEdittype == ContantsUtils.MODE_EDIT) {
            setDHVisibility(holder, View.VISIBLE);
            setDHBackgroundResource(holder, 0);
            showState(holder, model, position);
        }
    }

    public void setDHVisibility(ViewHolder holder, int type) {
        holder.plugin_infocenter_dh_button_area_id
                .setVisibility(type);
    }

    public void setDHBackgroundResource(ViewHolder holder, int type) {
        holder.plugin_infocenter_dh_item_id
                .setBackgroundResource(type);
    }

    /**
     * 非编辑状态下的点击回调方法
     */
    public void getEDitType(int position) {
        // Taps in edit mode fall through silently; in saved mode the entry, the constant 0 and the
        // position are turned into JSON and passed to onCardTap.
        if (saveOrEdittype == ContantsUtils.MODE_SAVED) {
            String onCardTap = ObjectToJSON.onCardTapJson(modelList.get(position), 0, position).toString();
            euexObradexCard.onCardTap(onCardTap);
        }
    }

    /**
     * 加载图片
     */
    public void loadTheCached(MagnetDataModel model, ViewHolder holder) {
        String iconUrl = model.getIcon();
        int download = model.getDownload();
        // Entries whose download flag is 1 are loaded without the PicassoBitmap transform. Every
        // other value gets the transform, and an empty URL in either path falls back to the
        // plugin_infocenter_dh_bg drawable.
        if (download == 1) {
            linght(iconUrl, holder, download);
        } else {
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso
                        .with(context)
                        .load(iconUrl)
                        .transform(new PicassoBitmap())
                        .placeholder(
                                EUExUtil.getResDrawableID("plugin_infocenter_dh_bg"))
                        .into(holder.plugin_infocenter_dh_gridview_item_id_0);
            } else {
                Picasso
                        .with(context)
                        .load(EUExUtil
                                .getResDrawableID("plugin_infocenter_dh_bg"))
                        .into(holder.plugin_infocenter_dh_gridview_item_id_0);
            }
        }
    }

    /**
     * 是否高亮显示
     */
    public void linght(String iconUrl, ViewHolder holder, int download) {
        // Same fallback as loadTheCached: an empty URL shows the background drawable, otherwise
        // the URL loads with that drawable as placeholder, untransformed.
        if (TextUtils.isEmpty(iconUrl)) {
            Picasso
                    .with(context)
                    .load(EUExUtil.getResDrawableID("plugin_infocenter_dh_bg"))
                    .into(holder.plugin_infocenter_dh_gridview_item_id_0);
        } else {
            Picasso
                    .with(context)
                    .load(iconUrl)
                    .placeholder(
                            EUExUtil.getResDrawableID("plugin_infocenter_dh_bg"))
                    .into(holder.plugin_infocenter_dh_gridview_item_id_0);
        }
    }

    public void showState(ViewHolder holder, MagnetDataModel model, int position) {
        // A fixed entry hides the whole button area, overriding the VISIBLE set by editOrSave. The
        // check and uncheck branches need the title to pass wholeAppIsOrNull, and the last branch
        // needs stickAppIsOrNull. If none match, the three buttons keep whatever visibility the
        // view last had.
        if (model.getFixed() == 1) {
            holder.plugin_infocenter_dh_button_area_id
                    .setVisibility(View.INVISIBLE);
        } else if (ContantsUtils.SELECT_CHECK.equals(model.getStatus()) && CommonMethodUtils.wholeAppIsOrNull(title)) {
            holder.plugin_infocenter_dh_gridview_btton_id_0
                    .setVisibility(View.GONE);
            holder.plugin_infocenter_dh_gridview_btton_id_1
                    .setVisibility(View.GONE);
            holder.plugin_infocenter_dh_gridview_btton_id_2
                    .setVisibility(View.VISIBLE);

        } else if (ContantsUtils.SELECT_UN_CHECK.equals(model.getStatus()) && CommonMethodUtils.wholeAppIsOrNull(title)) {
            holder.plugin_infocenter_dh_gridview_btton_id_0
                    .setVisibility(View.GONE);
            holder.plugin_infocenter_dh_gridview_btton_id_1
                    .setVisibility(View.VISIBLE);
            holder.plugin_infocenter_dh_gridview_btton_id_2
                    .setVisibility(View.GONE);
        } else if (CommonMethodUtils.stickAppIsOrNull(title)) {
            holder.plugin_infocenter_dh_gridview_btton_id_0
                    .setVisibility(View.VISIBLE);
            holder.plugin_infocenter_dh_gridview_btton_id_1
                    .setVisibility(View.GONE);
            holder.plugin_infocenter_dh_gridview_btton_id_2
                    .setVisibility(View.GONE);
        }
    }

    /**
     * One listener per binding; onClick tells the button area from the tile body by the clicked
     * view's ID, and the stored position can be stale if the list shrank since binding.
     */
    public class ClickListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        public ClickListener(int position, ViewHolder holder) {
            super();
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == EUExUtil
                    .getResIdID("plugin_infocenter_dh_button_area_id")) {
                DebugLog.logI("uexCeirCard", "删除增加回调方法");
                int count = modelList.size();
                // Position is checked against the current list size because the list may have
                // changed since this listener was bound.
                if (position <= count - 1) {
                    MagnetDataModel model = modelList.get(position);
                    final String cardId = model.getId();
                    // Under a title that passes wholeAppIsOrNull, only an unchecked entry starts
                    // an add and a checked one does nothing. Under any other title the tap
                    // deletes.
                    if (CommonMethodUtils.wholeAppIsOrNull(title)) {
                        if (ContantsUtils.SELECT_UN_CHECK.equals(model.getStatus())) {
                            euexObradexCard.onAddCard(cardId);
                            back.addCardsCallBack(opId, cardId, title, position, maxRowNum, holder);
                        }
                    } else {
                        if (position <= modelList.size() - 1) {
                            // The grid's child index is the position minus the first visible
                            // position, e.g. position 10 with first visible 8 is child 2.
                            View view = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
                            AnimationUtil.ScaleInAnimation(view, new AnimationListenerUtils(
                                    new AnimationListenerCallBack() {
                                        @Override
                                        public void animationListener() {
                                            // The delete calls are made from the listener passed
                                            // to the animation helper rather than right after
                                            // starting the animation; cardId and position are the
                                            // values captured when the tap happened.
                                            euexObradexCard.onDeleteCard(cardId);
                                            back.deleteCardsCallBack(opId, cardId, title, position);
                                        }
                                    }));
                        }
                    }
                }
            } else if (id == EUExUtil
                    .getResIdID("plugin_infocenter_dh_item_id")) {
                DebugLog.logI("uexCeirCard", "磁铁详情回调方法");
                // The same bounds check as for the button area; the tap is then forwarded, and
                // getEDitType drops it unless the mode is saved.
                if (position <= modelList.size() - 1) {
                    getEDitType(position);
                }
            }
        }
    }

    /**
     * Holds the looked-up child views of one tile; each field is named after the resource name
     * used to find it, and getView stores it as the tile's tag.
     */
    public static class ViewHolder {

        public ImageView plugin_infocenter_dh_gridview_item_id_0;
        public ImageView plugin_infocenter_dh_gridview_btton_id_0;
        public TextView plugign_infocenter_dh_gridview_item_textview_id_0;
        public LinearLayout plugin_infocenter_dh_button_area_id;
        public LinearLayout plugin_infocenter_dh_item_id;
        public ImageView plugin_infocenter_dh_gridview_btton_id_1;
        public ImageView plugin_infocenter_dh_gridview_btton_id_2;
    }
}
