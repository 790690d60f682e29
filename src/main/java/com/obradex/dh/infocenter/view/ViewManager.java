/*
 * Builds and drives card screens that a host object opens by opId, and keeps their card lists in
 * memory. open must run first for an opId, because the type it records in typeHash is what every
 * later key, list choice and host lookup depends on. addBlockView then binds the pinned and
 * all-apps areas, and addCards, update, setProgress and clearCards change the lists before
 * redrawing the matching grid through its adapter. User actions come back through the
 * ControllerCallBack methods, which move cards between modelMy1 and modelComplete1 and report
 * results to the host held in mapObject. The lists and view fields are single instance fields
 * split by type rather than by opId, so all screens of one type share the same data.
 */
package com.obradex.dh.infocenter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obradex.dh.infocenter.EUEXObradexCard;
import com.obradex.dh.infocenter.Utils.AnimationUtil;
import com.obradex.dh.infocenter.Utils.CommonMethodUtils;
import com.obradex.dh.infocenter.Utils.ContantsUtils;
import com.obradex.dh.infocenter.Utils.DHHandler;
import com.obradex.dh.infocenter.Utils.DebugLog;
import com.obradex.dh.infocenter.Utils.LayoutParamsUtils;
import com.obradex.dh.infocenter.Utils.ResourcesUtils;
import com.obradex.dh.infocenter.adapter.MagnetLoadAdapter;
import com.obradex.dh.infocenter.callback.ControllerCallBack;
import com.obradex.dh.infocenter.json.JSONDataAnalysis;
import com.obradex.dh.infocenter.json.ObjectToJSON;
import com.obradex.dh.infocenter.model.MagnetDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * Central controller for the card screens. Each screen is keyed by opId, and typeHash maps opId to
 * a type of "0" or "1". Type "1" has a pinned area ("置顶应用", held in modelMy1) and an all-apps area
 * ("全部应用", held in modelComplete1). Type "0" has only a pinned area, held in modelMy0.
 */
public class ViewManager implements ControllerCallBack, View.OnClickListener {

    /**
     * Wrapper inside the inflated progress layout. It starts GONE, showProgress makes it visible,
     * and initProgress hides it again at completion. onClick only reacts while it is non-null,
     * that is, after progressView has run.
     */
    private LinearLayout plugin_infocenter_dh_progress_showorhide_id;

    /**
     * Holds two kinds of keys: the root view under its opId, and the sub-areas under type + title
     * (see getHashKey). Two opIds of the same type therefore share one sub-area entry, and the
     * later put wins.
     */
    public Map<String, View> mViewHolderMap = new HashMap<String, View>();

    /**
     * Host objects keyed by type ("0" or "1"), not by opId. open stores the host given to init, so
     * each open with the same type overwrites the entry, and all results for that type go to the
     * latest host.
     */
    public Map<String, EUEXObradexCard> mapObject = new HashMap<String, EUEXObradexCard>();

    /**
     * 置顶 与 全部应用------集合
     */

    public List<MagnetDataModel> modelComplete1 = new ArrayList<MagnetDataModel>();

    /**
     * Cards of the type "1" pinned area. Placeholder cards with an empty id can sit in it;
     * getCards never matches them, and getPos finds the first one.
     */
    public List<MagnetDataModel> modelMy1 = new ArrayList<MagnetDataModel>();

    /**
     * Cards of the type "0" pinned area. Besides addCards, onSaved refills it from modelMy1, and
     * clearCards and closeFirstView empty it.
     */
    public List<MagnetDataModel> modelMy0 = new ArrayList<MagnetDataModel>();

    /** type存储集合 */

    public Map<String, String> typeHash = new HashMap<String, String>();

    // 类型
    private String type;
    // 页面角标
    private String opId;

    // 第一屏布局
    private LinearLayout firstLine;

    // 置顶应用与全部应用-----布局
    private LinearLayoutTopView plugininfocenterdhtopid;

    public final String TAG = "uexObradexCard";

    /**
     * Bottom (all-apps) area most recently bound by initAddBlockView. initBlock and showTips act
     * on whichever bottom area was bound last, not on one chosen per opId.
     */
    private LinearLayoutBottomView plugininfocenterdh_bottomid;

    /**
     * Cast to Activity in showTips and closeFirstView to post work to the UI thread, so it must be
     * an Activity context.
     */
    private Context mContext;

    private int cycleIndex;

    // 数据选择
    private int saveOrEdit = ContantsUtils.MODE_SAVED;
    /**
     * Cancel-button state. True means the button shows "cancel" and the next press reports 1.
     * False means it shows "continue" and the next press reports 0.
     */
    private boolean cancelShown = true;
    /**
     * Set only by init, and passed on to the areas and to the tip display.
     */
    private DHHandler mHandler;
    /**
     * Stays -1 until initBlock receives a pinned block for a type "1" screen. While it is -1, the
     * capacity test in addCardsCallBack gives -5, so every add reports the area as full.
     */
    private int maxRowNum = -1;
    /**
     * Host given to init. open registers it in mapObject under the screen's type.
     */
    private EUEXObradexCard euexObradexCard;

