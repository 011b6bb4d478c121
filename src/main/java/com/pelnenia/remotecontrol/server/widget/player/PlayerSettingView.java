/*
 * Shows a two-level settings menu over the player and drives it from key events. Choosing a
 * primary entry hides the primary items, fades in a square-icon indicator column and fills the
 * secondary list through showSecondary; clicks in the secondary list pass values to a
 * PlayerSettingCallback. Back keys step from the secondary list or about panel to the primary
 * list, and from there close the whole view. showStatus, selectedIndex and dismissing are shared
 * state, and isIdle holds off several transitions while either AnimListView's item animations run,
 * which ListItemAnimListener reports back.
 */
package com.pelnenia.remotecontrol.server.widget.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import b1.ScreenScaler;

import com.lanbezo.lc.AutoFrameLayout;
import com.pelnenia.remotecontrol.server.R;

import keys.SettingKeyListener;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import util.ImageLoadTask;
import util.NetworkUtils;
import util.PackageHelper;
import util.PreferenceStore;

public class PlayerSettingView extends AutoFrameLayout {
    /**
     * 按取消键后触发隐藏效果 用于区分返回键
     */
    public boolean dismissing;
    /**
     * 记录当前选中项 在primaryList中
     */
    public int selectedIndex;

    public LayoutInflater inflater;

    public PlayerSettingCallback callback;

    public ListView indicatorList;
    public AnimListView primaryList, secondaryList;
    public View aboutLayout;

    /**
     * Set to 2 by showSecondary, to 1 when back returns to the primary list, and to 0 by
     * hidePrimary and closeSettings; callers read it through getShowStatus.
     */
    public int showStatus = 0;

    /**
     * Parallel lookup tables indexed by list position: aspectValues[i] goes with
     * secondaryTitles[i] and decodeValues[i] with decodeTitles[i], so reordering one array means
     * reordering its partner.
     */
    public static final class PlayerSettingResources {
        /**
         * 分级菜单1 第一级图标
         */
        public static final int[] primaryIcons = new int[]{R.drawable.player_primary_ratio, R.drawable.player_primary_jiema, R.drawable.player_primary_zimu, R.drawable.player_primary_about};
        public static final int[] indicatorIcons = new int[]{R.drawable.player_indicator_ratio, R.drawable.player_indicator_jiema, R.drawable.player_indicator_zimu};
        public static final int[] indicatorSelectedIcons = new int[]{R.drawable.player_indicator_ratio_selected, R.drawable.player_indicator_jiema_selected, R.drawable.player_indicator_zimu_selected, R.drawable.player_indicator_about_selected};
        /**
         * 分级菜单1 一级标题
         */
        public static final int[] primaryTitles = new int[]{R.string.player_menu_ratio, R.string.player_menu_jiema, R.string.player_menu_zimu};
        /**
         * 画面比例对应画面尺寸
         */
        public static final int[] aspectValues = new int[]{2, 4, 5};
        /**
         * Titles for the aspect list, one per aspectValues entry; secondaryAdapter's row count is
         * this array's length.
         */
        public static final int[] secondaryTitles = new int[]{R.string.player_ratio_original, R.string.player_ratio_16_9, R.string.player_ratio_4_3};
        /**
         * 解码方式
         */
        public static final int[] decodeValues = new int[]{2, 3, 1};
        /**
         * 解码方式对应人类可读文本
         */
        public static final int[] decodeTitles = new int[]{R.string.player_jiema_yingjian, R.string.player_jiema_ruanjian, R.string.player_jiema_zhineng};
    }

