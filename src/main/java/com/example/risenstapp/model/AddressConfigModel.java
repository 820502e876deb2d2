/*
 * Gson target for the address-book page config. contentList describes how a node is shown: as a
 * person with a title and subtitle lines, each with a value and an onClick, or as a department
 * name. viewData.ds_Main.url holds the data address. Field names have to match the JSON keys for
 * Gson's default mapping to fill them.
 */
package com.example.risenstapp.model;

import java.util.List;

/**
 * 地址簿(LT_ADDRESS_001)的页面配置
 */
public class AddressConfigModel {
    public ViewDesign viewDesign;
    public ViewData viewData;

    public static class ViewDesign {
        public Body body;

        public static class Body {
            public ContentList contentList;

            public static class ContentList {
                /**
                 * U 为人员(显示联系方式), 其它为部门
                 */
                public String cmmNodeType;
                public Person person;
                public Department department;

                public static class Person {
                    public String title;
                    public List<Subtitle> subtitle;

                    public static class Subtitle {
                        public String value;
                        public String onClick;
                    }
                }

                public static class Department {
                    public String departmentName;
                }
            }
        }
    }

    public static class ViewData {
        public Ds_Main ds_Main;

        public static class Ds_Main {
            public String url;
        }
    }
}
