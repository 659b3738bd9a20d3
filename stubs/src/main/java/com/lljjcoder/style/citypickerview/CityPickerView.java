/*
 * Replacement for the city picker library (com.lljjcoder), written from the app's callers: after
 * init(Context) reads the province/city/district list from the asset city_picker_data.json,
 * showCityPicker() shows a bottom dialog with a title bar (cancel, title, confirm) and one wheel
 * (NumberPicker) per level the CityConfig asks for; confirm hands the three beans to the
 * OnCityItemClickListener, cancel calls its onCancel().
 */
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityPickerView {

    private static final String DATA_FILE = "city_picker_data.json";

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private final List<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
    /** 港澳台地区，setShowGAT(true) 时才显示 */
    private final List<ProvinceBean> gatProvinces = new ArrayList<ProvinceBean>();

    private List<ProvinceBean> shownProvinces;
    private NumberPicker provinceWheel;
    private NumberPicker cityWheel;
    private NumberPicker districtWheel;

    public CityPickerView() {
    }

    /** 读入省市区数据 */
    public void init(Context context) {
        // Any failure opening or parsing the asset is only printed. Provinces parsed before the
        // failure stay in the lists. With none at all, showCityPicker later shows no dialog and
        // calls no listener method.
        this.context = context;
        provinces.clear();
        gatProvinces.clear();
        try {
            InputStream in = context.getAssets().open(DATA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                ProvinceBean province = new ProvinceBean(p.getString("name"));
                JSONArray cities = p.getJSONArray("city");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject c = cities.getJSONObject(j);
                    CityBean city = new CityBean(c.getString("name"));
                    JSONArray areas = c.getJSONArray("area");
                    for (int k = 0; k < areas.length(); k++) {
                        city.getCityList().add(new DistrictBean(areas.getString(k)));
                    }
                    province.getCityList().add(city);
                }
                if (p.optBoolean("gat", false)) {
                    gatProvinces.add(province);
                } else {
                    provinces.add(province);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        // Without a prior init(Context), or with no province to show, this returns quietly: no
        // dialog appears and neither onSelected nor onCancel is called.
        shownProvinces = new ArrayList<ProvinceBean>(provinces);
        if (config.isShowGAT()) {
            shownProvinces.addAll(gatProvinces);
        }
        if (context == null || shownProvinces.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 标题栏：取消 | 标题 | 确定
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor(config.getTitleBackgroundColor()));
        int pad = dp(12);
        TextView cancel = textView(config.getCancelText(), config.getCancelTextSize(), config.getCancelTextColor());
        cancel.setPadding(pad, pad, pad, pad);
        TextView title = textView(config.getTitle(), config.getTitleTextSize(), config.getTitleTextColor());
        title.setGravity(Gravity.CENTER);
        TextView confirm = textView(config.getConfirmText(), config.getConfirmTextSize(), config.getConfirmTextColor());
        confirm.setPadding(pad, pad, pad, pad);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(confirm);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 滚轮
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        CityConfig.WheelType type = config.getWheelType();
        provinceWheel = new NumberPicker(context);
        wheels.addView(provinceWheel, wheelParams());
        cityWheel = null;
        districtWheel = null;
        if (type != CityConfig.WheelType.PRO) {
            cityWheel = new NumberPicker(context);
            wheels.addView(cityWheel, wheelParams());
        }
        if (type == CityConfig.WheelType.PRO_CITY_DIS) {
            districtWheel = new NumberPicker(context);
            wheels.addView(districtWheel, wheelParams());
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> provinceNames = new ArrayList<String>();
        for (ProvinceBean p : shownProvinces) {
            provinceNames.add(p.getName());
        }
        setValues(provinceWheel, provinceNames, config.getDefaultProvinceName(), config.isProvinceCyclic());
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCities(null, null);
            }
        });
        if (cityWheel != null) {
            cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateDistricts(null);
                }
            });
        }
        updateCities(config.getDefaultCityName(), config.getDefaultDistrict());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ProvinceBean province = selectedProvince();
                CityBean city = selectedCity(province);
                DistrictBean district = selectedDistrict(city);
                if (listener != null) {
                    listener.onSelected(province, city, district);
                }
            }
        });
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (config.isShowBackground()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.show();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private TextView textView(String text, int sizeSp, String color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(Color.parseColor(color));
        return tv;
    }

    private LinearLayout.LayoutParams wheelParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    /** 设置滚轮的选项，并选中名字为 selected 的一项（没有则第一项） */
    private void setValues(NumberPicker wheel, List<String> names, String selected, boolean cyclic) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.size() - 1));
        wheel.setDisplayedValues(names.isEmpty() ? new String[]{""} : names.toArray(new String[0]));
        int index = selected == null ? -1 : names.indexOf(selected);
        wheel.setValue(index < 0 ? 0 : index);
        wheel.setWrapSelectorWheel(cyclic);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void updateCities(String selectedCity, String selectedDistrict) {
        if (cityWheel == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (CityBean c : selectedProvince().getCityList()) {
            names.add(c.getName());
        }
        setValues(cityWheel, names, selectedCity, config.isCityCyclic());
        updateDistricts(selectedDistrict);
    }

    private void updateDistricts(String selectedDistrict) {
        if (districtWheel == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        CityBean city = selectedCity(selectedProvince());
        if (city != null) {
            for (DistrictBean d : city.getCityList()) {
                names.add(d.getName());
            }
        }
        setValues(districtWheel, names, selectedDistrict, config.isDistrictCyclic());
    }

    private ProvinceBean selectedProvince() {
        return shownProvinces.get(provinceWheel.getValue());
    }

    private CityBean selectedCity(ProvinceBean province) {
        if (cityWheel == null || province.getCityList().isEmpty()) {
            return null;
        }
        return province.getCityList().get(cityWheel.getValue());
    }

    private DistrictBean selectedDistrict(CityBean city) {
        if (districtWheel == null || city == null || city.getCityList().isEmpty()) {
            return null;
        }
        return city.getCityList().get(districtWheel.getValue());
    }
}