    /**
     * Inflates the layout into this view, wires the key and click listeners and starts hidden;
     * indicatorList gets its adapter only in showSecondary, which also swaps the secondary list's
     * adapter for each menu.
     */
    public PlayerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View.inflate(context, R.layout.player_setting_layout, this);
        indicatorList = (ListView) findViewById(R.id.primary_indicator_listview);
        primaryList = (AnimListView) findViewById(R.id.primary_listview);
        primaryList.setOnKeyListener(primaryKeyListener);
        secondaryList = (AnimListView) findViewById(R.id.secondary_listview);
        secondaryList.setOnKeyListener(secondaryKeyListener);
        primaryList.setOnItemClickListener(primaryItemClickListener);
        primaryList.setAdapter(primaryAdapter);
        aboutLayout = findViewById(R.id.player_about_layout);
        aboutLayout.setOnKeyListener(aboutKeyListener);
        setOnKeyListener(new SettingKeyListener());
        setVisibility(View.GONE);
    }

    /**
     * Hides the primary list. With dismissing set, the last item animation also hides the whole
     * view.
     */
    public final void hidePrimary() {
        // Set together with hideListener so that when the hide finishes, ListItemAnimListener also
        // hides this whole view and clears the flag.
        dismissing = true;
        primaryList.setListener(hideListener);
        primaryList.hideItems();
        showStatus = 0;
    }

    /**
     * Fades only the indicator column from opaque to clear over 500 ms and sets it GONE at the
     * end; callers hide the secondary items separately.
     */
    public final void hideSecondary() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                indicatorList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Any running animation on the column, such as showSecondary's fade-in, is cleared before
        // the fade-out starts.
        indicatorList.clearAnimation();
        indicatorList.startAnimation(animation);
    }

    public final void closeSettings() {
        showStatus = 0;
        // When the secondary list reports no items, the indicator column, the about panel and this
        // view are hidden at once, without animation.
        if (secondaryList.getCount() == 0) {
            indicatorList.setVisibility(View.GONE);
            aboutLayout.setVisibility(View.GONE);
            setVisibility(View.GONE);
        } else {
            // Otherwise the secondary items animate out with hideListener attached; the first item
            // animation to finish hides this view because dismissing is set, then resets the flag.
            dismissing = true;
            secondaryList.setListener(hideListener);
            secondaryList.hideItems();
            hideSecondary();
        }
    }

    public AdapterView.OnItemClickListener primaryItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Stored before showSecondary runs, because that method selects this index in the
            // indicator column and indicatorAdapter highlights it.
            selectedIndex = position;
            switch (position) {
                case 0:// 选择宽高比菜单
                    // Ignored while either list is still animating.
                    if (isIdle(PlayerSettingView.this)) {
                        showSecondary(PlayerSettingView.this, secondaryAdapter, secondaryClickListener);
                        if (null != callback) {
                            int ratio = callback.getAspectRatio();
                            // Selects the row whose aspect value matches the player's current one:
                            // ratio 4 matches aspectValues[1], so row 1 is selected. An unmatched
                            // value falls back to row 0.
                            for (int i = 0; i < PlayerSettingResources.aspectValues.length; i++) {
                                if (PlayerSettingResources.aspectValues[i] == ratio) {
                                    secondaryList.setSelection(i);
                                    return;
                                }
                            }
                            secondaryList.setSelection(0);
                        }
                    }
                    break;
                case 1:// 选择解码方式菜单
                    if (isIdle(PlayerSettingView.this)) {
                        showSecondary(PlayerSettingView.this, decodeModeAdapter, decodeModeClickListener);
                        if (null != callback) {
                            // Without the native library decodeModeAdapter shows a single row, so
                            // row 0 is the only valid selection.
                            if (!IjkMediaPlayer.mIsLibLoaded) {
                                secondaryList.setSelection(0);
                                return;
                            }
                            int mode = callback.getDecodeMode();
                            // Uses the same matching against decodeValues: mode 1 selects row 2,
                            // and an unmatched mode selects row 0.
                            for (int i = 0; i < PlayerSettingResources.decodeValues.length; i++) {
                                if (PlayerSettingResources.decodeValues[i] == mode) {
                                    secondaryList.setSelection(i);
                                    return;
                                }
                            }
                            secondaryList.setSelection(0);
                        }
                    }
                    break;
                case 2:
                    // This entry only shows a toast and opens no submenu.
                    Toast.makeText(getContext(), R.string.player_toast_no_zimu, Toast.LENGTH_SHORT).show();
                    break;
                case 3://About菜单

                    // The about panel reuses showSecondary with no adapter or click listener; the
                    // panel itself is the content.
                    showSecondary(PlayerSettingView.this, null, null);
                    ImageView icon = (ImageView) findViewById(R.id.player_about_qr_code);
                    new ImageLoadTask(getContext(), R.drawable.qq_ic, icon)
                            .load(new String[]{"AppConfigManager.getInstance().getQQGroupUrl()"});
                    TextView txtVer = (TextView) findViewById(R.id.player_about_ver);

                    Context context = getContext();
                    String pkgName = getContext().getPackageName();
                    String ver = "";
                    // The lookup runs under the NetworkUtils class lock. Any exception is
                    // swallowed, and the version text keeps its default.
                    synchronized (NetworkUtils.class) {
                        try {
                            ver = PackageHelper.getInstance().getVersionName(context, pkgName);
                        } catch (Exception e) {
                        }
                    }
                    txtVer.setText(getResources().getString(R.string.player_about_ver_txt, ver));

                    aboutLayout.setVisibility(View.VISIBLE);
                    // Grows aboutLayout's width from 0 to the scaled player_about_width dimension
                    // over 500 ms, writing the animated value into its layout params on each
                    // frame.
                    ValueAnimator animator = ValueAnimator.ofInt(0, ScreenScaler.scaled((int) getContext().getResources().getDimension(R.dimen.player_about_width)));
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.LayoutParams params = aboutLayout.getLayoutParams();
                            params.width = (Integer) animation.getAnimatedValue();
                            aboutLayout.setLayoutParams(params);
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        // The children stay invisible while the width grows and are shown again on
                        // end or cancel, so a cancelled run still leaves them visible.
                        @Override
                        public void onAnimationStart(Animator animation) {
                            aboutLayout.findViewById(R.id.player_about_qr_code).setVisibility(View.INVISIBLE);
                            aboutLayout.findViewById(R.id.player_about_qq).setVisibility(View.INVISIBLE);
                            aboutLayout.findViewById(R.id.player_about_ver).setVisibility(View.INVISIBLE);
                            aboutLayout.findViewById(R.id.player_about_title).setVisibility(View.INVISIBLE);
                            aboutLayout.findViewById(R.id.player_tv_logo).setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        public void showAboutViews() {
                            aboutLayout.findViewById(R.id.player_about_qr_code).setVisibility(View.VISIBLE);
                            aboutLayout.findViewById(R.id.player_about_qq).setVisibility(View.VISIBLE);
                            aboutLayout.findViewById(R.id.player_about_ver).setVisibility(View.VISIBLE);
                            aboutLayout.findViewById(R.id.player_about_title).setVisibility(View.VISIBLE);
                            aboutLayout.findViewById(R.id.player_tv_logo).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showAboutViews();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            showAboutViews();
                        }
                    });
                    animator.start();
                    // Focus moves to the panel so that aboutKeyListener receives the back key; the
                    // primary list is then removed from layout.
                    aboutLayout.requestFocus();
                    primaryList.setVisibility(View.GONE);
                    break;
            }
        }
    };
    public OnKeyListener primaryKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Back is consumed even while busy, so a press during an animation is dropped rather
            // than passed on; other keys fall through.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (isIdle(PlayerSettingView.this)) {
                    hidePrimary();
                }
                return true;
            }
            return false;
        }

    };
    public OnKeyListener secondaryKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(final View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (isIdle(PlayerSettingView.this)) {
                    // Returns to the primary level: the secondary items animate out, the primary
                    // items come back with the remembered entry reselected, and the indicator
                    // column fades away.
                    secondaryList.hideItems();
                    primaryList.showItems();
                    primaryList.setSelection(selectedIndex);
                    hideSecondary();
                    showStatus = 1;
                }
                return true;
            }
            return false;
        }
    };
    public OnKeyListener aboutKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Unlike the list listeners, this one skips the isIdle check and hides the panel
            // instantly. It returns true for every key and action, so keys pressed while the panel
            // has focus go no further.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                aboutLayout.setVisibility(View.GONE);
                secondaryList.hideItems();
                primaryList.showItems();
                primaryList.setSelection(selectedIndex);
                hideSecondary();
                showStatus = 1;
            }
            return true;
        }
    };

    /**
     * 列表隐藏结束时用于找回所属的设置视图
     */
    public final class DismissListener implements AnimListView.HideListener {
        /**
         * Gives ListItemAnimListener access to this outer view so it can check dismissing and hide
         * it.
         */
        public PlayerSettingView getSettingView() {
            return PlayerSettingView.this;
        }
    }

    /**
     * One shared instance, attached to whichever list is hiding for a full dismiss.
     */
    public DismissListener hideListener = new DismissListener();
    public BaseAdapter primaryAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView; the icon and title
            // come from PlayerSettingResources at the same position.
            View item = inflater.inflate(R.layout.player_primary_item_layout, parent, false);
            ImageView iconImg = (ImageView) item.findViewById(R.id.iv_player_primary_item);
            TextView titleTv = (TextView) item.findViewById(R.id.tv_player_primary_item);
            iconImg.setImageResource(PlayerSettingResources.primaryIcons[position]);
            titleTv.setText(PlayerSettingResources.primaryTitles[position]);
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Fixed at three rows, so positions 0 to 2 index primaryTitles and primaryIcons.
            return 3;
        }
    };
    public BaseAdapter indicatorAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = inflater.inflate(R.layout.player_primary_indicator_item_layout, parent, false);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            // Rows are square, each side a quarter of the column's current height: a 400 px column
            // gives 100 x 100 rows.
            params.height = indicatorList.getHeight() / 4;
            params.width = indicatorList.getHeight() / 4;
            item.setLayoutParams(params);
            ImageView indicatorImg = (ImageView) item.findViewById(R.id.tv_player_primary_indicator);

            // The row at selectedIndex gets the selected icon and the highlight colour; other rows
            // use the plain icon.
            if (position == selectedIndex) {
                int id = PlayerSettingResources.indicatorSelectedIcons[position];
                indicatorImg.setImageResource(id);
                item.setBackgroundColor(getContext().getResources().getColor(R.color.player_indicator_item_selected_color));
            } else {
                int id = PlayerSettingResources.indicatorIcons[position];
                indicatorImg.setImageResource(id);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return 3;
        }
    };
    /**
     * The indicator adapter is set again on every call so that items are rebuilt with the current
     * selectedIndex. adapter may be null, as it is for the about panel.
     */
    public static void showSecondary(PlayerSettingView view, BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        // Runs in this order: the primary items animate out, the indicator column is rebound and
        // fades in from 0.1 to full opacity over 500 ms, then the secondary list takes the given
        // adapter and listener and animates its items in.
        view.primaryList.hideItems();
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1f);
        animation.setDuration(500);
        view.indicatorList.setAdapter(view.indicatorAdapter);
        view.indicatorList.startAnimation(animation);
        view.indicatorList.setVisibility(View.VISIBLE);
        view.indicatorList.setSelection(view.selectedIndex);
        view.secondaryList.setAdapter(adapter);
        view.secondaryList.setOnItemClickListener(listener);
        view.secondaryList.showItems();
        view.showStatus = 2;
    }
    public BaseAdapter secondaryAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = inflater.inflate(R.layout.player_secondary_item_layout, parent, false);
            TextView titleText = (TextView) item.findViewById(R.id.tv_secondary_item);
            titleText.setText(PlayerSettingResources.secondaryTitles[position]);
            return item;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public int getCount() {
            return PlayerSettingResources.secondaryTitles.length;
        }
    };
    public AdapterView.OnItemClickListener secondaryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null != callback) {
                // The row position maps straight to aspectValues, so row 1 sends 4 to the
                // callback.
                callback.setAspectRatio(PlayerSettingResources.aspectValues[position]);
            }
        }
    };
    public AdapterView.OnItemClickListener decodeModeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null != callback) {
                // With one row the only position is 0. Forcing 2 sends decodeValues[2] = 1 and
                // names decodeTitles[2], the same title getView shows for that single row.
                if (parent.getAdapter().getCount() == 1) {
                    //只有一个“智能”选项时 固定取第三项
                    position = 2;
                }
                callback.setDecodeMode(PlayerSettingResources.decodeValues[position]);
                // The toast joins the prefix string with the chosen mode's title.
                Toast.makeText(getContext(), getResources().getString(R.string.player_already_change_to) + getResources().getString(PlayerSettingResources.decodeTitles[position]), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * ListItemAnimListener clears each list's animating flag when that list's last item finishes.
     */
    public static boolean isIdle(PlayerSettingView v) {
        return !v.primaryList.animating && !v.secondaryList.animating;
    }
    public BaseAdapter decodeModeAdapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Three modes are offered only when the native library is loaded and initialized and
            // the IJKPLAYER_BAD preference is false; otherwise there is one row.
            boolean libIjkPlayBad = PreferenceStore.getBoolean(getContext(), "IJKPLAYER_BAD", false);
            if (IjkMediaPlayer.mIsLibLoaded && !libIjkPlayBad && IjkMediaPlayer.mIsNativeInitialized) {
                return 3;
            }
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = inflater.inflate(R.layout.player_secondary_item_layout, parent, false);
            TextView titleText = (TextView) item.findViewById(R.id.tv_secondary_item);
            // getCount is evaluated again for each row, which rereads the preference; with one row
            // the title is fixed to the same string as decodeTitles[2].
            titleText.setText(getCount() == 1 ? R.string.player_jiema_zhineng : PlayerSettingResources.decodeTitles[position]);
            return item;
        }
    };

    /**
     * Links the menu to the player: the setters receive entries of aspectValues and decodeValues,
     * and the getters' results are matched against those arrays to preselect rows.
     */
    public interface PlayerSettingCallback {

        void setAspectRatio(int value);

        int getAspectRatio();

        void setDecodeMode(int value);

        int getDecodeMode();

    }

    /**
     * The callback may stay null; the submenus still open, but no value is preselected or applied.
     */
    public void setCallback(PlayerSettingCallback callback) {
        this.callback = callback;
    }

    public int getShowStatus() {
        return showStatus;
    }
}
