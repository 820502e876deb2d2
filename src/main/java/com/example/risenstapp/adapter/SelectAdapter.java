/*
 * Renders a list of OrgAndAct rows as person or organization entries with a checkbox, and keeps
 * the checked rows in the map shared through SelectActivity.orgMapAct. Every getView reads the
 * static SelectActivity.addressSelect mode ("1", "2" or "3") to decide which row kinds show a
 * checkbox or arrow. It reads addressUnique ("0" or "1") to decide whether checking a row replaces
 * the selection or adds to it. The map is keyed by a row's cract code or uuid depending on the
 * mode, and the same keys are looked up again to restore the checked state of recycled rows. These
 * static fields are read on every call, so they must be set before the list is drawn.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.model.OrgAndAct;

import java.util.List;

public class SelectAdapter extends BaseAdapter {
    private Context context; //运行上下文
    private List<OrgAndAct> list; //信息集合


    public SelectAdapter(Context context, List<OrgAndAct> list){
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the rows and redraws at once; a null list is allowed and shows no rows, because
     * getCount returns 0 for it.
     */
    public void setList(List<OrgAndAct> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return  list == null ? 0 : list.size();
    }

    /**
     * The position must be below getCount; the stored model itself is returned.
     */
    public Object getItem(int item) {
        return list.get(item);
    }

    /**
     * The position doubles as the id, so ids shift whenever the list is replaced.
     */
    public long getItemId(int id) {
        return id;
    }
    /**
     * Inflates the row layout only when there is no view to recycle and otherwise reuses the
     * holder kept in its tag, so the branches below set text and visibility explicitly to
     * overwrite the previous row's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select, null);

            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_Title);
            holder.tvDepartment = (TextView)convertView.findViewById(R.id.tv_department);
            holder.chk = (CheckBox) convertView.findViewById(R.id.chk_Select);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.list_right = (RelativeLayout)convertView.findViewById(R.id.list_right);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        final OrgAndAct model = list.get(position);

        // Mode "1": only person rows show a checkbox; organization rows show the arrow image and
        // hide the checkbox. If addressSelect matches none of the three modes, the row keeps
        // whatever visibility the recycled view had.
        if ("1".equals(SelectActivity.addressSelect)){

           // Only cmmNodeType "U" counts as a person; every other value is drawn as an
           // organization.
           if ("U".equals(model.getCmmNodeType())){ //是人员
               holder.tvTitle.setText(model.getCractName());
               holder.img.setVisibility(View.INVISIBLE);
               holder.chk.setVisibility(View.VISIBLE);
               // The department line shows the org path up to its first "-", with every "$" turned
               // into "/"; for example "Head$Sales-02" becomes "Head/Sales-02" and then
               // "Head/Sales". A null path hides the line, while an empty path shows it blank.
               if (model.getRelevanceOrgPath() != null) {
                   holder.tvDepartment.setVisibility(View.VISIBLE);
                   String str = model.getRelevanceOrgPath();
                   String s;
                   if (str.contains("$")) {
                       s = str.replace("$", "/");
                   } else {
                       s = str;
                   }
                   String s1;
                   if (s.contains("-")) {
                       s1 = s.substring(0, s.indexOf("-"));
                   } else {
                       s1 = s;
                   }
                   holder.tvDepartment.setText(s1);
               } else {
                   holder.tvDepartment.setVisibility(View.GONE);
               }
           }else { //是机构
               holder.tvTitle.setText(model.crorgShortName);
               holder.img.setVisibility(View.VISIBLE);
               holder.chk.setVisibility(View.INVISIBLE);

               holder.tvDepartment.setVisibility(View.GONE);
           }
        }else if ("2".equals(SelectActivity.addressSelect)){

            if ("U".equals(model.getCmmNodeType())){ //是人员
                holder.tvTitle.setText(model.getCractName());
                holder.img.setVisibility(View.INVISIBLE);
                holder.chk.setVisibility(View.INVISIBLE);
                if (model.getRelevanceOrgPath() != null) {
                    holder.tvDepartment.setVisibility(View.VISIBLE);
                    String str = model.getRelevanceOrgPath();
                    String s;
                    if (str.contains("$")) {
                        s = str.replace("$", "/");
                    } else {
                        s = str;
                    }
                    String s1;
                    if (s.contains("-")) {
                        s1 = s.substring(0, s.indexOf("-"));
                    } else {
                        s1 = s;
                    }
                    holder.tvDepartment.setText(s1);
                } else {
                    holder.tvDepartment.setVisibility(View.GONE);
                }
            }else { //是机构
                holder.tvTitle.setText(model.crorgShortName);
                holder.img.setVisibility(View.VISIBLE);
                holder.chk.setVisibility(View.VISIBLE);

                holder.tvDepartment.setVisibility(View.GONE);
            }
        }else if ("3".equals(SelectActivity.addressSelect)){

            if ("U".equals(model.getCmmNodeType())){ //是人员
                holder.tvTitle.setText(model.getCractName());
                holder.img.setVisibility(View.INVISIBLE);
                holder.chk.setVisibility(View.VISIBLE);
                if (model.getRelevanceOrgPath() != null) {
                    holder.tvDepartment.setVisibility(View.VISIBLE);
                    String str = model.getRelevanceOrgPath();
                    String s;
                    if (str.contains("$")) {
                        s = str.replace("$", "/");
                    } else {
                        s = str;
                    }
                    String s1;
                    if (s.contains("-")) {
                        s1 = s.substring(0, s.indexOf("-"));
                    } else {
                        s1 = s;
                    }
                    holder.tvDepartment.setText(s1);
                } else {
                    holder.tvDepartment.setVisibility(View.GONE);
                }
            }else { //是机构
                holder.tvTitle.setText(model.crorgShortName);
                holder.img.setVisibility(View.VISIBLE);
                holder.chk.setVisibility(View.VISIBLE);

                holder.tvDepartment.setVisibility(View.GONE);
            }

        }

        // A new listener is attached on every call, before setChecked below, so it always acts on
        // this row's model. Attaching it after setChecked would let the previous row's listener
        // run against the wrong model when a recycled checkbox changes state. Because it is
        // attached first, the setChecked calls below also run it whenever the restored state
        // differs from the checkbox's current state.
        holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // addressUnique "0" is single selection and "1" is multiple selection; any other
                // value makes a tick change nothing in the map.
                if ("0".equals(SelectActivity.addressUnique)) {
                    if (b) {
                        //先清空,再添加最新的
                        if (SelectActivity.orgMapAct.size() > 0){
                            SelectActivity.orgMapAct.clear();
                        }
                        // Key rule per mode: "2" keys by uuid, "1" by cract code, and "3" by cract
                        // code when the crorg type is "U" and by uuid otherwise. For example,
                        // ticking row B after row A in mode "1" leaves only B's cract code in the
                        // map.
                        if ("2".equals(SelectActivity.addressSelect)) {
                            SelectActivity.orgMapAct.put(model.getUuid(), model);
                        } else if ("1".equals(SelectActivity.addressSelect)) {
                            SelectActivity.orgMapAct.put(model.getCractCode(), model);
                        }else if ("3".equals(SelectActivity.addressSelect) ) {
                            if ("U".equals(model.getCrorgType())){
                                SelectActivity.orgMapAct.put(model.getCractCode(), model);
                            }else {
                                SelectActivity.orgMapAct.put(model.getUuid(), model);
                            }
                        }
                        // Other visible rows may still show a tick for the entry just cleared, so
                        // the whole list is redrawn to untick them.
                        notifyDataSetChanged(); //刷新状态
                    } else {
                        // Unticking removes only this row's key, chosen by the same per-mode rule
                        // used when putting.
                        if ("2".equals(SelectActivity.addressSelect)) {
                            if (SelectActivity.orgMapAct.containsKey(model.getUuid())) { //取消勾选,从集合中移除
                                SelectActivity.orgMapAct.remove(model.getUuid());
                            }
                        } else if ("1".equals(SelectActivity.addressSelect)) {
                            if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) { //取消勾选,从集合中移除
                                SelectActivity.orgMapAct.remove(model.getCractCode());
                            }
                        }else if ("3".equals(SelectActivity.addressSelect)) {
                            if ("U".equals(model.getCrorgType())){
                                if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) { //取消勾选,从集合中移除
                                    SelectActivity.orgMapAct.remove(model.getCractCode());
                                }
                            }else {
                                if (SelectActivity.orgMapAct.containsKey(model.getUuid())) { //取消勾选,从集合中移除
                                    SelectActivity.orgMapAct.remove(model.getUuid());
                                }
                            }
                        }
                    }
                }else if ("1".equals(SelectActivity.addressUnique)) {
                    // Multiple selection keeps an existing entry under the same key, so the first
                    // model stored for a key stays. No redraw is needed because no other row's
                    // entry changes.
                    if (b) {
                        if ("2".equals(SelectActivity.addressSelect)) {
                            if (!SelectActivity.orgMapAct.containsKey(model.getUuid())) { //不存在该key时才添加
                                SelectActivity.orgMapAct.put(model.getUuid(), model);
                            }
                        } else if ("1".equals(SelectActivity.addressSelect)) {
                            if (!SelectActivity.orgMapAct.containsKey(model.getCractCode())) { //不存在该key时才添加
                                SelectActivity.orgMapAct.put(model.getCractCode(), model);
                            }
                        }else if ("3".equals(SelectActivity.addressSelect)) {

                            if ("U".equals(model.getCrorgType())){
                                if (!SelectActivity.orgMapAct.containsKey(model.getCractCode())){//不存在该key时才添加
                                    SelectActivity.orgMapAct.put(model.getCractCode(), model);
                                }
                            }else {
                                if (!SelectActivity.orgMapAct.containsKey(model.getUuid())){//不存在该key时才添加
                                    SelectActivity.orgMapAct.put(model.getUuid(), model);
                                }
                            }
                        }

                    }else {
                        // Removal mirrors the single-selection branch and uses the same key rule.
                        if ("2".equals(SelectActivity.addressSelect)) {
                            if (SelectActivity.orgMapAct.containsKey(model.getUuid())) { //取消勾选,从集合中移除
                                SelectActivity.orgMapAct.remove(model.getUuid());
                            }
                        } else if ("1".equals(SelectActivity.addressSelect)) {
                            if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) { //取消勾选,从集合中移除
                                SelectActivity.orgMapAct.remove(model.getCractCode());
                            }
                        }else if ("3".equals(SelectActivity.addressSelect)) {
                            if ("U".equals(model.getCrorgType())){
                                if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) { //取消勾选,从集合中移除
                                    SelectActivity.orgMapAct.remove(model.getCractCode());
                                }
                            }else {
                                if (SelectActivity.orgMapAct.containsKey(model.getUuid())) { //取消勾选,从集合中移除
                                    SelectActivity.orgMapAct.remove(model.getUuid());
                                }
                            }
                        }
                    }
                }
            }
        });

        //判断是否选中
        if ("U".equals(model.getCmmNodeType())) { //是人员
            // A person row counts as ticked if either its cract code or its uuid is a key, which
            // covers both rules used when putting; organization rows are looked up by uuid only.
            if (SelectActivity.orgMapAct.containsKey(model.getCractCode()) || SelectActivity.orgMapAct.containsKey(model.getUuid())) {
                holder.chk.setChecked(true);
            }else {
                holder.chk.setChecked(false);
            }
        }else {
            if (SelectActivity.orgMapAct.containsKey(model.getUuid())) { //勾选机构
                holder.chk.setChecked(true);
            } else {
                holder.chk.setChecked(false);
            }
        }

        return convertView;

    }

    /**
     * Holds the row's child views in the row's tag so a recycled row can skip the findViewById
     * lookups.
     */
    public class ViewHolder{
        //标题
        public TextView tvTitle;
        //单位
        public TextView tvDepartment;
        //选择框
        public CheckBox chk;
        //箭头图片
        public ImageView img;

        public RelativeLayout list_right;

    }
}
