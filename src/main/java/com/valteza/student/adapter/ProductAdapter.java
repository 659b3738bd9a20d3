/*
 * Shows products in a list, each with a Glide-loaded icon, a name and a content line, and hands
 * the tapped product to an optional click listener. The list can be swapped with setProducts,
 * after which refresh redraws it. The listener is read at click time, so it can be set or changed
 * after rows are already shown.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valteza.student.R;
import com.valteza.student.entity.ProductEntity;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ProductEntity> products;

    private OnProductClickListener itemClickListener;

    public void setItemClickListener(OnProductClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the list only; call refresh afterwards so the list view picks up the new count.
     */
    public void setProducts(List<ProductEntity> products) {
        this.products = products;
    }

    public ProductAdapter(Context context, List<ProductEntity> products) {

        this.products = products;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ProductViewHolder holder = null;

        if (view == null) {
            // Inflated with a null root, so no parent layout params are applied to the item.
            view = View.inflate(context, R.layout.product_item, null);

            holder = new ProductViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (ProductViewHolder) view.getTag();
        }

        final ProductEntity product = (ProductEntity) getItem(i);
        holder.bind(product, i);

        // A new listener on every bind captures the product at this position, so a recycled view
        // never reports the product it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps do nothing.
                if (itemClickListener != null)
                    itemClickListener.onProductClick(product);
            }
        });

        return view;
    }


    class ProductViewHolder {

        public ImageView icon;
        public TextView name, content;

        public ProductViewHolder(View itemView) {
            this.icon = (ImageView) itemView.findViewById(R.id.product_icon);

            this.name = (TextView) itemView.findViewById(R.id.product_name);
            this.content = (TextView) itemView.findViewById(R.id.product_content);
        }


        public void bind(ProductEntity product, int position) {

            // Glide loads the product's icon into the image view; starting a new load into the
            // same view replaces the earlier request, which keeps recycled rows from showing a
            // stale icon.
            Glide.with(context)
                    .load(product.getCommodityIcon())
                    .into(icon);

            name.setText(product.getCommodity());
            content.setText(product.getContent());

        }
    }

    public interface OnProductClickListener {
        void onProductClick(ProductEntity product);
    }
}
