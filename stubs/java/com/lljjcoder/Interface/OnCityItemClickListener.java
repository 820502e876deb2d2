// Stand-in for the city-picker library's OnCityItemClickListener (com.lljjcoder.Interface): gets
// the chosen province, city and district, or the cancel.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public interface OnCityItemClickListener {

    /** 确定: 选中的省、市、区 (按 CityConfig.WheelType 只选到省或市时, 其余为 null) */
    void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

    /** 取消 */
    void onCancel();
}
