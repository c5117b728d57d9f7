/*
 * Builds a settings screen from Message items whose type picks the row layout, and keeps the
 * shared selectedPosition in step with the rows. Every click handler changes selectedPosition and
 * then calls notifyItemChanged for the old and new positions, which rebinds those rows. Binding an
 * option row calls updateExpanded, which shows or hides its choice panel and turns its arrow by
 * comparing its position with selectedPosition. Picking a choice writes into the Message held in
 * the list that was passed in, then tells the listener; button clicks go to onItemClick.
 */
package com.lannomex.thermometer.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.model.Message;

import java.util.List;

/**
 * Settings list keyed by Message type (0 spacer, 1 expandable option, 2 button). At most one row
 * is expanded at a time, tracked by selectedPosition; -1 means none.
 */
public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onItemClick is used only by button rows; onOptionSelected carries which of the two choices
     * an option row received.
     */
    public interface OnSettingClickListener {
        void onItemClick(View view, int position);

        void onOptionSelected(View view, int position, boolean isDefault);
    }

    private Context context;
    private int selectedPosition = -1;
    private List<Message> items;
    private OnSettingClickListener listener;

    public SettingAdapter(Context context, List<Message> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<Message> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type; onCreateViewHolder and onBindViewHolder both
        // switch on it, so holder and item always agree.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types other than 0, 1 and 2 get no holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View nullView = LayoutInflater.from(context).inflate(R.layout.item_setting_null, parent, false);
                holder = new NullHolder(nullView);
                break;
            case 1:
                View optionView = LayoutInflater.from(context).inflate(R.layout.item_setting_option, parent, false);
                holder = new OptionHolder(optionView);
                break;
            case 2:
                View buttonView = LayoutInflater.from(context).inflate(R.layout.item_setting_button, parent, false);
                holder = new ButtonHolder(buttonView);
                break;
        }
        return holder;
    }

    /**
     * Spacer rows (type 0) have nothing to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                OptionHolder optionHolder = (OptionHolder) holder;
                Message option = items.get(position);
                optionHolder.mTitle.setText(option.getTitle());
                // The summary shows the default option when it is selected, otherwise the custom
                // option. These are the same two strings the choices display.
                if (option.isDefaultSelected())
                    optionHolder.mResult.setText(option.getDefaultOption());
                else
                    optionHolder.mResult.setText(option.getCustomOption());
                optionHolder.mOptionDefault.setText(option.getDefaultOption());
                optionHolder.mOptionCustom.setText(option.getCustomOption());
                // Holders are reused, so the panel and arrow are reset on every bind; otherwise a
                // holder last used for the open row would keep its panel shown at a new position.
                optionHolder.updateExpanded(position);
                break;
            case 2:
                ButtonHolder buttonHolder = (ButtonHolder) holder;
                Message button = items.get(position);
                buttonHolder.mButton.setText(button.getTitle());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Collapses the currently expanded row, if any.
    public void clearSelection() {
        // The old position is kept so its row can be rebound, and so collapsed, after the
        // selection is reset.
        int prevPosition = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(prevPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Tapping a spacer makes it the selected position, which closes any open option row; e.g. with
     * row 3 open, tapping row 0 sets the selection to 0 and rebinds rows 3 and 0, hiding row 3's
     * panel.
     */
    private class NullHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NullHolder(View itemView) {
            super(itemView);
            butterknife.ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int prevPosition = selectedPosition;
            selectedPosition = getAdapterPosition();
            notifyItemChanged(prevPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.setting_option_title)
        TextView mTitle;
        @BindView(R.id.setting_option_result)
        TextView mResult;
        @BindView(R.id.setting_option_arrow)
        ImageView mArrow;
        @BindView(R.id.setting_option_default)
        TextView mOptionDefault;
        @BindView(R.id.setting_option_custom)
        TextView mOptionCustom;
        @BindView(R.id.setting_option)
        LinearLayout mOptionView;

        OptionHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mTitle.setOnClickListener(this);
            mArrow.setOnClickListener(this);
            mResult.setOnClickListener(this);
            mOptionView.setOnClickListener(this);
            mOptionDefault.setOnClickListener(this);
            mOptionCustom.setOnClickListener(this);
        }

        void updateExpanded(int position) {
            // Only the row whose position equals the shared selectedPosition shows its panel, so
            // at most one option row is open.
            if (position == selectedPosition) {
                mOptionView.setVisibility(View.VISIBLE);
                // A new animation starts on each bind, so the arrow always comes to rest at 180
                // degrees on the open row and at 0 on closed ones.
                mArrow.startAnimation(createArrowAnimation(true));
            } else {
                mOptionView.setVisibility(View.GONE);
                mArrow.startAnimation(createArrowAnimation(false));
            }
        }

        private Animation createArrowAnimation(boolean expanded) {
            float from, to;
            if (expanded) {
                from = 0f;
                to = 180f;
            } else {
                from = 180f;
                to = 0;
            }
            // Both pivots are 0.5 relative to the arrow itself, so it turns about its own centre
            // and 180 degrees flips it.
            RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Fill-after keeps the final angle once the 300 ms run ends; without it the arrow
            // would snap back to its start.
            rotate.setFillAfter(true);
            rotate.setDuration(300L);
            rotate.setRepeatCount(0);
            return rotate;
        }

        /**
         * Choosing default or custom first updates the model's selection, then falls through to
         * the toggle below, so a choice also closes the open row.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.setting_option_default:
                    // The model is updated before the toggle below rebinds this row, so the
                    // summary picks up the new choice.
                    items.get(getAdapterPosition()).setDefaultSelected(true);
                    if (listener != null) listener.onOptionSelected(view, getAdapterPosition(), true);
                    break;
                case R.id.setting_option_custom:
                    items.get(getAdapterPosition()).setDefaultSelected(false);
                    if (listener != null) listener.onOptionSelected(view, getAdapterPosition(), false);
                    break;
            }
            // Tapping the open row closes it; tapping another row opens it and rebinds the one
            // open before, e.g. with row 2 open a tap on row 5 sets the selection to 5 and rebinds
            // rows 2 and 5.
            if (selectedPosition == getAdapterPosition()) {
                selectedPosition = -1;
                notifyItemChanged(getAdapterPosition());
            } else {
                int prevPosition = selectedPosition;
                selectedPosition = getAdapterPosition();
                notifyItemChanged(prevPosition);
                notifyItemChanged(selectedPosition);
            }
        }
    }

    /**
     * A button row can take the selection too, which closes any open option row before the
     * listener hears of the click.
     */
    class ButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.setting_button)
        TextView mButton;

        ButtonHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The selection moves to this button row first, so the previously open option row is
            // rebound collapsed before the listener runs.
            int prevPosition = selectedPosition;
            selectedPosition = getAdapterPosition();
            notifyItemChanged(prevPosition);
            notifyItemChanged(selectedPosition);
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }
}
