/*
 * Lists OrgAndAct entries for SelectMuchActivity and lets the user pick some of them, keeping the
 * picks in the activity's static orgMapAct map keyed by uuid. getView inflates a fresh row each
 * time and marks the entry checked when its uuid or cractCode is a key in orgMapAct. Then,
 * depending on the activity's selectpart, one of four helpers sets the title, icon visibility and
 * tap behaviour. The checkbox tag holds the state, "1" for unchecked and "2" for checked, and the
 * tap handlers read it to choose between adding and removing. When the activity's selecttype is
 * "check" picks accumulate; any other value makes each new pick replace all earlier ones.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.ListUtil;

import java.util.Iterator;
import java.util.List;

/**
 * setList must supply the entries before the list is shown, and getCount reports 0 while the list
 * is null.
 */
public class SelMuchAdapter extends BaseAdapter {
    List<OrgAndAct> list;
    LayoutInflater layoutInflater;
    Context context;
    String strWjkUuId = "";
    private ListUtil listUtil;
    /**
     * The same object as context, cast once so the helpers can read selectpart and selecttype.
     */
    SelectMuchActivity activity;
    public List<OrgAndAct> getList() {
        return list;
    }

    /**
     * Casting the context means the adapter can only be built with a SelectMuchActivity.
     */
    public SelMuchAdapter(Context context) {
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        activity = (SelectMuchActivity) this.context;
    }

    public void setList(List<OrgAndAct> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int pos = position;
        final ViewHolder vh = new ViewHolder();
        view = layoutInflater.inflate(R.layout.activity_select_single_item, null);
        vh.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        vh.chk = (ImageView) view.findViewById(R.id.chk_Select);
        vh.img = (ImageView) view.findViewById(R.id.img);
        vh.list_right = (RelativeLayout) view.findViewById(R.id.list_right);
        view.setTag(vh);

        // list must be set and position in range here.
        final OrgAndAct orgAndAct = list.get(pos);

        // orgMapAct decides the check state: the model flag is overwritten from it on every bind,
        // so a flag set without updating the map is lost on the next redraw.
        if (SelectMuchActivity.orgMapAct.size() > 0) {
            if (SelectMuchActivity.orgMapAct.containsKey(orgAndAct.getUuid()) || SelectMuchActivity.orgMapAct.containsKey(orgAndAct.getCractCode())) {
                if (!orgAndAct.isIschecked()) {
                    orgAndAct.setIschecked(true);
                }
            } else {
                orgAndAct.setIschecked(false);
            }
        } else {
            orgAndAct.setIschecked(false);
        }
        if (orgAndAct.isIschecked()) {
            // The tag string written here is what the tap handlers compare with "1".
            vh.chk.setTag("2");
            vh.chk.setBackgroundResource(R.mipmap.check);
        } else {
            vh.chk.setTag("1");
            vh.chk.setBackgroundResource(R.mipmap.uncheck);
        }

        if (orgAndAct != null) {
            // Under "onlyUnit" only non-"U" entries get a tap handler, and "U" entries show their
            // cractName with both the checkbox and the icon hidden. "onlyPerson" and "onlyWjk" use
            // their own helpers, and any other selectpart value allows both kinds of entry.
            if ("onlyUnit".equals(activity.selectpart)) {
                if (!"U".equals(orgAndAct.getCmmNodeType())) {
                    selectUnit(vh, orgAndAct);
                } else {
                    vh.img.setVisibility(View.GONE);
                    vh.chk.setVisibility(View.GONE);
                    vh.tvTitle.setText(orgAndAct.getCractName());
                }
            } else if ("onlyPerson".equals(activity.selectpart)) {
                selectPerson(vh, orgAndAct);
            } else if ("onlyWjk".equals(activity.selectpart)) {
                selectWjk(vh, orgAndAct);
            } else {
                selectPersonAndUnit(vh, orgAndAct);
            }
        }

        return view;
    }


