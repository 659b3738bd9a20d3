/*
 * Lists postal addresses in an AdapterView and passes row clicks out through
 * OnAddressClickListener. getView reuses row views through an AddressViewHolder kept in the view
 * tag, and bind fills the fields and wires every click handler for the current address.
 * setAddresses only swaps the list, so callers must call refresh afterwards to redraw.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.entity.AddressEntity;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private List<AddressEntity> addresses;
    private OnAddressClickListener listener;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is kept by reference, and getCount reads its size directly, so a null list fails on
     * the first count.
     */
    public AddressAdapter(Context context, List<AddressEntity> addresses) {
        this.addresses = addresses;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the list; call refresh after replacing the data.
     */
    public void setAddresses(List<AddressEntity> addresses) {
        this.addresses = addresses;
    }

    public void setOnAddressClickListener(OnAddressClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AddressViewHolder holder;
        // A new row is inflated only when no recycled view is supplied; otherwise the holder
        // stored in the tag is reused.
        if (view == null) {
            view = View.inflate(context, R.layout.address_list_item, null);
            holder = new AddressViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AddressViewHolder) view.getTag();
        }
        holder.bind((AddressEntity) getItem(i), i);
        return view;
    }

    /**
     * item点击监听器
     */
    public interface OnAddressClickListener {
        /**
         * Clicks on the address body, the edit button, the delete button and the default toggle
         * each report the row's address; onDefaultClick also reports the requested new default
         * state.
         */
        void onItemClick(View view, AddressEntity address);

        void onEditClick(View view, AddressEntity address);

        void onDeleteClick(View view, AddressEntity address);

        void onDefaultClick(View view, AddressEntity address, boolean on);
    }

    class AddressViewHolder {
        //收件人姓名
        public TextView nameTv;
        //联系电话
        public TextView phoneTv;
        //省
        public TextView provinceTv;
        //市
        public TextView cityTv;
        //区或县
        public TextView districtTv;
        //街道
        public TextView detailTv;
        //设为默认
        public TextView defaultBtn;
        //删除
        public TextView deleteBtn;
        //编辑地址
        public TextView editBtn;
        //地址内容布局
        public LinearLayout layout;

        public AddressViewHolder(View view) {
            layout = (LinearLayout) view.findViewById(R.id.select_address_layout);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            phoneTv = (TextView) view.findViewById(R.id.phone_tv);
            provinceTv = (TextView) view.findViewById(R.id.province_tv);
            cityTv = (TextView) view.findViewById(R.id.city_tv);
            districtTv = (TextView) view.findViewById(R.id.district_tv);
            detailTv = (TextView) view.findViewById(R.id.detail_address);
            defaultBtn = (TextView) view.findViewById(R.id.set_default_address_btn);
            deleteBtn = (TextView) view.findViewById(R.id.delete_adress_btn);
            editBtn = (TextView) view.findViewById(R.id.edit_address_btn);
        }

        /**
         * Handlers are re-attached on every bind because a recycled holder may now show a
         * different address; each one captures the final address for this row. Clicks do nothing
         * while no listener is set.
         */
        public void bind(final AddressEntity address, int position) {
            nameTv.setText(address.getAddressee());
            phoneTv.setText(address.getMobile());
            provinceTv.setText(address.getProvince());
            cityTv.setText(address.getCity());
            districtTv.setText(address.getDistrict());
            detailTv.setText(address.getTown());
            //是否为默认地址
            if (address.isDefault()) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.default_address_checked);
                defaultBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                // Gap of 5 pixels between the icon and the text.
                defaultBtn.setCompoundDrawablePadding(5);
                defaultBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onDefaultClick(v, address, false);
                    }
                });
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.default_adress_uncheck);
                defaultBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                defaultBtn.setCompoundDrawablePadding(5);
                defaultBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onDefaultClick(v, address, true);
                    }
                });
            }
            //地址item点击监听
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemClick(view, address);
                }
            });
            //删除地址点击监听
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onDeleteClick(view, address);
                }
            });
            //编辑地址点击监听
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onEditClick(view, address);
                }
            });
        }
    }
}
