/*
 * Defines the side menu's entries as shared SlideMenuItem instances, each with a title string,
 * normal and checked icons, and an activity class or null. BOXLISTS sets the row order
 * SlideListAdapter shows, so position 0 is SHOUYE, the row onCreate checks by default.
 */
package com.tordalia.app.ui.home;

import com.tordalia.app.activity.DeviceIconActivity;
import com.tordalia.app.activity.DeviceManagerActivity;
import com.tordalia.app.activity.FixPwdActivity;
import com.tordalia.app.activity.FuWuWeb;
import com.tordalia.app.activity.HelpActivity;
import com.tordalia.app.activity.MainHomeActivity;
import com.tordalia.findta.R;

public class SlideItems {

	public static SlideMenuItem SHOUYE = new SlideMenuItem(R.string.item_zhaota, R.drawable.menu_icon_home, R.drawable.menu_icon_homec, MainHomeActivity.class);
	public static SlideMenuItem SHEBEI = new SlideMenuItem(R.string.item_shebei, R.drawable.menu_icon_dev, R.drawable.menu_icon_devc, DeviceManagerActivity.class);
	/**
	 * SHOP, HAOYOU and TUICHU have no class; MainActivityGroup handles them by identity in its
	 * click listener and never passes them to startGroupActivity.
	 */
	public static SlideMenuItem SHOP = new SlideMenuItem(R.string.item_shop, R.drawable.shop_normal, R.drawable.shop_click, null);
	public static SlideMenuItem XIUGAIMIMA = new SlideMenuItem(R.string.item_xiugaimima, R.drawable.menu_icon_user, R.drawable.menu_icon_userc, FixPwdActivity.class);
	public static SlideMenuItem HAOYOU = new SlideMenuItem(R.string.item_haoyoufengxiang, R.drawable.menu_icon_share, R.drawable.menu_icon_sharec, null);
	public static SlideMenuItem FUWU = new SlideMenuItem(R.string.item_fuwutiaokuan, R.drawable.menu_icon_service, R.drawable.menu_icon_servicec, FuWuWeb.class);

	public static SlideMenuItem BANGZHU = new SlideMenuItem(R.string.item_shiyongbangzhu, R.drawable.menu_icon_help, R.drawable.menu_icon_helpc, HelpActivity.class);
	public static SlideMenuItem SHEICON = new SlideMenuItem(R.string.item_phone_code, R.drawable.menu_icon_code, R.drawable.menu_icon_codec, DeviceIconActivity.class);
	public static SlideMenuItem TUICHU = new SlideMenuItem(R.string.item_tuichu, R.drawable.menu_icon_logout, R.drawable.menu_icon_logoutc, null);

	/**
	 * Reordering this array changes which entry is checked at startup, since MainActivityGroup
	 * checks position 0 and starts the home screen alongside it.
	 */
	public static SlideMenuItem[] BOXLISTS = { SHOUYE, SHOP, SHEBEI, XIUGAIMIMA, HAOYOU, FUWU, BANGZHU, SHEICON, TUICHU };

}
