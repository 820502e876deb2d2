// Stand-in for the city-picker library's CityPickerView (com.lljjcoder.style.citypickerview): a
// bottom dialog with province, city and district lists (as deep as CityConfig.WheelType asks),
// starting on the configured default, that hands the chosen items to OnCityItemClickListener on
// confirm and calls onCancel on cancel. The area data is a built-in extract of the national
// division codes (GB/T 2260), not the library's full data file.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {
    /** 省#代码=市#代码(区#代码,...)/市...; 省与省之间用 ; 分隔 */
    private static final String AREA_DATA = "北京#110000=北京#110100(东城区#110101,西城区#110102,朝阳区#110105,丰台区#110106,海淀区#110108);"
            + "天津#120000=天津#120100(和平区#120101,河东区#120102,河西区#120103);"
            + "上海#310000=上海#310100(黄浦区#310101,徐汇区#310104,长宁区#310105,浦东新区#310115);"
            + "江苏#320000=南京#320100(玄武区#320102,秦淮区#320104,鼓楼区#320106)/苏州#320500(吴中区#320506,姑苏区#320508);"
            + "浙江#330000=杭州#330100(上城区#330102,拱墅区#330105,西湖区#330106,余杭区#330110)/宁波#330200(海曙区#330203,江北区#330205);"
            + "江西#360000=南昌#360100(东湖区#360102,西湖区#360103,青云谱区#360104);"
            + "广东#440000=广州#440100(越秀区#440104,海珠区#440105,天河区#440106)/深圳#440300(罗湖区#440303,福田区#440304,南山区#440305);"
            + "重庆#500000=重庆#500100(渝中区#500103,江北区#500105)";

    private static CityPickerView instance;

    private CityConfig config = new CityConfig();
    private OnCityItemClickListener listener;
    private List<ProvinceBean> provinces;
    private ProvinceBean province;
    private CityBean city;
    private DistrictBean district;

    public static CityPickerView getInstance() {
        if (instance == null) {
            instance = new CityPickerView();
        }
        return instance;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker(Context context) {
        if (provinces == null) {
            provinces = parseAreas();
        }
        // 默认选中配置里的省市区, 找不到时选第一项
        province = byName(provinces, config.defaultProvinceName);
        city = byName(province.getCityList(), config.defaultCityName);
        district = byName(city.getCityList(), config.defaultDistrict);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor(config.titleBackgroundColor));
        TextView cancel = text(context, config.cancelText, config.cancelTextSize, config.cancelTextColor);
        TextView title = text(context, config.title, config.titleTextSize, config.titleTextColor);
        title.setGravity(Gravity.CENTER);
        TextView confirm = text(context, config.confirmText, config.confirmTextSize, config.confirmTextColor);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm);
        root.addView(titleBar);

        final AreaAdapter<ProvinceBean> provinceAdapter = new AreaAdapter<ProvinceBean>(context, provinces);
        final AreaAdapter<CityBean> cityAdapter = new AreaAdapter<CityBean>(context, province.getCityList());
        final AreaAdapter<DistrictBean> districtAdapter = new AreaAdapter<DistrictBean>(context, city.getCityList());
        provinceAdapter.selected = provinces.indexOf(province);
        cityAdapter.selected = province.getCityList().indexOf(city);
        districtAdapter.selected = city.getCityList().indexOf(district);

        LinearLayout lists = new LinearLayout(context);
        // In this stub, visibleItemsCount only sets the height of the lists, at 44dp per item, so
        // the default of 5 gives 220dp. In the library, the same setting is the number of rows its
        // wheels show.
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                context.getResources().getDisplayMetrics());
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight * config.visibleItemsCount));
        // Here a choice is made by tapping a row in a plain ListView. The library's picker uses
        // iOS-style scrolling wheels instead, where the item in the centre of a wheel is the
        // selection.
        list(lists, provinceAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                province = provinces.get(position);
                city = province.getCityList().get(0);
                district = city.getCityList().get(0);
                provinceAdapter.select(position);
                cityAdapter.setItems(province.getCityList());
                districtAdapter.setItems(city.getCityList());
            }
        });
        if (config.wheelType != CityConfig.WheelType.PRO) {
            list(lists, cityAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    city = province.getCityList().get(position);
                    district = city.getCityList().get(0);
                    cityAdapter.select(position);
                    districtAdapter.setItems(city.getCityList());
                }
            });
        }
        if (config.wheelType == CityConfig.WheelType.PRO_CITY_DIS) {
            list(lists, districtAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    district = city.getCityList().get(position);
                    districtAdapter.select(position);
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(province,
                            config.wheelType != CityConfig.WheelType.PRO ? city : null,
                            config.wheelType == CityConfig.WheelType.PRO_CITY_DIS ? district : null);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (!config.showBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
    }

    private TextView text(Context context, String text, int sizeSp, String color) {
        TextView tv = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(Color.parseColor(color));
        return tv;
    }

    private void list(LinearLayout parent, BaseAdapter adapter, AdapterView.OnItemClickListener l) {
        ListView listView = new ListView(parent.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(l);
        parent.addView(listView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private static <T> T byName(List<T> items, String name) {
        for (T item : items) {
            if (item.toString().equals(name)) {
                return item;
            }
        }
        return items.get(0);
    }

    private static List<ProvinceBean> parseAreas() {
        List<ProvinceBean> result = new ArrayList<ProvinceBean>();
        for (String p : AREA_DATA.split(";")) {
            String[] provinceAndCities = p.split("=");
            String[] pn = provinceAndCities[0].split("#");
            ProvinceBean provinceBean = new ProvinceBean(pn[1], pn[0]);
            for (String c : provinceAndCities[1].split("/")) {
                int open = c.indexOf('(');
                String[] cn = c.substring(0, open).split("#");
                CityBean cityBean = new CityBean(cn[1], cn[0]);
                for (String d : c.substring(open + 1, c.length() - 1).split(",")) {
                    String[] dn = d.split("#");
                    cityBean.getCityList().add(new DistrictBean(dn[1], dn[0]));
                }
                provinceBean.getCityList().add(cityBean);
            }
            result.add(provinceBean);
        }
        return result;
    }

    /** 一列地区: 用配置的条目布局显示名称, 选中项加底色 */
    private class AreaAdapter<T> extends BaseAdapter {
        private Context context;
        private List<T> items;
        int selected;

        AreaAdapter(Context context, List<T> items) {
            this.context = context;
            this.items = items;
        }

        void setItems(List<T> items) {
            this.items = items;
            selected = 0;
            notifyDataSetChanged();
        }

        void select(int position) {
            selected = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                int layout = config.customItemLayout != 0 ? config.customItemLayout : android.R.layout.simple_list_item_1;
                view = LayoutInflater.from(context).inflate(layout, parent, false);
            }
            TextView name = (TextView) view.findViewById(
                    config.customItemTextViewId != 0 ? config.customItemTextViewId : android.R.id.text1);
            name.setText(items.get(position).toString());
            view.setBackgroundColor(position == selected ? Color.parseColor("#E9E9E9") : Color.TRANSPARENT);
            return view;
        }
    }
}
