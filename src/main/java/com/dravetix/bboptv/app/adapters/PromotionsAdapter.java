/*
 * Shows promotion images in a RecyclerView and keeps at most one selected promotion. A row tap
 * calls setSelectedPromotion, which fires a "selectedPromotion" PropertyChangeEvent to registered
 * listeners and then redraws every row. onBindViewHolder gives the selected row the image_bg
 * background and every other row image_bg_not_selected.
 */
package com.dravetix.bboptv.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravetix.bboptv.app.R;
import com.dravetix.bboptv.app.entities.Promotions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.PromoViewHolder> {

    private List<Promotions> promotions;
    private Context context;
    /**
     * Null means nothing is selected, so every row gets the unselected background.
     */
    private Promotions selectedPromotion = null;
    /**
     * Holds the registered listeners and sends them selection changes, with this adapter as the
     * event source.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public PromotionsAdapter(List<Promotions> promotions, Context ctx) {
        this.promotions = promotions;
        this.context = ctx;
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        this.pcs.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        this.pcs.removePropertyChangeListener(pcl);
    }

    public void addItems(List items) {
        this.promotions.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PromoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.promo_image_row, viewGroup, false);
        return new PromoViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull PromoViewHolder promoViewHolder, int i) {
        Promotions promotion = promotions.get(i);

        // Compares by reference, so only the exact instance stored as selected is highlighted, not
        // an equal copy.
        if (promotion == selectedPromotion) {
            promoViewHolder.image.setBackground(context.getDrawable(R.drawable.image_bg));
        } else {
            promoViewHolder.image.setBackground(context.getDrawable(R.drawable.image_bg_not_selected));
        }

        // Glide loads the image into the same view whose background was just set, so the
        // background shows around or behind the image.
        Glide.with(context).load(promotion.getAvatar()).into(promoViewHolder.image);

    }


    @Override
    public int getItemCount() {
        return promotions.size();
    }

    public Promotions getSelectedPromotion() {
        return selectedPromotion;
    }

    public void setSelectedPromotion(Promotions selectedPromotion) {
        Promotions oldValue = this.selectedPromotion;
        this.selectedPromotion = selectedPromotion;
        // PropertyChangeSupport sends no event when the old and new values are equal and non-null,
        // so re-tapping the selected promotion notifies no one, though the rows still redraw.
        this.pcs.firePropertyChange("selectedPromotion", oldValue, selectedPromotion);
        this.notifyDataSetChanged();
    }

    class PromoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;


        public PromoViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap selects the promotion at this holder's current position, replacing any earlier
            // selection.
            setSelectedPromotion(promotions.get(getAdapterPosition()));

        }

    }
}
