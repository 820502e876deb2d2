/*
 * Groups four menu descriptions, each a nested class. The left-slide and top-right menus carry a
 * type and a list of items with caption, onClick and icon fields, while long-click items have only
 * caption and onClick.
 */
package com.example.risenstapp.model;

import java.util.List;

public class HeadMenusModel {

    public LeftSlideMenu leftSlideMenu;

    public TopLeftMenu topLeftMenu ;

    public LongClickMenus longClickMenus;

    public TopRightMenu topRightMenu;


    /**
     * Every nested class here is non-static, so creating one needs an enclosing instance of its
     * outer class.
     */
    public class LeftSlideMenu{
        public String type;
        public List<Items> items;

        public class Items{
            public String caption;
            public String onClick;
            public String iconType;
            public String iconUrl;

        }

    }

    public class TopLeftMenu{

    }

    public class LongClickMenus{
        public List<Items> items;

        public class Items{
            public String caption;
            public String onClick;

        }
    }
    public class  TopRightMenu{
        public String type;
        public String backgroundColor;
        public List<Items> items;

        public class Items{
            public String caption;
            public String onClick;
            public String iconType;
            public String iconUrl;

        }
    }

}
