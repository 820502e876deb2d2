/*
 * Holds a success string and rows as string-to-string maps.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class PhoneDataModel {
    public List<Map<String, String>> data;
    public String success;

}