    /**
     * Only "U" entries become selectable here; other entries show the icon and the short
     * organisation name and get no tap handler.
     */
    private void selectPerson(final ViewHolder vh, final OrgAndAct model) {
        if (!"U".equals(model.getCmmNodeType())) {
            vh.img.setVisibility(View.VISIBLE);
            vh.chk.setVisibility(View.GONE);
            String strTitle = model.crorgShortName;
            vh.tvTitle.setText(strTitle);
        } else {
            vh.img.setVisibility(View.GONE);
            vh.chk.setVisibility(View.VISIBLE);
            vh.tvTitle.setText(model.getCractName());
            View.OnClickListener oc = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrgAndAct orgModel = model;
                    if ("U".equals(orgModel.getCmmNodeType())) {
                        // v is the tapped list_right, so chk_Select must sit inside it in the row
                        // layout for this lookup to find the checkbox.
                        if ("1".equals(v.findViewById(R.id.chk_Select).getTag().toString())) {
                            if ("check".equals(activity.selecttype)) {
                                String vlaue = orgModel.getCractFullName();
                                orgModel.setIschecked(true);
                                SelectMuchActivity.orgMapAct.put(orgModel.getUuid(), orgModel);
                                v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                                v.findViewById(R.id.chk_Select).setTag("2");
                            } else {
                                // Single-choice mode: every earlier pick is unflagged and the list
                                // redrawn, the map is emptied, and only this entry is put back.
                                if (SelectMuchActivity.orgMapAct.size() > 0) {
                                    Iterator ite=SelectMuchActivity.orgMapAct.values().iterator();
                                    while (ite.hasNext()) {
                                        OrgAndAct act = (OrgAndAct) ite.next();
                                        act.setIschecked(false);
                                        notifyDataSetChanged();
                                    }
                                    SelectMuchActivity.orgMapAct.clear();
                                    orgModel.setIschecked(true);
                                    SelectMuchActivity.orgMapAct.put(orgModel.getUuid(), orgModel);
                                    LogUtil.d("SelMuchActivity",SelectMuchActivity.allmaps.toString());
                                    v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                                    v.findViewById(R.id.chk_Select).setTag("2");
                                } else {
                                    orgModel.setIschecked(true);
                                    SelectMuchActivity.orgMapAct.put(orgModel.getUuid(), orgModel);
                                    v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                                    v.findViewById(R.id.chk_Select).setTag("2");
                                }
                            }
                        } else {
                            // Unchecking removes by uuid, the same key used on insert.
                            SelectMuchActivity.orgMapAct.remove(orgModel.getUuid());
                            orgModel.setIschecked(false);
                            v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.uncheck);
                            v.findViewById(R.id.chk_Select).setTag("1");
                        }
                    }
                }
            };
            vh.list_right.setOnClickListener(oc);
        }
    }

    /**
     * Makes any entry passed in selectable and shows the icon and the short organisation name; the
     * checkbox keeps the visibility it has in the inflated layout.
     */
    private void selectUnit(final ViewHolder vh, final OrgAndAct model) {
        vh.img.setVisibility(View.VISIBLE);
        String strTitle = model.crorgShortName;
        vh.tvTitle.setText(strTitle);
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgAndAct orgAndActModel = model;
                if ("1".equals(v.findViewById(R.id.chk_Select).getTag().toString())) {
                    if ("check".equals(activity.selecttype)) {
                        // In multi-choice mode the entry is just added under its uuid, and a later
                        // tap on the same row sees tag "2" and removes it.
                        SelectMuchActivity.orgMapAct.put(orgAndActModel.getUuid(), orgAndActModel);
                        orgAndActModel.setIschecked(true);
                        v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                        v.findViewById(R.id.chk_Select).setTag("2");
                    } else {
                        if (SelectMuchActivity.orgMapAct.size() > 0) {
                            Iterator ite=SelectMuchActivity.orgMapAct.values().iterator();
                            while (ite.hasNext()) {
                                OrgAndAct act = (OrgAndAct) ite.next();
                                act.setIschecked(false);
                                notifyDataSetChanged();
                            }
                            SelectMuchActivity.orgMapAct.clear();
                            orgAndActModel.setIschecked(true);
                            SelectMuchActivity.orgMapAct.put(orgAndActModel.getUuid(), orgAndActModel);
                            v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                            v.findViewById(R.id.chk_Select).setTag("2");
                        } else {
                            orgAndActModel.setIschecked(true);
                            SelectMuchActivity.orgMapAct.put(orgAndActModel.getUuid(), orgAndActModel);
                            v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                            v.findViewById(R.id.chk_Select).setTag("2");
                        }
                    }
                } else {
                    orgAndActModel.setIschecked(false);
                    SelectMuchActivity.orgMapAct.remove(orgAndActModel.getUuid());
                    v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.uncheck);
                    v.findViewById(R.id.chk_Select).setTag("1");
                }
            }
        };
        vh.list_right.setOnClickListener(oc);
    }

    /**
     * "U" entries show the checkbox and cractName, and other entries show the icon and the full
     * organisation name. Both kinds get the same add-or-remove tap handler as selectUnit.
     */
    private void selectPersonAndUnit(final ViewHolder vh, final OrgAndAct model) {
        if ("U".equals(model.getCmmNodeType())) {
            vh.img.setVisibility(View.GONE);
            vh.chk.setVisibility(View.VISIBLE);
            String strTitle = model.getCractName();
            vh.tvTitle.setText(strTitle);
        } else {
            vh.img.setVisibility(View.VISIBLE);
            vh.tvTitle.setText(model.getCrorgFullName());
        }
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgAndAct orgAndActModel = model;
                if ("1".equals(v.findViewById(R.id.chk_Select).getTag().toString())) {
                    if ("check".equals(activity.selecttype)) {
                        SelectMuchActivity.orgMapAct.put(orgAndActModel.getUuid(), orgAndActModel);
                        orgAndActModel.setIschecked(true);
                        v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                        v.findViewById(R.id.chk_Select).setTag("2");
                    } else {
                        if (SelectMuchActivity.orgMapAct.size() > 0) {
                            Iterator ite=SelectMuchActivity.orgMapAct.values().iterator();
                            while (ite.hasNext()) {
                                OrgAndAct act = (OrgAndAct) ite.next();
                                act.setIschecked(false);
                                notifyDataSetChanged();
                            }
                            SelectMuchActivity.orgMapAct.clear();
                            orgAndActModel.setIschecked(true);
                            SelectMuchActivity.orgMapAct.put(orgAndActModel.getUuid(), orgAndActModel);
                            v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                            v.findViewById(R.id.chk_Select).setTag("2");
                        } else {
                            orgAndActModel.setIschecked(true);
                            SelectMuchActivity.orgMapAct.put(orgAndActModel.getUuid(), orgAndActModel);
                            v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.check);
                            v.findViewById(R.id.chk_Select).setTag("2");
                        }
                    }
                } else {
                    orgAndActModel.setIschecked(false);
                    SelectMuchActivity.orgMapAct.remove(orgAndActModel.getUuid());
                    v.findViewById(R.id.chk_Select).setBackgroundResource(R.mipmap.uncheck);
                    v.findViewById(R.id.chk_Select).setTag("1");
                }
            }
        };
        vh.list_right.setOnClickListener(oc);
    }

    /**
     * Shows a title only, with no checkbox, no icon and no tap handler. For "U" entries the title
     * is the part of cractFullName between the first and second "-", so "A-B-C" shows "B", and a
     * name without "-" is shown whole.
     */
    private void selectWjk(ViewHolder vh, OrgAndAct orgAndAct) {
        vh.chk.setVisibility(View.GONE);
        vh.img.setVisibility(View.GONE);
        final OrgAndAct orgAndActModel = orgAndAct;
        String title = null;
        if ("U".equals(orgAndActModel.getCmmNodeType())) {
            String[] TitleArrs = orgAndActModel.getCractFullName().split("-");
            if (TitleArrs.length > 1) {
                title = orgAndActModel.getCractFullName().split("-")[1];
            } else {
                title = orgAndActModel.getCractFullName();
            }

            vh.tvTitle.setText(title);
        } else {
            vh.tvTitle.setText(orgAndActModel.getCractFullName());
        }
    }

    /**
     * position is the adapter position; the rows are redrawn from orgMapAct rather than looked up
     * in parent. Under selecttype "onlyUnit" any row toggles; otherwise only "U" rows do.
     */
    public void select(int position, ViewGroup parent) {
        if ("onlyUnit".equals(((SelectMuchActivity) context).selecttype)) {
            // The model flag decides add or remove, and the list then redraws from orgMapAct.
            if (!list.get(position).isIschecked()) {
                list.get(position).setIschecked(true);
                SelectMuchActivity.orgMapAct.put(list.get(position).getUuid(), list.get(position));
            } else {
                list.get(position).setIschecked(false);
                SelectMuchActivity.orgMapAct.remove(list.get(position).getUuid());
            }
            // The redraw runs getView for every row, which re-reads orgMapAct and updates the
            // check icons.
            notifyDataSetChanged();
        } else if ("U".equals(list.get(position).getCmmNodeType())) {
            if (!list.get(position).isIschecked()) {
                list.get(position).setIschecked(true);
                SelectMuchActivity.orgMapAct.put(list.get(position).getUuid(), list.get(position));
            } else {
                list.get(position).setIschecked(false);
                SelectMuchActivity.orgMapAct.remove(list.get(position).getUuid());
            }
            notifyDataSetChanged();
        }
    }

    public ListUtil getListUtil() {
        return listUtil;
    }

    public void setListUtil(ListUtil util) {
        listUtil = util;
    }

    /**
     * Holds one row's views; getView creates a new one for each inflated row and stores it as the
     * row's tag.
     */
    public class ViewHolder {
        /**
         * 标题
         */
        public TextView tvTitle;

        /**
         * 是否选择
         */
        public ImageView chk;
        /**
         * 图片部门标识
         */
        public ImageView img;
        /**
         * 可点击部分（若选择按钮被占用使用）
         */
        public RelativeLayout list_right;

    }
}
