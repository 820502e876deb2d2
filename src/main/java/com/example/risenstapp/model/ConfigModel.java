/*
 * Mirrors a screen configuration as a tree of public-field holder classes: an id, a ViewDesign
 * with top, body and bottom sections, a ViewData source and a ViewTemplate. Almost every value is
 * a String, including counts, sizes, colors and flags, so the model itself neither parses nor
 * validates anything. All nested types are non-static inner classes. Each instance is therefore
 * bound to an enclosing instance of its outer class. clone copies only part of the tree:
 * ConfigModel gets its own ViewDesign, which gets its own Top, which gets its own left and right
 * buttons, while every other branch stays shared with the original.
 */
package com.example.risenstapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConfigModel implements Cloneable{

    public String id;
    /**
     * The only field that clone replaces with a copy; id, viewData and viewTemplate are shared
     * between original and copy.
     */
    public ViewDesign viewDesign;
    public ViewData viewData;
    public ViewTemplate viewTemplate;

    /**
     * Implements Cloneable so that Object.clone's field-by-field copy is allowed for it.
     */
    public class ViewDesign implements Cloneable{
        public Top top;
        public Body body;
        public Bottom bottom;
        public BottomMenus bottomMenus;

        /**
         * Copies fields shallowly and then swaps in a cloned top; body, bottom, bottomMenus, menus
         * and outerurl stay shared, so editing body.webView.url on a copy changes the original
         * too.
         */
        @Override
        public Object clone() {
            ViewDesign viewDesign = null;
            try {
                // Object.clone declares CloneNotSupportedException, so it must be caught; since
                // this class implements Cloneable the catch is not reached, and if it were, the
                // method would return null.
                viewDesign = (ViewDesign) super.clone();
                if (viewDesign.top != null){
                    // The cloned Top keeps the original ViewDesign as its enclosing instance,
                    // because Object.clone copies the hidden outer reference along with the
                    // visible fields.
                    viewDesign.top = (Top) top.clone();
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return viewDesign;
        }

        public class Top implements Cloneable{

            public String title;
            public String backgroundCcolor;
            public String fontColor;
            public String timeTyp;
            public String nowYM;
            public String type;
            public LeftButton leftButton;
            public RightButton rightButton;
            public String titleLeftIcon;
            public ModelSwitchButton modelSwitchButton;
            public List<TitleTab> titleTabLayout;
            public String shadingIconUrl;
            public String shadingIiconType;
            public String titleLeftIcon2;
            public String titleRightIcon2;
            public LeftContent leftContent;
            public RightContent rightContent;
            public MiddleContent middleContent;
            public SearchView searchView;

            /**
             * Gives the copy its own leftButton and rightButton; titleTabLayout,
             * modelSwitchButton, leftContent, middleContent, rightContent and searchView remain
             * the same objects as in the original.
             */
            @Override
            public Object clone() {
                Top top = null;
                try {
                    top = (Top) super.clone();
                    if (top.leftButton != null){
                        // LeftButton.clone declares the checked exception, so this call has to sit
                        // inside the try even though it cannot throw for a Cloneable class.
                        top.leftButton = (LeftButton) leftButton.clone();
                    }
                    if (top.rightButton != null){
                        top.rightButton = (RightButton) rightButton.clone();
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                return top;
            }

            /**
             * Holds only String fields, and Strings cannot change in place, so the shallow copy
             * from super.clone is already fully independent.
             */
            public class LeftButton implements Cloneable{

                public String caption;
                public String iconUrl;
                public String iconType;
                public String fontColor;
                public String visible;
                public String onClick;

                @Override
                public Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }
            }

            /**
             * Like LeftButton it has only String fields, so its shallow clone is a complete copy
             * as well.
             */
            public class RightButton implements Cloneable{

                public String caption;
                public String iconUrl;
                public String iconType;
                public String visible;
                public String requireField;
                public String fontColor;
                public String onClick;

                @Override
                public Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }
            }



            /**
             * Top.clone never calls this, so a cloned Top shares the same ModelSwitchButton; even
             * when called, super.clone here would still share the items list.
             */
            public class ModelSwitchButton implements Cloneable{
                public List<ModelSwitchItem> items;

                @Override
                protected Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }
            }

            /**
             * Not reached from ConfigModel.clone, because the items list that holds these is
             * shared rather than copied.
             */
            public class ModelSwitchItem implements Cloneable{

                public String type;
                public String caption;
                public String iconUrl;
                public String iconType;
                public String onClick;

                @Override
                protected Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }
            }

            /**
             * Not reached from ConfigModel.clone either, since Top.clone leaves titleTabLayout
             * shared.
             */
            public class TitleTab implements Cloneable{

                public String id;
                public String title;
                public String dataset;
                public String onClick;

                @Override
                protected Object clone() throws CloneNotSupportedException {
                    return super.clone();
                }
            }

            public class SearchView {

                public String id;
                public String defaultValue;//默认值
                public String onClick;
                public String url;

            }

            /**
             * LeftContent, MiddleContent and RightContent each wrap one ButtonModel list and
             * differ only in the field name that holds it.
             */
            public class LeftContent {
                public List<ButtonModel> LeftButtons;
            }

            public class MiddleContent {
                public List<ButtonModel> MiddleButtons;
            }

            public class RightContent {
                public List<ButtonModel> RightButtons;
            }

            /**
             * Common button description for the three content lists; hintCount, fontSize and the
             * rest are plain Strings, so no number parsing or range check happens here.
             */
            public class ButtonModel {
                public String caption;
                public String iconUrl;
                public String iconType;
                public String visible;
                public String fontColor;
                public String onClick;
                public String type;
                public String backgroundCcolor;
                public String fontSize;
                public String iconDirection;
                public String hintCount;
            }

        }




        /**
         * Left shared by ViewDesign.clone, so changes to a copy's bottom bar reach the original.
         */
        public class Bottom {
            public NavButtons navButtons;
            public List<ToolsBar> toolsBar;//工具栏

            /**
             * Exactly five slots typed Object, so each can hold any value and a reader must check
             * its type before use; distinct from BottomMenus.NavButtons despite the shared simple
             * name.
             */
            public class NavButtons {
                public Object item1;
                public Object item2;
                public Object item3;
                public Object item4;
                public Object item5;
            }

            /**
             * Each toolbar entry is a flat record of Strings; the list holding them may have any
             * length, including zero.
             */
            public class ToolsBar {

                public String caption;
                public String iconUrl;
                public String onClick;
                public String iconType;
                public String backgroundColor;
                public String fontColor;
                public String fontsize;
                public String defaultValue;
                public String requireField;
            }
        }

        /**
         * Holds a list of entries of any length, unlike Bottom.NavButtons with its five fixed
         * Object slots.
         */
        public class BottomMenus {
            public List<NavButtons> navButtons;

            public class NavButtons {

                public String menusType;
                public String iconUrl;
                public String iconType;
                public String title;
                public String fontColor;
                public String fontSize;
                public String onClick;
                public String fontSelectedColor;
                public String iconSelectedUrl;
            }
        }

        /**
         * Shared, not copied, by ViewDesign.clone, like outerurl below.
         */
        public HeadMenusModel menus;

        public String outerurl;

        /**
         * Each field is a separate section, and nothing here requires any of them to be set;
         * several share a type, e.g. topList, buttonList, appButtonList, gridList and userInfoList
         * are all AppButtonList, and both UserInfo2 and UserInfo3 are UserInfo2.
         */
        public class Body {
            public AppButtonList topList;
            public WeChatCirclesList weChatCirclesList;
            public ModuleGridContent moduleGridContent;
            public CarouselList CarouselList;
            public CenterList centerList;
            public AppButtonList buttonList;
            public AppButtonList appButtonList;
            public UserInfo2 UserInfo3;
            public Search search;
            public TabList tabList;
            public ContentList emList;
            public Data data;
            public WebView webView;
            public ReportCard reportCard;
            public UserInfoCustomList userInfoCustomList;
            public NewsIntroduceView newsIntroduceView;
            public ContentList contentList;
            public LabTitleView labTitleView;
            public LabTitleView labTitleView1;
            public CustomView customView;
            public UserInfo2 UserInfo2;
            public UserInfo userInfo;
            public FormView formView;
            public NewsView newsView;
            public CalendarView calendarView;
            /**
             * Elements are Body.TabLayout, the four-field class below, not FormView.TabLayout with
             * its color and value fields.
             */
            public List<TabLayout> tabLayout;
            public WeChatCircles weChatCircles;
            public BLE ble;
            public HorizontalListView horizontalListView;
            public ContentTop contentTop;
            public List<BodyTop> bodyTop;
            public AppButtonList gridList;
            public AppButtonList userInfoList;
            public TopImageView topImageView;

            public class TopImageView {

                public String iconUrl;
                public String iconType;
                public String title;
                public String onClick;
            }

            /**
             * numColumn, fontSize and hintCount are Strings; this class is also the element type
             * of ContentList.menus.
             */
            public class AppButtonList {

                public String onClick;
                public String dataset;
                public String iconType;
                public String iconUrl;
                public String title;
                public String background;
                public String fontSize;
                public String hintCount;
                public String itemId;
                public String itemType;
                public String numColumn;
                public String entireBackground;
            }

            public class WeChatCirclesList {

                public String itemId;
                public String nameTxt;
                public String nameTxt2;
                public String content;
                public String publicTime;
                public String iconHead;
                public String onClick;
            }

            public class ModuleGridContent {

                public String iconType;
                public String iconUrl;
                public String itemId;
                public String title;
                public String fontColor;
                public String viewType;
                public String subTitle;
                public String subTitleFontColor;
                public String onClick;
            }

            public class CarouselList {

                public String iconType;
                public String iconUrl;
                public String indicatorAlign;
                public String fontColor;
                public String onClick;
                public String title;
            }

            public class CenterList {

                public String iconType;
                public String iconUrl;
                public String viewType;
                public String title;
                public String fontColor;
                public String subTitle;
                public String subTitleFontColor;
                public String onClick;
            }

            public class UserInfo2 {

                public String usericon;
                public String usericonOnclick;
                public String userNameSize;
                public String userNameColor;
                public String userName;
                public String userIDCard;
                public String userIDCardSize;
                public String userIDCardColor;
                public String userLevel;
                public String background;
                public String backgroundImg;
                public String organization;
                public String organizationSize;
                public String organizationColor;
                public String hintCount;
                public String userTag;//tag标签
                public String userSign;
                public String userSignOnClick;
            }

            /**
             * type is declared as the concrete ArrayList, unlike the List fields elsewhere in the
             * model.
             */
            public class Search {

                public String id;
                public String visible;
                public String defaultValue;
                public String onClick;
                public String url;
                public ArrayList<Type> type;

                public class Type {

                    public String typeName;
                    public String typeId;
                }
            }

            /**
             * Holds a single ContentList, not a list of them.
             */
            public class TabList {

                public String onClick;
                public ContentList contentList;
                public String title;
                public String rightTitle;//更多的标题，或者符号 >
            }

            public class LabTitleView {

                public String title;
                public String leftShape;
                public String backgroundColor;
                public String margins;
                public String padding;
            }

            public class UserInfoCustomList {

                public String itemId;
                public String iconUrl;
                public String iconType;
                public String title;
                public String contentFontColor;
                public String titleFontColor;
                public String backgroundColor;
                public String onClick;
                public String content;
            }

            public class NewsIntroduceView {

                public String iconUrl;
                public String iconType;
                public String title;
                public String viewType;
                public String fontColor;
                public String onClick;
            }

            public class CustomView {

                public String id;
                public String title;
                public String iconUrl;
                public String iconType;
                public String onClick;
                public String fontColor;
            }

            public class Data {

                public String type;
                public String dataset;

                public String image;
            }

            public class WebView {

                public String url;
            }

            public class UserInfo {

                public String onClick;
                public String userType;
                public String userTypeTitle;
                public String userName;
                public String userNameTitle;
                public String userOther;
                public String userOtherTitle;
            }

            /**
             * Groups a form's dataset and name with an optional flow chart, its own tab type and
             * the list of field components.
             */
            public class FormView {

                public String dataset;
                public String name;
                public String isSpeech;
                public FlowChart flowChart;
                public List<TabLayout> tabLayout;
                public List<Components> components;

                public class FlowChart {

                    public String title;
                    public String state;
                    public String content;
                    public String date;
                }

                /**
                 * Declared Serializable, unlike the other holder classes, and separate from
                 * Body.TabLayout.
                 */
                public class TabLayout implements Serializable{

                    public String id;
                    public String title;
                    public String backgroundColor;
                    public String fontSelectedColor;
                    public String fontColor;
                    public String dataset;
                    public String onClick;
                    public String value;
                }

                /**
                 * One form field; flags such as isShow, isNull, isEdited and isSign, and margins
                 * such as topMargin, are Strings, so a value like "1" or "true" is not interpreted
                 * here.
                 */
                public class Components {
                    public String items;
                    public String iconType;
                    public String iconUrl;
                    public String topLable;

                    public String id;//控件id
                    public String uid;
                    public String component;///组件类型
                    public String state;//状态值
                    public String defaultAction;//默认动作
                    public String isShow;    //是否显示
                    public String lableFontColor;//标签字体颜色
                    public String isSign;//是否标红
                    public String leftIconType;//图片类型
                    public String rightIcon;//右侧图片
                    public String leftIconUrl;//左侧图片
                    public String onClick;//跳转路由
                    public String lableTitle;//显示标题
                    public String value;
                    public String pictureURL;
                    public String bottomMargin;//下间距
                    public String hintText;//空的时候显示文字
                    public String topMargin;
                    public String defaultValue;//默认值
                    public String orientation;
                    public String attachFileType;
                    public String attchFileLabelHide;
                    public String attachFileNullShow;
                    public String lines;
                    public String fileUrl;
                    public String fileSize;
                    public String fileType;
                    public String scanReslutId;

                    public String isCanRetract;
                    public String avatarUrl;

                    public String userName;

                    public String isEdited;//是否可编辑

                    public String backgroundColor;//背景色
                    public String fontColor;
                    public String fontSize;
                    public String gravity;
                    public String imType;
                    /**
                     * The only map-typed field in Components, holding String keys to String
                     * values.
                     */
                    public Map<String, String> inputRule;
                    public String inputType;
                    public String isNull;
                    public String itemId;
                    public String lable;
                    public String leftMargin;
                    public String rightMargin;
                    public String marginsTop;
                    public String parameter;
                    public String plusFunc;
                    public String requireField;
                    public String sendUrl;
                    public String valign;

                }
            }

            public class NewsView {

                public String iconUrl;
                public String title;
                public String itemId;
                public String onClick;
                public String footInfo;
            }

            public class CalendarView {

                public String onClick;
                public String visible;
            }

            public class TabLayout {
                public String id;
                public String title;
                public String dataset;
                public String onClick;
            }

            public class WeChatCircles {

                public String itemId;
                public String nameTxt;
                public String iconHead;
                public String publicTime;
                public String from;
                public String onClick;
                public String contentIcon;
                public String contentTxt;
                public String messageIcon;
                public String comment;
                public String isLike;
                public String likes;
                public String messageOnClick;
                public String commentOnClick;
                public String likesOnClick;

            }

            public class BLE {

                public String scanurl;
                public String devicelisturl;

            }

            public class HorizontalListView {

                public String iconType;
                public String iconUrl;
                public String title;
                public String onClick;

            }

            public class ReportCard {

                public Part part;
                public Total total;

                public class Total {

                    public String iconType;
                    public String iconUrl;
                    public String totalPoints;
                    public String totalPointsTag;
                    public String totalDescription;
                    public String onClick;

                }

                public class Part {

                    public String points;
                    public String description;
                    public String pointsTag;
                    public String onClick;
                    public String descBackground;

                }
            }


            /**
             * Used for emList, contentList and TabList.contentList; it is the only Body type with
             * a clone method, and ConfigModel.clone never reaches it because Body is shared.
             */
            public class ContentList implements Cloneable {

                public String itemId;
                public String fontColor;
                public String title;
                public String fontSize;
                public String iconurl;
                public String icontype;
                public String nameText;
                public String otherClick;
                public String personnelName;
                public String jobDescription;
                public String meetingThem;
                public String meetingTime;
                public String time;
                public String meetingTitle;
                public String content;
                public String itemType;
                public String dataset;
                public String collectcionurl;
                public String collecticontype;
                public List<AppButtonList> menus;
                public String subTitle;
                public String type;
                public String hoticontype;
                public String hoticonurl;
                public String topicontype;
                public String topurl;
                public String readNum;
                public String commentNum;
                public String readNumUrl;
                public String commentNumUrl;
                public String background;
                public String backgroundUrl;
                public String commentNumFontColor;
                public String readNumFontColor;
                public String fileUrl;
                public String fileName;
                public String fileSize;
                public String downloadType;
                public String isRead;
                public String onClick;
                public String appVersion;
                public String packageName;

                public String iconHead;
                public String publicTime;

                public String subItemId;
                public String subTitleFontColor;
                public String fromAddr;
                public String fromAddrFontColor;
                public String isEdited;
                public String subTitleLeft;
                public String subTitleRight;

                public String backgroundType;

                public String onRightslide;
                public String onLeftslide;
                public String timeFontColor;
                public String onViceClick;
                public String commentOnclick;
                public String divider;
                public String items;

                public String editiconurl;
                public String editselectediconurl;
                public String editicontype;
                public String editselectedicontype;
                public String hintCount;

                public String countIconType;
                public String countIcon;
                public String onPress;
                public String rightIconType;
                public String rightIcon;

                public String action;
                public String description;

                /**
                 * Gives the copy its own menus list, but the AppButtonList entries are the same
                 * objects: changing a menu's title on the copy shows in the original, while adding
                 * or removing menus does not.
                 */
                @Override
                public Object clone() {
                    ContentList contentList = null;
                    try {
                        contentList = (ContentList) super.clone();
                        if (contentList.menus != null){
                            // Collections.copy requires a destination at least as long as the
                            // source, so a same-sized list of nulls is built first; with 3 menus
                            // this gives [null, null, null], and the next line overwrites all
                            // three slots.
                            List<AppButtonList> newmenulist = new ArrayList<>(Arrays.asList(new AppButtonList[menus.size()]));
                            Collections.copy(newmenulist, menus);
                            contentList.menus = newmenulist;
                        }

                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    return contentList;
                }
            }

            /**
             * The three inner button classes have identical fields, yet they are distinct types
             * and cannot be assigned to one another.
             */
            public class ContentTop {
                public LeftButton leftButton;
                public MiddleButton middleButton;
                public RightButton rightButton;
                public class LeftButton {
                    public String caption;
                    public String iconUrl;
                    public String iconType;
                    public String onClick;
                    public String visible;
                    public String timeType;
                }
                public class MiddleButton {
                    public String caption;
                    public String iconUrl;
                    public String iconType;
                    public String onClick;
                    public String visible;
                    public String timeType;
                }
                public class RightButton {
                    public String caption;
                    public String iconUrl;
                    public String iconType;
                    public String onClick;
                    public String visible;
                    public String timeType;
                }
            }

            /**
             * count is a String like the other numeric-looking values in the model.
             */
            public class BodyTop {
                public String iconType;
                public String iconUrl;
                public String caption;
                public String onClick;
                public String requireField;
                public String count;
            }



        }
    }



    /**
     * Entry point for copying a configuration: the result owns its ViewDesign, Top and Top's two
     * buttons, and shares everything else, e.g. setting viewData.ds_Main.page on the copy also
     * changes it on the original.
     */
    @Override
    public Object clone() {
        ConfigModel configModel = null;
        try {
            // The checked exception comes from Object.clone; ConfigModel implements Cloneable, so
            // the catch is not reached, and it would yield null if it were.
            configModel = (ConfigModel) super.clone();
            if (configModel.viewDesign != null){
                configModel.viewDesign = (ViewDesign) viewDesign.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return configModel;
    }




    /**
     * Not copied by clone, so original and copy share one template object.
     */
    public class ViewTemplate {
        public String id;
        public String returnRefresh;
    }

    /**
     * Shared between original and copy by clone; url, params, count and page in Ds_Main are all
     * Strings, e.g. page "1", with no conversion here.
     */
    public class ViewData {
        public Ds_Main ds_Main;

        public class Ds_Main {
            public String url;
            public String params;
            public String count;
            public String page;
        }
    }




}
