package com.valteza.student.view;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.AddressEntity;

import java.util.List;

/**
 * The address list page: shows the loaded addresses and reacts to a deletion.
 */
public interface AddressListView {

    BaseActivity getActivity();

    void showAddresses(List<AddressEntity> addresses);

    /**
     * Only a delay is passed, not the deleted address, so the page decides how long to wait before
     * reacting.
     */
    void onAddressDeleted(long delayTime);
}
