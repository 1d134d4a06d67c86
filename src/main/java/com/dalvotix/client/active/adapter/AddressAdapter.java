/*
 * Lists addresses as rows, each with a check box that marks the chosen address plus edit and
 * delete actions. The chosen row index lives in selectedPosition. Every holder created registers
 * its check box in checkBoxes, so ticking one box can untick all the others. Row clicks tick the
 * box and then hand the address to the AddressActionListener. Delete clicks hand it over for
 * removal, and edit clicks open the address editor for a result.
 */
package com.dalvotix.client.active.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.active.AddOrEditAddressAcitvity;
import com.dalvotix.client.active.entity.Address;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, phoneView, addressView;
        private TextView editView, deleteView;
        private CheckBox usedCheckBox;
        /**
         * Address from the most recent bind call; all three click handlers read it, so they act on
         * whatever row the holder currently shows.
         */
        private Address address;

        public AddressViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking the box first runs the change listener below, which records this row
                    // as selectedPosition and unticks the others, so getSelectedPosition already
                    // returns the new row when select is called.
                    usedCheckBox.setChecked(true);
                    if (listener != null)
                        listener.select(address);
                }
            });

            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context given to the constructor must be an Activity for the cast below;
                    // the editor receives the address under the "address" key and is started with
                    // request code 101.
                    Intent i = new Intent(contextRef.get(), AddOrEditAddressAcitvity.class);
                    i.putExtra("address", address);
                    ((Activity) contextRef.get()).startActivityForResult(i, 101);
                }
            });

            usedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unticking passes isChecked false and changes nothing, so the
                    // setChecked(false) calls in the loop do not re-enter this branch.
                    if (isChecked) {
                        selectedPosition = getAdapterPosition();
                        // checkBoxes is indexed by holder creation order, so every box other than
                        // this row's own box is unchecked.
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            if (checkBoxes.get(i) != buttonView)
                                checkBoxes.get(i).setChecked(false);
                        }
                    }
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.delete(address);
                }
            });
        }

        private void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.name);
            phoneView = (TextView) itemView.findViewById(R.id.phone);
            addressView = (TextView) itemView.findViewById(R.id.address);
            usedCheckBox = (CheckBox) itemView.findViewById(R.id.cb_used);
            editView = (TextView) itemView.findViewById(R.id.edit_tv);
            deleteView = (TextView) itemView.findViewById(R.id.delete_address);
            // Each holder adds its box here and the shown code never removes one, so the list
            // holds one box per holder created, including holders for rows scrolled off screen.
            checkBoxes.add(usedCheckBox);
        }

        public void bind(int position) {
            address = addresses.get(getAdapterPosition());
            nameView.setText(address.getConsignee());
            phoneView.setText(address.getMobile());
            // Location and street are joined with no separator, so location "A City" and street "5
            // Road" show as "A City5 Road".
            addressView.setText(String.format("%s%s", address.getLocation(), address.getStreetAddress()));
            // Ticking here fires the change listener, which reasserts this row and unticks every
            // other registered box.
            if (position == selectedPosition)
                usedCheckBox.setChecked(true);
            else
                usedCheckBox.setChecked(false);
        }
    }

    public interface AddressActionListener {
        /**
         * 选择此地址
         *
         * @param address 地址
         */
        void select(Address address);

        void delete(Address address);
    }

    private final WeakReference<Context> contextRef;
    private final LayoutInflater inflater;
    private AddressActionListener listener;
    private ArrayList<Address> addresses;
    /**
     * Starts at 0, so the first address is shown ticked until a tap or setSelectedPosition changes
     * it.
     */
    private int selectedPosition = 0;
    private ArrayList<CheckBox> checkBoxes;

    public AddressAdapter(Context context, ArrayList<Address> addresses) {
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(contextRef.get());
        setAddresses(addresses);
        checkBoxes = new ArrayList<>();
    }

    /**
     * A null list becomes an empty one so getItemCount never reads null; the given list is kept,
     * not copied, and no refresh is triggered.
     */
    public void setAddresses(ArrayList<Address> addresses) {
        if (addresses == null)
            this.addresses = new ArrayList<>();
        else
            this.addresses = addresses;
    }

    public void setListener(AddressActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row so that each box's ticked state matches the new index.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(inflater.inflate(R.layout.item_funding_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
