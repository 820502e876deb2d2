/*
 * Gson target for the 'updateParameter' server reply: success and msg as strings, plus money
 * inside data.
 */
package com.example.risenstapp.model;

/**
 * actionServer('updateParameter',..) 的返回
 */
public class ParameterDataModel {
    public String success;
    public String msg;
    public DataBean data;

    public class DataBean {
        public String money;
    }
}
