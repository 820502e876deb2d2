/*
 * Public-field holder of four strings and an inputRule map of string pairs.
 */
package com.example.risenstapp.model;

import java.util.Map;

public class FromSubmitConfigModel {

    public String mTitle;
    public String mFrom;
    public String scanReslutId;
    public String action;
    public Map<String, String> inputRule;
}
