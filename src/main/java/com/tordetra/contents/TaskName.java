/*
 * Collects task identifiers as public static String fields of a class with no methods. Values are
 * lowercase snake_case except DEFAULT_IDCARD, and no two fields hold the same value, so a
 * comparison by value can tell any two of them apart. Several values differ from their field
 * names, so searches should use the value.
 */
package com.tordetra.contents;

public class TaskName {
	/**
	 * Fields from here through CART_ORDER_SEND are static but not final, so any code can reassign
	 * them at run time and readers see whatever value is current.
	 */
	public  static String TASK_LOGIN = "login";
	public static String VERIFY_PHONE = "verify_phone";
	public static String SEND_CODE = "send_code";
	public static String REG_VERIFY_PHONE = "reg_verify_phone";
	public static String REG_USER = "reg_user";
	public static String FIND_USER =  "find_user";
	public static String USER_INFO = "user_info";
	public static String FEED_BACK = "feed_back";
	public static String HOME_CONTENT = "home_content";
	public static String GET_IMAGR_TOKEN = "get_image_token";
	public static String UPDATE_USER = "update_user";
	public static String LIVING_CATS = "living_cats";
	public static String LIVING_LIST = "living_list";
	public static String THEME_LIST = "theme_list";
	public static String COMMENT_LIST ="comment_list";
	public static String SEND_COMMENT = "send_comment";
	public static String COLL_OR_CANCEL = "coll_or_cancel";
	public static String WEIXIN_AUTH_INFO = "weixin_auth_info";
	public static String GOOD_INFO = "good_info";
	public static String THEME_INFO = "theme_info";
	public static String WEIXIN_GET_USER_INFO = "weixin_get_user_info";
	public static String MY_COLL = "my_coll";
	public static String SHARE_NUM = "share_num";
	/**
	 * The value is article_list, not home_list, so a search for the field name's words will not
	 * find where this value is used.
	 */
	public static String HOME_LIST = "article_list";
	public static String EVA_INFO = "eva_info";
	/**
	 * MY_EVA and MY_EVAS hold different values, my_eva and my_evas, and are not interchangeable.
	 */
	public static String MY_EVA = "my_eva" ;
	public static String DIARY_LIST = "diary_list" ;
	public static String BANNER_LIST = "banner_list"; 
	public static String FOLLOW_OR_CANCEL = "follow_or_cancel";
	public static String SEND_DIARY = "send_diary";
	public static String PERSON_NOTES = "person_notes";
	public static String PERSON_EVAS = "person_evas";
	public static String PERSON_THEMES = "person_themes";
	public static String PERSON_INFO = "person_info";
	public static String PERSON_FAV = "person_fav";
	public static String PERSON_FOLLOWS = "person_follows";
	public static String PERSON_FANS = "person_fans";
	public static String MY_NOTES = "my_notes";
	public static String MY_EVAS = "my_evas";
	public static String MY_THEMES = "my_themes";
	public static String DEL_NOTE = "del_note";
	public static String FAVORITES = "favorites" ;
	public static String DRAFT_NOTE = "draft_note";
	public static String DIARY_INFO = "diary_info" ;
	public static String OFFIC_MSGS = "offic_msgs" ;
	public static String MESSAFE_NUMS = "message_nums" ;
	public static String MY_MESSAGE_LIST = "my_message_list" ;
	public static String SNAP_LIST = "snap_list" ;
	/**
	 * GOODS_INFO holds goods_info, distinct from GOOD_INFO's good_info.
	 */
	public static String GOODS_INFO = "goods_info"; 
	public static String BUILD_ORDER = "build_order";
	public static String SAVE_ADDS = "save_adds";
	public static String DEF_ADDS = "def_adds" ; 
	public static String ADDS_LIST = "adds_list" ; 
	public static String CHANGE_DEFAULT_ADDS = "change_default_adds" ; 
	public static String DEL_ADDS = "del_adds" ; 
	/**
	 * ADDS_INFO holds adds_desc, a value that does not follow the field name.
	 */
	public static String ADDS_INFO = "adds_desc" ; 
	public static String MY_ORDERS = "my_orders" ; 
	public static String ORDER_INFO = "order_info" ;
	public static String CANCEL_ORDER = "cancel_order" ;
	public static String DEL_ORDER = "del_order" ;
	public static String EXTEND_ORDER = "extend_order" ;
	public static String COMMENT_ORDER = "comment_order" ;
	public static String EMS_INFO = "ems_info" ;
	public static String SEND_ORDER = "send_order" ;
	public static String APPLY_ORDER = "apply_order" ;
	public static String REFUND_INFO = "refund_info" ;
	public static String RONG_IM_TOKEN = "rong_im_token" ;
	public static String SEND_READ_TIME = "send_read_time" ;
	public static String WELF_HOME = "welf_home" ;
	public static String WELF_LIST = "welf_list" ;
	public static String HANDLE_CAT = "handle_cat";
	public static String CAT_LIST = "cat_list";
	public static String BUILD_CAT_ORDER = "build_cat_order";
	public static String DEF_PERSON_CARD = "def_person_card" ;
	public static String CART_ORDER_SEND = "cart_order_send";
	/**
	 * From here on the fields are final with literal values, so the Java compiler inlines them
	 * into the code that uses them; changing one needs those callers recompiled.
	 */
	public static final String CASH_INFO = "cash_info" ;
	public static final String WITHDRAW_CASH = "withdraw_cash" ;
	public static final String UPDATE_CASHINFO = "update_cashinfo" ;
	public static final String CASH_LIST = "cash_list" ;
	public static final String ALBUM_DETAIL = "album_detail" ;
	public static final String REWARD_LIST = "reward_list" ;
	public static final String REWARD_DETAIL = "reward_detail" ;
	public static final String REWARD_TOTAL = "reward_total" ;
	public static final String IDCARD_LIST = "idcard_list" ;
	public static final String IDCARD_DETAIL = "idcard_detail" ;
	public static final String PROPRIETER_INFO = "proprieter_info" ;
	public static final String UPDATE_PROPRIETER = "update_proprieter" ;
	public static final String SAVE_IDCARD = "save_idcard" ;
	public static final String DEL_IDCARD = "del_idcard" ;
	public static final String MEMBER_FANS = "member_fans" ;
	/**
	 * The only upper-case value; String.equals is case-sensitive, so default_idcard would not
	 * match it.
	 */
	public static final String DEFAULT_IDCARD = "DEFAULT_IDCARD" ;
}
