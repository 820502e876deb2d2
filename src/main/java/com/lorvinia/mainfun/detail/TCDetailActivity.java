/*
 * Shows one contact's details, fetched from a server by the uuid passed in the launching intent.
 * setUpViewAndData binds the views and reads the uuid. Each onStart runs getDetail, which posts to
 * the detail URL on a background thread, parses the reply with togetJson into the shared
 * contactInfo field, and sends message 1 to UiHandler. On the main thread the handler fills the
 * text fields through setText and lists the organisation path segments through MyArrayAdapter, or
 * shows a closing dialog when parsing produced null. The click handler builds dial, SMS and mail
 * intents from contactInfo as the last fetch left it.
 */
package com.lorvinia.mainfun.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.model.PeopleXiHuModel;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TCDetailActivity extends TCComActivity implements View.OnClickListener {
    /**
     * Base URL of the detail endpoint, set in setUpViewAndData from getAreaPhoneBookDetailUrl;
     * getDetail appends the cractUuid query to it.
     */
    String action = "";
    /**
     * Contact key read from the Uuid intent extra and sent as cractUuid in every fetch.
     */
    String uuid;
    UiHandler uiHandler;
    List<PeopleXiHuModel> listPle;
    ProgressDialog progressDialog;
    ListView lvdepartment;
    TextView tv_phone;
    TextView tv_emailvalue;
    TextView tv_name;
    TextView tv_phoneduanhao;
    TextView tv_phoneguding;
    TextView tv_workdetail;
    ImageButton imgbtnbgdail, imgbtnbgdail1, imgbtnbgdail2, imgbtnbgsms, imgbtn_smsyd, imgbtn_bgemail;

    /**
     * Written by the fetch thread in getDetail and read on the main thread by UiHandler, setText
     * and onClick; it is null when the reply could not be parsed or reported failure.
     */
    ActAndXiHUOrg contactInfo;

    TCHeadBar headBar;

    String cractCrorgUuid, cractUnid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_contact_detailed_xihu);
        // This must be set before onStart, because getDetail builds its URL from it.
        action = getAreaPhoneBookDetailUrl();

        headBar = findViewById(R.id.HeadBra);
        headBar.setTitle("");
        headBar.getImgRight().setVisibility(View.INVISIBLE);
        headBar.setWidgetClickListener(this);


        listPle = new ArrayList<>();
        // The extra is read as a Serializable and cast to String; a missing extra yields null,
        // which opens the closing dialog.
        uuid = (String) getIntent().getSerializableExtra("Uuid");
        if (uuid == null)
            show_finish("");

        // The handler is created on the main thread, so it is bound to the main looper and its
        // messages run where views may be touched.
        uiHandler = new UiHandler();
        lvdepartment = (ListView) findViewById(R.id.lv_department);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_emailvalue = (TextView) findViewById(R.id.tv_emailvalue);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phoneduanhao = (TextView) findViewById(R.id.tv_phoneduanhao);
        tv_phoneguding = (TextView) findViewById(R.id.tv_phoneguding);
        tv_workdetail = (TextView) findViewById(R.id.tv_workdetail);
        imgbtnbgdail = (ImageButton) findViewById(R.id.imgbtn_dail);
        imgbtnbgdail.setOnClickListener(this);
        imgbtnbgdail1 = (ImageButton) findViewById(R.id.imgbtn_dail1);
        imgbtnbgdail1.setOnClickListener(this);
        imgbtnbgdail2 = (ImageButton) findViewById(R.id.imgbtn_dail2);
        imgbtnbgdail2.setOnClickListener(this);
        imgbtn_smsyd = (ImageButton) findViewById(R.id.imgbtn_smsyd);
        imgbtn_smsyd.setOnClickListener(this);
        imgbtnbgsms = (ImageButton) findViewById(R.id.imgbtn_sms);
        imgbtnbgsms.setOnClickListener(this);
        imgbtn_bgemail = (ImageButton) findViewById(R.id.imgbtn_bgemail);
        imgbtn_bgemail.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // This runs on every start, including a return from the dialer or chat screen, so the
        // details are fetched again and the progress dialog appears each time.
        getDetail();
        super.onStart();
    }

    /**
     * Opens ToChatActivity with the contact's code as friendName1 and its name as receiveName; the
     * code is concatenated with an empty string, so a missing code is passed as the text null.
     */
    public void chat(View v) {
        Intent intent = new Intent(this, ToChatActivity.class);

        intent.putExtra("friendName1", (contactInfo.getCractCode() + ""));

        intent.putExtra("receiveName", contactInfo.getCractName());
        startActivity(intent);
    }

    private void getDetail() {
        progressDialog = new ProgressDialog(TCDetailActivity.this);
        // UiHandler dismisses the dialog returned by show once it has handled the reply.
        progressDialog = ProgressDialog.show(TCDetailActivity.this, "", "");

        // For an action ending in /detail and a uuid of abc, the request goes to
        // .../detail?cractUuid=abc; the uuid is appended as is.
        final String url = action + "?cractUuid=" + uuid;

        new Thread() {
            public void run() {
                TCHttpUtil httpUtil = new TCHttpUtil();
                // The network call runs off the main thread because Android forbids network access
                // there; the reply string goes straight to togetJson.
                String data = httpUtil.httpPost(url);
                contactInfo = togetJson(data);

                // Message 1 is sent whether or not parsing succeeded; the handler tells the two
                // cases apart by checking whether contactInfo is null.
                Message message = new Message();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        }.start();
    }


    /**
     * Shows a dialog with the given message whose single button finishes the activity; show does
     * not block, so the caller carries on past this call.
     */
    private void show_finish(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\ufffd\ufffd\ufffd\ufffd").setMessage(msg).setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).show();
    }

    @SuppressLint("HandlerLeak")
    class UiHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    //请求数据成功
                    if (contactInfo != null) {
                        setText();
                        String orgPath = contactInfo.getRelevanceOrgPath();
                        // The path is split on a literal dollar sign, since the brackets stop $
                        // acting as an end anchor; a$b$c gives three rows a, b and c, and a null
                        // path gives an empty list.
                        String[] ss = orgPath == null ? new String[0] : orgPath.split("[$]");
                        MyArrayAdapter maa = new MyArrayAdapter(ss, TCDetailActivity.this);
                        lvdepartment.setAdapter(maa);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        show_finish("");
                    }
                    break;

            }
        }

    }

    /**
     * Copies each field into its view. A null field gets placeholder text, and for the three
     * numbers its dial button is hidden; a null mobile also hides the mobile SMS button.
     */
    private void setText() {
        if (contactInfo != null) {
            tv_name.setText(contactInfo.getCractName());
            if (contactInfo.getCractMobile() == null) {
                tv_phone.setText("\ufffd\ufffd\ufffd\ufffd");
                imgbtnbgdail2.setVisibility(View.GONE);
                imgbtn_smsyd.setVisibility(View.GONE);
            } else {
                tv_phone.setText(contactInfo.getCractMobile());
            }
            if (contactInfo.getCractVirtualNum() == null) {
                tv_phoneduanhao.setText("\ufffd\ufffd\ufffd\ufffd");
                imgbtnbgdail.setVisibility(View.GONE);
            } else
                tv_phoneduanhao.setText(contactInfo.getCractVirtualNum());
            if (contactInfo.getCractOfficeNum() == null) {
                tv_phoneguding.setText("\ufffd\ufffd\ufffd\ufffd");
                imgbtnbgdail1.setVisibility(View.GONE);
            } else
                tv_phoneguding.setText(contactInfo.getCractOfficeNum());
            if (contactInfo.getCractFullName() == null)
                tv_workdetail.setText("\ufffd\ufffd\ufffd\ufffd");
            else
                tv_workdetail.setText(contactInfo.getCractFullName());

            if (contactInfo.getCractEmail() == null)
                tv_emailvalue.setText("\ufffd\ufffd\ufffd\ufffd");
            else
                tv_emailvalue.setText(contactInfo.getCractEmail());
        }
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent();
        int id = v.getId();
        if (id == R.id.imgbtn_dail1) {
            in.setAction(Intent.ACTION_DIAL);
            in.setData(Uri.parse("tel:" + contactInfo.getCractOfficeNum()));
            startActivity(in);
        } else if (id == R.id.imgbtn_dail) {
            in.setAction(Intent.ACTION_DIAL);
            in.setData(Uri.parse("tel:" + contactInfo.getCractVirtualNum()));
            startActivity(in);
        } else if (id == R.id.imgbtn_dail2) {
            in.setAction(Intent.ACTION_DIAL);
            in.setData(Uri.parse("tel:" + contactInfo.getCractMobile()));
            startActivity(in);
        } else if (id == R.id.imgbtn_smsyd) {
            Uri uri = Uri.parse("smsto://" + contactInfo.getCractMobile());
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(it);
        } else if (id == R.id.imgbtn_sms) {
            Uri uri2 = Uri.parse("smsto://" + contactInfo.getCractMobile());
            Intent it2 = new Intent(Intent.ACTION_SENDTO, uri2);
            startActivity(it2);
        } else if (id == R.id.imgbtn_bgemail) {
            if (contactInfo.getCractEmail() != null) {
                Uri uri3 = Uri.parse("mailto:" + contactInfo.getCractEmail());
                Intent it3 = new Intent(Intent.ACTION_SENDTO, uri3);
                startActivity(it3);
            }
        } else if (id == R.id.Btn_Back06) {
            finish();
        }
    }


    /**
     * Returns an ActAndXiHUOrg built from the records object when success is true; returns null
     * otherwise or on any JSON error. getString gives the text null for a JSON null, so each
     * optional field is set only when it differs from that string. Otherwise it stays null in the
     * model, and setText turns it into a placeholder. cractPost is stored as the full name shown
     * in the work detail line.
     */
    public ActAndXiHUOrg togetJson(String json) {//服务器接口返回的字符串json
        try {
            JSONObject response = new JSONObject(json);
            // getBoolean throws if success is missing or not a boolean; the catch then leads to a
            // null result.
            Boolean success = response.getBoolean("success");
            if (success) {
                ActAndXiHUOrg contact = new ActAndXiHUOrg();
                JSONObject records = response.getJSONObject("records");// 第二层object

                // cractName is required here, because getString throws on a missing key and so
                // fails the whole parse; the same holds for every other key read below except
                // cractCode.
                contact.setCractName(records.getString("cractName"));

                if (!"null".equals(records.getString("cractPost")))
                    contact.setCractFullName(records.getString("cractPost"));
                if(!"null".equals(records.getString("cractMobile")))
                contact.setCractMobile(records.getString("cractMobile"));
                if(!"null".equals(records.getString("cractVirtualNum")))
                contact.setCractVirtualNum(records.getString("cractVirtualNum"));
                if(!"null".equals(records.getString("cractEmail")))
                contact.setCractEmail(records.getString("cractEmail"));
                if(!"null".equals(records.getString("cractOfficeNum")))
                contact.setCractOfficeNum(records.getString("cractOfficeNum"));
                if(!"null".equals(records.getString("relevanceOrgPath")))
                contact.setRelevanceOrgPath(records.getString("relevanceOrgPath"));
                // cractCode is the only key checked for presence first; when it is absent the
                // model keeps its default.
                if (records.has("cractCode"))
                    contact.setCractCode(records.getString("cractCode"));

                return contact;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage().toString());
        }
        return null;
    }

    /**
     * Feeds the split organisation path to the department list, one row per segment, and reuses
     * recycled row views.
     */
    class MyArrayAdapter extends BaseAdapter {
        String[] items;
        Context context;

        public MyArrayAdapter(String[] items, Context context) {
            super();
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the array has no stable keys.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; otherwise the old row's
                // text view is overwritten below.
                convertView = View.inflate(context, R.layout.detailed_item_xihu, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.text1);
            if (!(position == 0))
                tv.setText("" + items[position]);
            else
                tv.setText(items[position]);
            return convertView;

        }
    }
}
