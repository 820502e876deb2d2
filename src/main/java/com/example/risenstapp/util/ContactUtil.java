/*
 * Saves one person into the device contacts as a single batch. The batch holds a raw contact with
 * no account, then a name row and one phone row per non-empty number. Each data row points back to
 * the raw contact by batch index. Any exception from applying the batch is logged and reported as
 * false.
 */
package com.example.risenstapp.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.example.basiclibery.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 把通讯录中的人保存到手机联系人
 */
public class ContactUtil {

    /**
     * 新增一个联系人(姓名、手机号、办公电话), 成功返回 true
     */
    public static boolean addContact(Context context, ContactEntity entity) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and name create a local contact that is not tied to a sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // Back reference 0 fills RAW_CONTACT_ID with the id from the first operation, so that
        // insert must stay at index 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, entity.getName())
                .build());
        // Both phone lists must be non-null, because they are iterated here before the try block.
        addPhones(ops, entity.getMobile(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        addPhones(ops, entity.getWorkPhone(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        try {
            // A missing contacts write permission also surfaces as an exception here and yields
            // false.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            LogUtil.e("ContactUtil", "保存联系人失败:" + e.toString());
            return false;
        }
    }

    private static void addPhones(ArrayList<ContentProviderOperation> ops, List<String> phones, int type) {
        for (String phone : phones) {
            // Null or empty entries are skipped; for example, ["a", ""] adds one phone row.
            if (TextUtils.isEmpty(phone)) {
                continue;
            }
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                    .build());
        }
    }

    /**
     * 联系人
     */
    public static class ContactEntity {
        /**
         * A plain holder; the mobile and workPhone lists can each hold several numbers and are
         * stored as given.
         */
        private String name;
        private List<String> mobile;
        private List<String> workPhone;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getMobile() {
            return mobile;
        }

        public void setMobile(List<String> mobile) {
            this.mobile = mobile;
        }

        public List<String> getWorkPhone() {
            return workPhone;
        }

        public void setWorkPhone(List<String> workPhone) {
            this.workPhone = workPhone;
        }
    }
}