    /**
     * Bar inside the progress strip, created in progressView. initProgress writes its text, its
     * tip and its 0–100 value.
     */
    private HorProgressBar horProgressBar;
    /**
     * Toggle button whose label changes together with cancelShown in onClick. initProgress resets
     * both when a download completes.
     */
    private Button plugin_infocenter_dh_cancel_id;

    /**
     * True when the progress strip is hidden. This keeps the slide-in animation from repeating on
     * every progress update.
     */
    private boolean isOrShowProgress = true;

    private String tempTile = "";

    /**
     * Slot in the root that receives the strip in progressView, and that initProgress translates
     * in and out.
     */
    private LinearLayout linearLayout;

    /**
     * Must be called before open and before anything that inflates views or posts to the UI
     * thread, since it sets the context, host and handler.
     */
    public void init(ViewManager viewController, EUEXObradexCard euexObradexCard, Context mContext, DHHandler mHandler) {
        this.euexObradexCard = euexObradexCard;
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    /** 创建界面 */
    public synchronized View open(MagnetDataModel model) {
        // The type and opId fields are overwritten on every open; later calls rely on the typeHash
        // entry instead.
        type = model.getType();
        opId = model.getOpId();
        typeHash.put(opId, type);
        mapObject.put(type, euexObradexCard);
        View view = null;

        // A root already built for this opId is returned as it is, so initView, including its
        // background colour, runs only on the first open.
        if (mViewHolderMap.containsKey(model.getOpId())) {
            view = mViewHolderMap.get(model.getOpId());
        } else {
            // Inflated without a parent and cached under the bare opId before initView applies the
            // model.
            view = LayoutInflater.from(mContext).inflate(ResourcesUtils.plugin_infocenter_frist_view, null, false);
            mViewHolderMap.put(model.getOpId(), view);
            initView(view, model);

        }
        return view;
    }

    @SuppressLint({ "NewApi", "InlinedApi" })
    public void initView(View view, MagnetDataModel model) {
        firstLine = (LinearLayout) view.findViewById(ResourcesUtils.public_infocenter_dh_frist_id);

        String bg = model.getBackgroundColor();
        if (!TextUtils.isEmpty(bg)) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise, so a bad colour string makes open throw.
            firstLine.setBackgroundColor(Color.parseColor((bg)));
        }
    }

    /** 初始化相关参数等 */
    public void addBlockView(String addBlockViewJson) {

        MagnetDataModel model = JSONDataAnalysis.getAddBlockViewJSONdataAnalysis(addBlockViewJson);

        DebugLog.logD(TAG, "addBlockViewJson====>>>" + addBlockViewJson);

        initAddBlockView(model);
        // Must run after initAddBlockView, because initBlock uses the top and bottom view fields
        // assigned there.
        initBlock(model);
    }

    /** 初始化区域 */
    public void initAddBlockView(MagnetDataModel model) {
        // The root must have been opened first. The sub-area is stored under type + title, for
        // example "1全部应用".
        String opId = model.getOpId();
        View view = mViewHolderMap.get(opId);

        String title = model.getTitle();
        String viewKey = getHashKey(opId, title);

        // For a pinned title, the top area is bound only when the root exists. Otherwise the field
        // keeps its previous value, and initBlock then uses that earlier area.
        if (CommonMethodUtils.stickAppIsOrNull(title)) {
            if (view != null) {
                plugininfocenterdhtopid = (LinearLayoutTopView) view
                        .findViewById(EUExUtil.getResIdID("plugin_infocenter_dh_top_id"));
                mViewHolderMap.put(viewKey, plugininfocenterdhtopid);
            }
        } else if (CommonMethodUtils.wholeAppIsOrNull(title)) {
            plugininfocenterdh_bottomid = (LinearLayoutBottomView) view
                    .findViewById(ResourcesUtils.plugin_infocenter_dh_bottom_id);
            mViewHolderMap.put(viewKey, plugininfocenterdh_bottomid);
            String type = typeHash.get(opId);
            // Only type "1" screens get the download progress strip. For this reason, onClick
            // always reports to mapObject.get("1").
            if ("1".equals(type)) {
                progressView(view);
            }
        }
    }

    @SuppressLint("InlinedApi")
    public void progressView(View view) {
        // Finds the slot in the root. The strip is inflated separately and added to the slot with
        // a fixed height of PROGRESS_HEIGHT.
        linearLayout = (LinearLayout) view.findViewById(EUExUtil.getResIdID("plugin_infocenter_dh_progress"));

        View viewProgress = LayoutInflater.from(mContext).inflate(ResourcesUtils.plugin_infocenter_dh_harprogress, null, false);

        horProgressBar = (HorProgressBar) viewProgress.findViewById(ResourcesUtils.plugin_infocenter_dh_progress_id);
        plugin_infocenter_dh_progress_showorhide_id = (LinearLayout) viewProgress
                .findViewById(ResourcesUtils.plugin_infocenter_dh_progress_showorhide_id);

        plugin_infocenter_dh_cancel_id = (Button) viewProgress.findViewById(ResourcesUtils.plugin_infocenter_dh_cancel_id);

        // This manager handles the cancel press itself; see onClick.
        plugin_infocenter_dh_cancel_id.setOnClickListener(this);

        // Hidden until the first showProgress call.
        plugin_infocenter_dh_progress_showorhide_id.setVisibility(View.GONE);

        LayoutParamsUtils.addLineView(linearLayout, viewProgress, ContantsUtils.PROGRESS_HEIGHT);
    }

