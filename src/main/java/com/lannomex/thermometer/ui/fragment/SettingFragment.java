/*
 * Builds and runs the settings screen: a RecyclerView list made from the current Config, shown
 * through SettingAdapter. Each toggle change is saved with Config.saveBoolean and the updated
 * Config is posted over EventBus as a ConfigState. Tapping row 14 or row 16 opens a confirmation
 * dialog that deletes every stored temperature or restores the default config. The fragment also
 * subscribes to NavigationEvent to clear the adapter's selection. EventBus registration follows
 * the view's lifetime: it happens in onCreateView and is undone in onDestroyView.
 */
package com.lannomex.thermometer.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.R;
import com.lannomex.thermometer.event.ConfigState;
import com.lannomex.thermometer.event.NavigationEvent;
import com.lannomex.thermometer.model.Config;
import com.lannomex.thermometer.model.Message;
import com.lannomex.thermometer.ui.adapter.SettingAdapter;
import com.lannomex.thermometer.util.DialogHelper;
import com.lannomex.thermometer.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends BaseFragment {

    /**
     * In-memory copy of the config. It is reloaded from storage before each toggle and after a
     * restore.
     */
    private Config settings;
    private SettingAdapter settingAdapter;

    @BindString(R.string.str_c)
    String mOptionC;
    @BindString(R.string.str_f)
    String mOptionF;
    @BindString(R.string.str_setting_mode_local)
    String mOptionLocal;
    @BindString(R.string.str_setting_mode_remote)
    String mOptionRemote;
    @BindString(R.string.str_on)
    String mOptionOn;
    @BindString(R.string.str_off)
    String mOptionOff;

    @BindString(R.string.str_setting_unit)
    String mTitleUnit;
    @BindString(R.string.str_setting_mode)
    String mTitleMode;
    @BindString(R.string.str_setting_high)
    String mTitleHigh;
    @BindString(R.string.str_setting_low)
    String mTitleLow;
    @BindString(R.string.str_setting_disconnect)
    String mTitleDisconnect;
    @BindString(R.string.str_setting_clear)
    String mTitleClear;
    @BindString(R.string.str_setting_restore)
    String mTitleRestore;

    @BindView(R.id.head_content)
    TextView mTitle;
    @BindView(R.id.setting_recycler)
    RecyclerView mRecyclerView;

    /**
     * The positions and option numbers handled here are indexes into the list buildItems returns.
     * Reordering that list means changing these cases too.
     */
    private SettingAdapter.OnSettingClickListener adapterListener = new SettingAdapter.OnSettingClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            switch (position) {
                // Index 14 is the row built from mTitleClear.
                case 14: {
                    MaterialDialog dialog = DialogHelper.createBaseDialog(activity)
                            .title(R.string.str_setting_clear)
                            .titleGravity(GravityEnum.CENTER)
                            .content(R.string.str_setting_clear_tips, true)
                            .positiveText(R.string.str_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Deletes every row in the temperature table through the DAO
                                    // from BaseFragment. There is no undo, which is why a
                                    // confirmation dialog comes first.
                                    database.deleteAll();
                                    ToastUtil.show(activity, R.string.str_setting_clear_over);
                                }
                            })
                            .negativeText(R.string.str_cancel).build();
                    dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    dialog.show();
                }
                break;
                // Index 16 is the row built from mTitleRestore.
                case 16: {
                    MaterialDialog dialog = DialogHelper.createBaseDialog(activity)
                            .title(R.string.str_setting_restore)
                            .titleGravity(GravityEnum.CENTER)
                            .content(R.string.str_setting_restore_tips, true)
                            .positiveText(R.string.str_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Only when clearing succeeds are the settings reloaded,
                                    // posted and rebuilt into rows, so the toggles show the
                                    // restored values. A failure shows a fixed error text and
                                    // leaves the list as it was.
                                    if (Config.clearConfig(activity)) {
                                        settings = Config.loadConfig(activity);
                                        EventBus.getDefault().post(new ConfigState(settings));
                                        settingAdapter.setItems(buildItems(settings));
                                        ToastUtil.show(activity, R.string.str_setting_restore_over);
                                    } else {
                                        ToastUtil.show(activity, "ERROR 3-16");
                                    }
                                }
                            })
                            .negativeText(R.string.str_cancel).build();
                    dialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    dialog.show();
                }

                break;
            }
        }

        @Override
        public void onOptionSelected(View view, int option, boolean optionState) {
            // Option values match the positions of the toggle rows in buildItems (1, 3, 5, 7, 9).
            // Reloaded first, so limits saved on the home page since are not posted back stale.
            settings = Config.loadConfig(activity);
            switch (option) {
                case 1:
                    // Each case writes and posts only when the value actually changes. For
                    // example, with unit already true, selecting true again saves nothing and
                    // sends no event.
                    if (settings.isUnit() != optionState) {
                        settings.setUnit(optionState);
                        Config.saveBoolean(activity, "KEY_UNIT", optionState);
                        EventBus.getDefault().post(new ConfigState(settings));
                    }
                    break;
                case 3:
                    if (settings.isMode() != optionState) {
                        settings.setMode(optionState);
                        Config.saveBoolean(activity, "KEY_MODE", optionState);
                        EventBus.getDefault().post(new ConfigState(settings));
                    }
                    break;
                case 5:
                    if (settings.isAlarmHigh() != optionState) {
                        settings.setAlarmHigh(optionState);
                        Config.saveBoolean(activity, "KEY_ALARM_HIGH", optionState);
                        EventBus.getDefault().post(new ConfigState(settings));
                    }
                    break;
                case 7:
                    if (settings.isAlarmLow() != optionState) {
                        settings.setAlarmLow(optionState);
                        Config.saveBoolean(activity, "KEY_ALARM_LOW", optionState);
                        EventBus.getDefault().post(new ConfigState(settings));
                    }
                    break;
                case 9:
                    if (settings.isAlarmConnect() != optionState) {
                        settings.setAlarmConnect(optionState);
                        Config.saveBoolean(activity, "KEY_ALARM_CONNECT", optionState);
                        EventBus.getDefault().post(new ConfigState(settings));
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ButterKnife.bind(this, view);

        // The order matters: initViews loads settings before setupRecycler passes them to
        // buildItems.
        initViews();
        initEmptyHook();
        setupRecycler();

        // Registration comes after setupRecycler, so onNavigationEvent always finds settingAdapter
        // set.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initViews() {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.str_setting);

        // Loaded here, before setupRecycler, because the first item list is built from this
        // object.
        settings = Config.loadConfig(activity);
    }

    private void initEmptyHook() {

    }

    private void setupRecycler() {
        // The adapter reports row taps and option changes to adapterListener, which uses the
        // positions laid out by buildItems.
        settingAdapter = new SettingAdapter(activity, buildItems(settings));
        settingAdapter.setOnItemClickListener(adapterListener);

        LinearLayoutManager linearLayout = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(linearLayout);
        mRecyclerView.setAdapter(settingAdapter);

        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // a touch outside of any item clears the selection and consumes the event
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // findChildViewUnder returns null over space that no row covers. Returning true
                // there takes the gesture, so the RecyclerView does not scroll or click on it and
                // onTouchEvent, which is empty, receives the rest.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    settingAdapter.clearSelection();
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    /**
     * Returns 18 rows in a fixed order. The five two-option rows, each with its current state, sit
     * at indexes 1, 3, 5, 7 and 9, and the clear and restore rows sit at 14 and 16. Every other
     * index gets a row built from 0 alone. The listener's position and option numbers depend on
     * this exact order.
     */
    private List<Message> buildItems(Config settings) {
        List<Message> messages = new ArrayList<>();

        messages.add(new Message(0));
        messages.add(new Message(1, mTitleUnit, settings.isUnit(), mOptionC, mOptionF));
        messages.add(new Message(0));
        messages.add(new Message(1, mTitleMode, settings.isMode(), mOptionLocal, mOptionRemote));
        messages.add(new Message(0));
        messages.add(new Message(1, mTitleHigh, settings.isAlarmHigh(), mOptionOn, mOptionOff));
        messages.add(new Message(0));
        messages.add(new Message(1, mTitleLow, settings.isAlarmLow(), mOptionOn, mOptionOff));
        messages.add(new Message(0));
        messages.add(new Message(1, mTitleDisconnect, settings.isAlarmConnect(), mOptionOn, mOptionOff));
        messages.add(new Message(0));
        messages.add(new Message(0));
        messages.add(new Message(0));
        messages.add(new Message(0));
        messages.add(new Message(2, mTitleClear));
        messages.add(new Message(0));
        messages.add(new Message(2, mTitleRestore));
        messages.add(new Message(0));

        return messages;
    }
    
    /**
     * Both type 0 and type 2 events with value 3 clear the adapter's selection; every other type
     * and value combination is ignored.
     */
    @Subscribe
    public void onNavigationEvent(NavigationEvent event) {
        switch (event.getType()) {
            case 0:
                switch (event.getValue()) {
                    case 3:
                        settingAdapter.clearSelection();
                        break;
                }
                break;
            case 2:
                switch (event.getValue()) {
                    case 3:
                        settingAdapter.clearSelection();
                        break;
                }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. Without it, the next onCreateView would
        // register the same subscriber again, which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this);
    }
}
