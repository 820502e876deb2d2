/*
 * Option in a popup list: an id paired with the name shown.
 */
package com.example.risenstapp.model;

/**
 * 弹出列表的选项
 */
public class PopBean {
    public String id;
    public String name;
}
