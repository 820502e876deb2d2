/*
 * Holds a list response: status fields are Strings and each record in data is a generic map; the
 * nested Data class is not used by any field here.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class FromList2Data {

    public String success;
    public String error;
    public String tips;
    public String recordcount;
    public String msg;
    public List<Map<String, Object>> data;

    public class Data {
        public String SendTime;
        public String sender;
        public String ResearchTitle;
        public String RealName;
        public String IsRead;
        public String id;
        public String senderDept;
    }
}
