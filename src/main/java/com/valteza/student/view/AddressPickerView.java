package com.valteza.student.view;

import com.lljjcoder.style.citypickerview.CityPickerView;
import com.valteza.student.base.BaseActivity;

/**
 * The address edit page with its province/city/district picker.
 */
public interface AddressPickerView {

    BaseActivity getActivity();

    CityPickerView getPicker();

    /**
     * true when the address response passed the header check, false when it did not.
     */
    void setLoading(boolean success);

    /**
     * The three picked names arrive as separate strings, in province, city, district order.
     */
    void showAddress(String province, String city, String district);
}