    /** 添加卡片支持 */
    public void addCards(String opid, String title, String items) {

        // items is a JSON list of cards. Each batch is appended rather than merged, so repeated
        // ids are kept.
        List<MagnetDataModel> model = JSONDataAnalysis.getAddCardsJSONdataAnalysis(items);

        String viewKey = getHashKey(opid, title);
        String typeKey = typeHash.get(opid);

        // For the pinned combinations, myApp ignores a view that is not a top area, including null
        // when the block was never bound.
        View view = mViewHolderMap.get(viewKey);

        // Only three type/title pairs are handled. Any other pair parses the batch and then drops
        // it.
        if ("0".equals(typeKey) && CommonMethodUtils.stickAppIsOrNull(title)) {
            modelMy0.addAll(model);
            myApp(view, modelMy0, title, opid, typeKey);
            // Reports the pinned area's new height to the type "0" host after each batch is
            // appended.
            mapObject.get(typeKey).type0height(isOrNoBack(modelMy0));
        } else if ("1".equals(typeKey) && CommonMethodUtils.stickAppIsOrNull(title)) {
            // 初始化数据
            modelMy1.addAll(model);
            // No height is reported here, unlike for type "0"; the type "1" height is sent in
            // onSaved.
            myApp(view, modelMy1, title, opid, typeKey);
        } else if ("1".equals(typeKey) && CommonMethodUtils.wholeAppIsOrNull(title)) {
            // Cards are appended before marking, so new cards that are already pinned show as
            // checked when completeApp draws them.
            modelComplete1.addAll(model);

            // 标识全部应用中是否被选中了
            identifyAllAppIsOrNotCheckAdd(modelComplete1, modelMy1);
            completeApp(view, modelComplete1, title, opid);

        }

    }

    /** 动画角标 */
    public void cycleIndex(int cycleIndex) {
        this.cycleIndex = cycleIndex;
    }

