/*
 * Lists guide entries of two kinds in a RecyclerView: type 0 rows show a title and an image, type
 * 1 rows show a running number, a title and formatted text from a string resource. Each item's
 * getType value serves as the view type, so onCreateViewHolder picks the layout and holder class
 * for it and onBindViewHolder casts to that same class. Clicks on any child view of either row
 * report the view, the row type and the adapter position to one listener. setItems must supply a
 * list before the view asks for counts, since items has no initial value.
 */
package com.lannomex.thermometer.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.model.GuideItem;

import java.util.List;

public class GuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnGuideItemClickListener {
        void onItemClick(View view, int type, int position);
    }

    private Context context;
    private List<GuideItem> items;
    private OnGuideItemClickListener listener;

    public GuideAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<GuideItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnGuideItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is the view type; only 0 and 1 have a layout here.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 produce a holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View imageView = LayoutInflater.from(context).inflate(R.layout.item_guide_image, parent, false);
                holder = new ImageHolder(imageView);
                break;
            case 1:
                View stringView = LayoutInflater.from(context).inflate(R.layout.item_guide_string, parent, false);
                holder = new StringHolder(stringView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the item, matching the value onCreateViewHolder used, so
        // each cast below fits the holder class made for it.
        switch (getItemViewType(position)) {
            case 0:
                ImageHolder imageHolder = (ImageHolder) holder;
                GuideItem imageItem = items.get(position);
                imageHolder.mTitle.setText(imageItem.getTitle());
                imageHolder.mContent.setImageResource(imageItem.getContentResId());
                break;
            case 1:
                StringHolder stringHolder = (StringHolder) holder;
                GuideItem stringItem = items.get(position);
                // The number is position + 1 and counts every row, image rows included; e.g. a
                // text row at position 2 shows "3".
                stringHolder.mId.setText((position + 1) + "");
                stringHolder.mTitle.setText(stringItem.getTitle());
                // Plain line breaks are turned into <br/> before HTML parsing, since HTML treats
                // them as spaces; e.g. "a\nb" becomes "a<br/>b" and shows on two lines.
                Spanned spanned = Html.fromHtml(context.getText(stringItem.getContentResId()).toString()
                        .replace("\n", "<br/>"));
                stringHolder.mContent.setText(spanned);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both the title and the image take clicks, and each reports itself as the clicked view.
     */
    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.guide_image_title)
        TextView mTitle;
        @BindView(R.id.guide_image_content)
        ImageView mContent;

        public ImageHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            mTitle.setOnClickListener(this);
            mContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getItemViewType here is the holder's own type, and getAdapterPosition is read at
            // click time because holders are reused.
            if (listener != null)
                listener.onItemClick(view, getItemViewType(), getAdapterPosition());
        }
    }

    /**
     * All three child views take clicks, so the listener can tell which part was tapped from the
     * view it receives.
     */
    class StringHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.guide_string_id)
        TextView mId;
        @BindView(R.id.guide_string_title)
        TextView mTitle;
        @BindView(R.id.guide_string_content)
        TextView mContent;

        public StringHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            mId.setOnClickListener(this);
            mTitle.setOnClickListener(this);
            mContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onItemClick(view, getItemViewType(), getAdapterPosition());
        }
    }
}