    /** 更新界面 */
    public void update(String opid, String title, String method, String cardData) {
        MagnetDataModel model;

        // Parse and lookup failures are printed and dropped, and the lists stay unchanged.
        try {
            // getCardsJson yields one card. Its id picks the entry to replace or delete, and its
            // index is used for inserts.
            model = JSONDataAnalysis.getCardsJson(cardData);
            String type = typeHash.get(opid);
            String id = model.getId();

            // Type "0" has only one list, so the title is not checked here.
            if ("0".equals(type)) {
                updateCard(opid, id, method, modelMy0, model, opid, title);
            } else if ("1".equals(type)) {
                if (CommonMethodUtils.wholeAppIsOrNull(title)) {
                    updateCard(opid, id, method, modelComplete1, model, opid, title);
                } else if (CommonMethodUtils.stickAppIsOrNull(title)) {
                    Log.i("type", title + "=======2222===type===" + type);
                    updateCard(opid, id, method, modelMy1, model, opid, title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 更新ui */
    public void updateUI(String opid, String title) {
        if (CommonMethodUtils.wholeAppIsOrNull(title)) {
            // Redraws using the last edit/save mode (initially 2001).
            showOrHide(saveOrEdit, opid, "全部应用", "1", "addData");
        } else if (CommonMethodUtils.stickAppIsOrNull(title)) {
            showOrHide(saveOrEdit, opid, "置顶应用", "1", "addData");
        }
    }

    /** 每张卡片进行更新 */
    public void updateCard(String opid, String id, String method, List<MagnetDataModel> listModel,
            MagnetDataModel model, String opId, String title) {
        // Looked up before the method switch. Method "1" does not use it, because the insert
        // position comes from the card's index.
        int position = getCards(listModel, id);
        // 当method返回0时，更新指定数据
        if ("0".equals(method)) {
            Log.i("setProgress", "数据type=0，======");
            if (position != -1) {
                // The new card keeps the old card's selection status, so the check mark in the
                // grid survives the update.
                model.setStatus(listModel.get(position).getStatus());
                listModel.remove(position);
                listModel.add(position, model);

                String type = typeHash.get(opid);

                if ("1".equals(type)) {
                    if ("全部应用".equals(title)) {
                        // Only one grid cell is redrawn, through updateItemUI. Its index is found
                        // again by id in the list for the area; the title is compared literally
                        // here.
                        int cardCount = getCards(modelComplete1, id);
                        if (cardCount != -1) {
                            updateItemUI("全部应用", opid, modelComplete1, cardCount);
                        }
                    } else {
                        int cardCount = getCards(modelMy1, id);
                        if (cardCount != -1) {
                            updateItemUI("置顶应用", opid, modelMy1, cardCount);
                        }
                    }
                } else if ("0".equals(type)) {
                    int cardCount = getCards(modelMy0, id);
                    if (cardCount != -1) {
                        updateItemUI("置顶应用", opid, modelMy0, cardCount);
                    }
                }
            }
        }
        // -----------当method为1，插入数据
        else if ("1".equals(method)) {
            Log.i("setProgress", "添加数据type=1，======");
            // Inserts the card at its index or appends it, then redraws the whole area in the
            // current mode.
            addCardsListFirst(id, model, listModel);
            updateUI(opid, title);
        }
        // 删除指定数据
        else if ("2".equals(method)) {
            if (position != -1) {
                Log.i("setProgress", "删除数据type=2，======");
                // Removing shifts later cards down by one. updateUI redraws the whole area rather
                // than a single cell.
                listModel.remove(position);

                updateUI(opid, title);
            }
        }

        tempTile = title;

    }

    /** 获取所有的卡片内容 */
    public void getCards(String opid, String title) {
        // Each branch answers the host of this opId's type with that list as JSON. A title/type
        // pair outside these three sends no answer at all.
        if (CommonMethodUtils.stickAppIsOrNull(title) && "0".equals(typeHash.get(opid))) {
            mapObject.get(typeHash.get(opid)).cbGetCards(ObjectToJSON.getJsonArray(modelMy0, 2));
        } else if (CommonMethodUtils.stickAppIsOrNull(title) && "1".equals(typeHash.get(opid))) {
            mapObject.get(typeHash.get(opid)).cbGetCards(ObjectToJSON.getJsonArray(modelMy1, 2));
        } else if (CommonMethodUtils.wholeAppIsOrNull(title) && "1".equals(typeHash.get(opid))) {
            mapObject.get(typeHash.get(opid)).cbGetCards(ObjectToJSON.getJsonArray(modelComplete1, 2));
        }
    }

    /** 当method为1，按index插入数据，index为空时追加到末尾 */
    public void addCardsListFirst(String id, MagnetDataModel model, List<MagnetDataModel> modelMy) {

        // index is a string. "" appends, and "2" on a five-card list puts the card at position 2
        // and shifts the rest; a negative number also appends. The number must not exceed the list
        // size, or List.add throws IndexOutOfBoundsException.
        String index = model.getIndex();

        if (!("").equals(index) && Integer.parseInt(model.getIndex()) >= 0) {
            modelMy.add(Integer.parseInt(model.getIndex()),model);
        } else {
          modelMy.add(model);
        }

    }

    /** 显示左下角提示信息 */
    public void showTips(final String tipJson) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Parsed on the UI thread. The tip goes to the most recently bound bottom area.
                MagnetDataModel model = JSONDataAnalysis.getTipJson(tipJson);
                model.getOpId();
                plugininfocenterdh_bottomid.setShowTip(model.getTip(), mHandler);
            }
        });
    }

    /** 设置某一卡片的下载进度 */
    public void setProgress(String setProgressJson) {
        MagnetDataModel model = JSONDataAnalysis.getSetProgressJson(setProgressJson);
        Log.i("setProgress", "json====" + setProgressJson);
        // Integer.parseInt means this progress must be a whole-number string. A fraction such as
        // "0.5" throws NumberFormatException, unlike the fraction that showProgress takes.
        int progress = Integer.parseInt(model.getProgress());

        String opId = model.getOpId();
        String type = typeHash.get(opId);

        // Progress below 1 is ignored here. For type "1", the pinned list is refreshed in place,
        // while the all-apps list is also reordered by changLight.
        if (progress >= 1) {
            if ("1".equals(type)) {
                setProgress(model, modelMy1, type, "1");
                setProgress(model, modelComplete1, type, "0");
            } else if ("0".equals(type)) {
                setProgress(model, modelMy0, type, "");
            }
        }

    }

    /** setProgress更新UI */
    public void setProgress(MagnetDataModel model, List<MagnetDataModel> list, String type, String status) {

        // First marks the card with this id as downloaded (download = 1) in the given list, so
        // that changLight can move it.
        identifyAllAppIsOrNotCheck(ContantsUtils.MAGNET_LIGHT, model.getId(), list);

        // status chooses the area: "0" is all-apps, "1" is the type "1" pinned area, and anything
        // else is the type "0" pinned area. The list argument only receives the mark; the cell to
        // redraw is found in the fixed list for that area.
        if (!TextUtils.isEmpty(status) && "0".equals(status)) {
            // Moves downloaded cards to the front, which is why the cell index is looked up only
            // after the move.
            changLight(list);
            Log.i("setProgress", "更新type=1，======全部应用");

            int cardCount = getCards(modelComplete1, model.getId());
            Log.i("cardCount", "=====" + cardCount);
            if (cardCount != -1) {
                updateItemUI("全部应用", model.getOpId(), modelComplete1, cardCount);
            }

        } else if (!TextUtils.isEmpty(status) && "1".equals(status)) {
            Log.i("setProgress", "更新type=1，======置顶应用");

            int cardCount = getCards(modelMy1, model.getId());
            Log.i("cardCount", "=====" + cardCount);
            if (cardCount != -1) {
                updateItemUI("置顶应用", model.getOpId(), modelMy1, cardCount);
            }

        } else {
            Log.i("setProgress", "更新type=0，======置顶应用");

            int cardCount = getCards(modelMy0, model.getId());
            if (cardCount != -1) {
                updateItemUI("置顶应用", model.getOpId(), modelMy0, cardCount);
            }
        }
    }

    /** setProgress更新UI */
    public void updateItemUI(String app1, String opId, List<MagnetDataModel> modelList, int posttion) {
        // app1 is a title, and any value other than "置顶应用" is treated as the all-apps area. The
        // adapter's list is replaced before the single cell at posttion is refreshed in the grid.
        String viewKey = getHashKey(opId, app1);
        View view = mViewHolderMap.get(viewKey);

        if ("置顶应用".equals(app1)) {
            LinearLayoutTopView linearLayoutTopView = (LinearLayoutTopView) view;
            HeaderGridView gridView = linearLayoutTopView.gridview;
            linearLayoutTopView.getAdapter().initList(modelList);
            linearLayoutTopView.getAdapter().updateItem(posttion, gridView);
        }
        // 全部应用
        else {
            LinearLayoutBottomView linearLayoutBottomView = (LinearLayoutBottomView) view;
            HeaderGridView gridView = linearLayoutBottomView.gridview;
            linearLayoutBottomView.getAdapter().initList(modelList);
            linearLayoutBottomView.getAdapter().updateItem(posttion, gridView);
        }
    }

    /** 显示进度条 */
    public void showProgress(String progressJson) {
        try {

            // The strip is made visible before parsing, so a parse error is printed and leaves it
            // visible.
            plugin_infocenter_dh_progress_showorhide_id.setVisibility(View.VISIBLE);

            MagnetDataModel showModel = JSONDataAnalysis.getShowProgressJson(progressJson);

            initProgress(showModel);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 加载UI页面的操作 */
    public void initProgress(MagnetDataModel showModel) {
        if (isOrShowProgress) {
            // Slides the strip down from PROGRESS_HEIGHT above its slot into place, once per
            // download.
            AnimationUtil.setTranslate(linearLayout, -ContantsUtils.PROGRESS_HEIGHT, 0);
            isOrShowProgress = false;
        }
        horProgressBar.setProgressString(showModel.getProgressString());
        horProgressBar.setTip(showModel.getTip());

        // progress is a fraction. For example, 0.37 becomes a bar value of 37. At 1 or more, the
        // strip slides out and hides, and the cancel state resets so the next download starts
        // fresh.
        double progress = Double.parseDouble(showModel.getProgress());

        // The cast truncates, so 0.379 gives 37.
        horProgressBar.setProgress((int) (100 * progress));

        if (progress >= 1) {
            AnimationUtil.setTranslate(linearLayout, 0, -ContantsUtils.PROGRESS_HEIGHT);
            plugin_infocenter_dh_progress_showorhide_id.setVisibility(View.GONE);
            plugin_infocenter_dh_cancel_id.setText("取消");
            isOrShowProgress = true;
            cancelShown = true;

        }

    }

    /** 清理卡片 */
    public void clearCards(String opId) {

        // modelMy0 is emptied whatever the type, but the pinned area is only redrawn for type "0".
        modelMy0.clear();
        String type = typeHash.get(opId);
        if ("0".equals(type)) {
            showOrHide(ContantsUtils.MODE_SAVED, opId, "置顶应用", type, "");
        }
    }

    /** 关闭首屏View */
    public void closeFirstView(final String opid) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The root must still be in mViewHolderMap, so this does nothing after
                // removeViewByOpId. The root and sub-area entries themselves stay in the map.
                if (mViewHolderMap.containsKey(opid)) {
                    View view = mViewHolderMap.get(opid);
                    if (view != null) {
                        String key = typeHash.get(opid);
                        // The host for this type removes its view. The type's lists are then
                        // cleared and the opId removed from typeHash, so later calls with this
                        // opId find no type.
                        mapObject.get(key).removeViewFromWebView(key);

                        if ("0".equals(key)) {
                            modelMy0.clear();
                            typeHash.remove(opid);
                        } else if ("1".equals(key)) {
                            modelMy1.clear();
                            modelComplete1.clear();
                            typeHash.remove(opid);
                        }

                    }

                }

            }
        });

    }

    /**
     * Does nothing unless the view is a top view, so a null view is skipped.
     */
    public void myApp(View view, List<MagnetDataModel> model, String title, String opId, String type) {
        if (view instanceof LinearLayoutTopView) {
            // The area is fetched again by its key; the view argument only serves as the type
            // test.
            LinearLayoutTopView linearLayoutTopView = (LinearLayoutTopView) mViewHolderMap.get(getHashKey(opId, title));

            // Hands this manager to the area before the area's data is loaded.
            linearLayoutTopView.initEditorOrSaveBack(this);
            linearLayoutTopView.initData(model, title, opId, mapObject.get(typeHash.get(opId)), type, mHandler);
        }
    }

    public void completeApp(View view, List<MagnetDataModel> model, String title, String opId) {
        DebugLog.logI("uexCeirCard", "====全部应用============");

        // Unlike myApp there is no type test here, so the key must map to a bottom area.
        LinearLayoutBottomView linearLayoutBottomView = (LinearLayoutBottomView) mViewHolderMap
                .get(getHashKey(opId, title));

        linearLayoutBottomView.initEditorOrSaveBack(this);
        linearLayoutBottomView.initData(model, title, opId, mapObject.get(typeHash.get(opId)), mHandler);
    }

    public void initBlock(MagnetDataModel model) {

        String opId = model.getOpId();
        String title = model.getTitle();
        if (CommonMethodUtils.stickAppIsOrNull(title)) {
            if ("1".equals(typeHash.get(opId))) {
                // Only a type "1" pinned block sets the capacity that addCardsCallBack uses; a
                // type "0" block leaves it unchanged.
                maxRowNum = model.getMaxRowNum();
            }
            // Uses the top area bound by the preceding initAddBlockView call.
            plugininfocenterdhtopid.initView(model, typeHash.get(opId), model.getMaxShowRowNum());
        } else if (CommonMethodUtils.wholeAppIsOrNull(title)) {
            plugininfocenterdh_bottomid.init(model, typeHash.get(opId));
        }

    }

    /**
     * 通过OpId来remove指定界面
     *
     * @param opId
     */
    public void removeViewByOpId(String opId) {
        // Removes only the root entry under the bare opId; the type + title entries and the lists
        // stay. A later open for this opId inflates a fresh root.
        if (!TextUtils.isEmpty(opId)) {
            if (mViewHolderMap.containsKey(opId)) {
                mViewHolderMap.remove(opId);
            }
        }
    }

    /** 图标移除后的状态显示或隐藏 */
    public void showOrHide(int type, String opId, String title, String block, String addOrDelete) {
        String viewKey = getHashKey(opId, title);
        View view = mViewHolderMap.get(viewKey);
        String typeKey = typeHash.get(opId);

        MagnetLoadAdapter adapter = null;

        // The area is chosen by title and by the opId's type. Its adapter gets the matching list
        // and the mode passed in type, then redraws all cells.
        if (CommonMethodUtils.stickAppIsOrNull(title) && "1".equals(typeKey)) {
            LinearLayoutTopView linearLayoutTopView = (LinearLayoutTopView) view;
            adapter = linearLayoutTopView.getAdapter();
            if (ContantsUtils.DH_ADD.equals(addOrDelete)) {
                adapter.initAdd(ContantsUtils.DH_ADD);
                adapter.curPos = 1000000;
            }
            adapter.initList(modelMy1);
        } else if (CommonMethodUtils.wholeAppIsOrNull(title) && "1".equals(typeKey)) {
            LinearLayoutBottomView linearLayoutBottomView = (LinearLayoutBottomView) view;

            // The bottom area receives the mode before its adapter's list is replaced.
            linearLayoutBottomView.init(type);
            adapter = linearLayoutBottomView.getAdapter();
            adapter.initList(modelComplete1);
            Log.e("tag", "全部应用");
        } else if (CommonMethodUtils.stickAppIsOrNull(title) && "0".equals(typeKey)) {
            LinearLayoutTopView linearLayoutTopView = (LinearLayoutTopView) view;
            adapter = linearLayoutTopView.getAdapter();
            adapter.initList(modelMy0);
        }
        adapter.type(type);
        adapter.notifyDataSetChanged();
    }

    /** 新建一组数据集合之间的相互复制 */
    public void addList(List<MagnetDataModel> model, List<MagnetDataModel> modelMy) {
        // Appends every card of model to modelMy in order, with no duplicate check.
        for (int i = 0; i < model.size(); i++) {
            modelMy.add(model.get(i));
        }
    }

    public void addCardsListFirst(String id, List<MagnetDataModel> modelComplete, List<MagnetDataModel> modelMy) {
        // Copies only the first card whose id matches; with no match, modelMy is unchanged. id
        // must be non-null.
        for (int i = 0; i < modelComplete.size(); i++) {
            if (id.equals(modelComplete.get(i).getId())) {
                modelMy.add(modelComplete.get(i));
                break;
            }
        }

    }

    /**
     * Returns the index of the first placeholder card (empty id) in modelMy1, or -1.
     */
    public int getPos() {

        for (int i = 0; i < modelMy1.size(); i++) {
            if (isOrNull(modelMy1.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Treats a card with an empty or null id as a placeholder.
     */
    public boolean isOrNull(MagnetDataModel obradexModel) {
        boolean flag = false;
        String id = obradexModel.getId();

        if (TextUtils.isEmpty(id)) {
            flag = true;
        }

        return flag;
    }

    public void setToHeavy(List<MagnetDataModel> model, List<MagnetDataModel> modelMy) {

        for (int i = 0; i < model.size(); i++) {
            if (judgeCardsIsOrNot(model.get(i).getId(), modelMy)) {
                addList(model, modelMy);
            }
        }

    }

    /** 判断卡片ID是否已经存在置顶应用中 */
    public boolean judgeCardsIsOrNot(String id, List<MagnetDataModel> modelMy) {
        // Returns true when the id is absent from modelMy, including for an empty list, and false
        // as soon as a match is found.
        boolean flag = true;
        for (int j = 0; j < modelMy.size(); j++) {
            if (id.equals(modelMy.get(j).getId())) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /** 删除集合中初始化为空对象的数据 */
    public void deleteListLastNullData(List<MagnetDataModel> modelMy) {
        // Trims placeholders from the end only and stops at the last real card. For example, [A,
        // _, B, _, _] becomes [A, _, B].
        for (int i = modelMy.size() - 1; i >= 0; i--) {
            if (isOrNull(modelMy.get(i))) {
                modelMy.remove(i);
            } else {
                break;
            }
        }
    }

    /** 标识全部应用中是否被选中了 */
    public void identifyAllAppIsOrNotCheck(int type, String id, List<MagnetDataModel> modelComplete) {

        // Every card with the id is updated, not only the first, and an empty id changes nothing.
        // DELETE and W_ADD both clear the check, ADD sets it, and MAGNET_LIGHT sets download and
        // leaves the status alone.
        for (int i = 0; i < modelComplete.size(); i++) {
            if (!TextUtils.isEmpty(id)) {
                if (id.equals(modelComplete.get(i).getId())) {
                    if (type == ContantsUtils.DELETE) {
                        modelComplete.get(i).setStatus(ContantsUtils.SELECT_UN_CHECK);
                    } else if (type == ContantsUtils.ADD) {
                        modelComplete.get(i).setStatus(ContantsUtils.SELECT_CHECK);
                    } else if (type == ContantsUtils.MAGNET_LIGHT) {
                        modelComplete.get(i).setDownload(1);
                    } else if (type == ContantsUtils.W_ADD) {
                        modelComplete.get(i).setStatus(ContantsUtils.SELECT_UN_CHECK);
                    }
                }
            }
        }
    }

    /** 改变下载完成的应用亮色显示 */
    public void changLight(List<MagnetDataModel> modelComplete) {

        // A stable move of downloaded cards to the front, where j marks the end of the front
        // block. For [A, B*, C*], step i=1 inserts B at 0 and removes the old copy at 2, giving
        // [B, A, C]; step i=2 then gives [B, C, A]. The other cards keep their order.
        int j = -1;
        for (int i = 0; i < modelComplete.size(); i++) {
            if (modelComplete.get(i).getDownload() == 1) {
                j++;
                modelComplete.add(j, modelComplete.get(i));
                modelComplete.remove(i + 1);
            }
        }

    }

    public void identifyAllAppIsOrNotCheckAdd(List<MagnetDataModel> modelComplete, List<MagnetDataModel> modelMy) {

        // Sets SELECT_CHECK on every all-apps card whose id is in modelMy. It never clears a
        // check, so a card removed from modelMy keeps its old status here.
        for (int i = 0; i < modelComplete.size(); i++) {
            for (int j = 0; j < modelMy.size(); j++) {
                if (modelComplete.get(i).getId().equals(modelMy.get(j).getId())) {
                    modelComplete.get(i).setStatus(ContantsUtils.SELECT_CHECK);
                }
            }
        }
    }

    /** 获取卡片在集合中的下标值 */
    public int getCards(List<MagnetDataModel> listModel, String id) {
        // Cards with an empty id never match, so a search for an empty id returns -1. The first
        // match wins.
        int i = 0;
        for (; i < listModel.size(); i++) {
            String idTemp = listModel.get(i).getId();

            if (!TextUtils.isEmpty(idTemp) && idTemp.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** 集合下标数据删除操作后的数据属性更新 */
    public void dealWithMyApp(String opId, String id, String title, int position) {
        // position must be a valid index into modelMy1. The pinned area is then redrawn in mode
        // 2002.
        modelMy1.remove(position);

        String type = typeHash.get(opId);
        showOrHide(ContantsUtils.MODE_EDIT, opId, title, type, "");
    }

    public void dealWithComApp(String opId, String title, String id) {

        // Nothing is redrawn when the id is not in modelComplete1.
        int count = getCards(modelComplete1, id);
        if (count != -1) {
            modelComplete1.get(count).setStatus(ContantsUtils.SELECT_UN_CHECK);
            String type = typeHash.get(opId);
            showOrHide(ContantsUtils.MODE_EDIT, opId, "全部应用", type, "");
        }

    }

    @Override
    public void editorOrSave(int type, String opId, String title, String block) {

        Log.i("loadTheCached", "saveOrEdit====" + saveOrEdit);
        // The new mode is kept for later updateUI calls. Only the all-apps area is refreshed here.
        saveOrEdit = type;

        String viewKey = getHashKey(opId, "全部应用");
        View view = mViewHolderMap.get(viewKey);

        try {
            LinearLayoutBottomView linearLayoutBottomView = (LinearLayoutBottomView) view;
            MagnetLoadAdapter adapter = linearLayoutBottomView.getAdapter();
            if (adapter != null) {
                adapter.type(saveOrEdit);
                adapter.initList(modelComplete1);
                // Edit mode turns full display off and any other mode turns it on. The icons are
                // then redrawn for the whole list.
                if (ContantsUtils.MODE_EDIT == saveOrEdit) {
                    adapter.gridView.isOrFullDisplay(false);
                } else {
                    adapter.gridView.isOrFullDisplay(true);
                }
                adapter.updateIcon(adapter.gridView, modelComplete1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void addCardsCallBack(String opId, String id, String title, int posotion, int maxRowNum1,
            MagnetLoadAdapter.ViewHolder holder) {

        // Pinned capacity is maxRowNum * 4 - 1 cards. For example, maxRowNum 3 reports full at 11
        // cards.
        if ((maxRowNum * 4 - 1) <= modelMy1.size() && typeHash.get(opId).equals("1")) {
            // Nothing is added in this case; only the host is told.
            mapObject.get(typeHash.get(opId)).onCardsFull();
        } else {
            // Nothing changes when the card is already pinned or is absent from modelComplete1.
            // The same card object goes into both lists, so the SELECT_CHECK set below also shows
            // through modelMy1.
            int cardCount = getCards(modelComplete1, id);
            if (judgeCardsIsOrNot(id, modelMy1) && cardCount != -1) {
                // The card is added to the pinned list first and then marked "3001" in all apps.
                // Its grid cell switches to the third button.
                modelMy1.add(modelComplete1.get(cardCount));
                String type = typeHash.get(opId);
                showOrHide(ContantsUtils.MODE_EDIT, opId, "置顶应用", type, ContantsUtils.DH_ADD);
                modelComplete1.get(cardCount).setStatus(ContantsUtils.SELECT_CHECK);
                // 显示九宫格效果
                holder.plugin_infocenter_dh_gridview_btton_id_0.setVisibility(View.GONE);
                holder.plugin_infocenter_dh_gridview_btton_id_1.setVisibility(View.GONE);
                holder.plugin_infocenter_dh_gridview_btton_id_2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void deleteCardsCallBack(String opId, String id, String title, int position) {

        // The card is removed from the pinned list first, then the matching all-apps entry is
        // marked "3002".
        int cardCount = getCards(modelMy1, id);
        if (cardCount != -1) {
            try {
                dealWithMyApp(opId, id, title, cardCount);
                dealWithComApp(opId, title, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaved(String opId) {
        // Reports the pinned list and its height, then copies it into modelMy0 so the type "0"
        // area shows the saved set.
        mapObject.get(typeHash.get(opId)).onSaved(ObjectToJSON.getJsonArray(modelMy1, 1));
        mapObject.get(typeHash.get(opId)).onReloadFrame("" + isOrNoBack(modelMy1));// 置顶应用

        // modelMy0 receives the same card objects, not copies, so later status changes on modelMy1
        // cards show in both lists.
        modelMy0.clear();
        modelMy0.addAll(modelMy1);
    }

    @Override
    public void setIndex(int position) {
    }

    @Override
    public void model(String position) {

    }

    @Override
    public void onClick(View v) {
        // The view id is compared with the resource id looked up by name, so the button must keep
        // that resource name.
        if (v.getId() == EUExUtil.getResIdID("plugin_infocenter_dh_cancel_id")) {
            if (plugin_infocenter_dh_progress_showorhide_id != null) {
                if (cancelShown) {
                    cancelShown = false;
                    plugin_infocenter_dh_cancel_id.setText(EUExUtil.getResStringID("plugin_infocenter_continue"));
                    mapObject.get("1").cbCancelPressed(1);
                } else {
                    cancelShown = true;
                    plugin_infocenter_dh_cancel_id.setText(EUExUtil.getResStringID("plugin_infocenter_cancel"));
                    mapObject.get("1").cbCancelPressed(0);
                }

            }

        }
    }

    /**
     * 根据hash规则生成唯一的key
     *
     * @param opid
     * @param key
     * @return
     */
    public String getHashKey(String opid, String key) {
        // For example, type "1" and "全部应用" give "1全部应用". An opId missing from typeHash gives
        // "null全部应用", by string concatenation.
        return typeHash.get(opid) + key;
    }

    /** 计算置顶应用区域的高度 */
    public int isOrNoBack(List<MagnetDataModel> model) {
        // Rows hold four cards. Six cards give cardC 1 and cardB 2, so two rows; on a
        // 1080-pixel-wide screen each row is 1080/5 = 216, giving 432 + APP_HEIGHT + 5. An empty
        // list gives only APP_HEIGHT + 5.
        int cardsCount = model.size();
        int cardC = cardsCount / 4;
        int cardB = cardsCount % 4;
        int width = CommonMethodUtils.getScreenWidth() / 5;

        int height = 0;

        if (cardB == 0) {
            height = cardC * width;
        } else {
            height = (cardC + 1) * width;
        }

        return height + ContantsUtils.APP_HEIGHT + 5;
    }
}
