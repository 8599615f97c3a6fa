package com.elvevik.stockscan;

public final class R {
  private R() {}

  public static final class color {
    public static int amul_error_red = 0x7f05001b;

    public static int amul_red = 0x7f05001c;

    public static int amul_red_dark = 0x7f05001d;

    public static int amul_red_light = 0x7f05001e;

    public static int bg_light = 0x7f050025;

    public static int black = 0x7f050026;

    public static int error_red = 0x7f05006c;

    public static int hint_color = 0x7f050071;

    public static int input_border = 0x7f050072;

    public static int scan_button_bg = 0x7f05030a;

    public static int success_green = 0x7f05030f;

    public static int text_primary = 0x7f050316;

    public static int text_secondary = 0x7f050317;

    public static int white = 0x7f05031a;

    private color() {}
  }

  public static final class drawable {
    public static int bg_detected_value = 0x7f070079;

    public static int bg_input_error = 0x7f07007a;

    public static int bg_input_field = 0x7f07007b;

    public static int bg_input_readonly = 0x7f07007c;

    public static int bg_list_item = 0x7f07007d;

    public static int bg_login_card = 0x7f07007e;

    public static int bg_logout_button = 0x7f07007f;

    public static int bg_module_icon_dark = 0x7f070080;

    public static int bg_module_icon_green = 0x7f070081;

    public static int bg_module_icon_red = 0x7f070082;

    public static int bg_required_badge = 0x7f070083;

    public static int bg_required_dark = 0x7f070084;

    public static int bg_scan_button = 0x7f070085;

    public static int bg_scan_button_dark = 0x7f070086;

    public static int bg_scan_frame = 0x7f070087;

    public static int bg_sku_loading_card = 0x7f070088;

    public static int bg_status_banner = 0x7f070089;

    public static int bg_status_error = 0x7f07008a;

    public static int bg_submit_button = 0x7f07008b;

    public static int bg_submit_dark = 0x7f07008c;

    public static int ic_chevron_right = 0x7f0700b6;

    public static int ic_eye_off = 0x7f0700b9;

    public static int ic_eye_on = 0x7f0700ba;

    public static int ic_launcher_foreground = 0x7f0700bc;

    public static int ic_location = 0x7f0700bd;

    public static int ic_pallet = 0x7f0700c5;

    public static int ic_qr_scan = 0x7f0700c6;

    public static int ic_quantity = 0x7f0700c7;

    public static int ic_refresh = 0x7f0700c8;

    public static int ic_remark = 0x7f0700c9;

    public static int ic_report = 0x7f0700ca;

    public static int ic_sku = 0x7f0700cc;

    public static int ic_stock_in = 0x7f0700cd;

    public static int ic_stock_out = 0x7f0700ce;

    public static int ic_warehouse = 0x7f0700cf;

    public static int logo = 0x7f0700d0;

    private drawable() {}
  }

  public static final class id {
    public static int btnCancel = 0x7f080064;

    public static int btnCapture = 0x7f080065;

    public static int btnLogin = 0x7f080066;

    public static int btnRescan = 0x7f080067;

    public static int btnScanLocation = 0x7f080068;

    public static int btnScanPallet = 0x7f080069;

    public static int btnScanSku = 0x7f08006a;

    public static int btnSubmit = 0x7f08006b;

    public static int cardEntry = 0x7f080070;

    public static int cardPallet = 0x7f080071;

    public static int cardReport = 0x7f080072;

    public static int cardStockOut = 0x7f080073;

    public static int etBatchNo = 0x7f0800c3;

    public static int etLocation = 0x7f0800c4;

    public static int etPalletNo = 0x7f0800c5;

    public static int etPassword = 0x7f0800c6;

    public static int etQuantity = 0x7f0800c7;

    public static int etRemark = 0x7f0800c8;

    public static int etSkuCode = 0x7f0800c9;

    public static int etUsername = 0x7f0800ca;

    public static int ibTogglePassword = 0x7f0800f1;

    public static int listResults = 0x7f08010d;

    public static int menu_clear = 0x7f080129;

    public static int menu_close_report = 0x7f08012a;

    public static int menu_home = 0x7f08012b;

    public static int menu_home_from_out = 0x7f08012c;

    public static int menu_home_from_rep = 0x7f08012d;

    public static int menu_home_logout = 0x7f08012e;

    public static int menu_logout = 0x7f08012f;

    public static int menu_logout_from_out = 0x7f080130;

    public static int menu_refresh = 0x7f080131;

    public static int menu_report = 0x7f080132;

    public static int menu_report_from_out = 0x7f080133;

    public static int menu_stock_entry = 0x7f080134;

    public static int menu_stock_out = 0x7f080135;

    public static int menu_stock_out_from_rep = 0x7f080136;

    public static int panelResults = 0x7f080180;

    public static int previewView = 0x7f080190;

    public static int progressBar = 0x7f080191;

    public static int skuLoadingOverlay = 0x7f0801bf;

    public static int skuProgressBar = 0x7f0801c0;

    public static int tvError = 0x7f08020c;

    public static int tvHint = 0x7f08020d;

    public static int tvNoAccess = 0x7f08020e;

    public static int tvNoResult = 0x7f08020f;

    public static int tvScanLabel = 0x7f080210;

    public static int tvStatus = 0x7f080211;

    public static int tvWelcome = 0x7f080212;

    public static int webView = 0x7f080221;

    private id() {}
  }

  public static final class layout {
    public static int activity_home = 0x7f0b001c;

    public static int activity_login = 0x7f0b001d;

    public static int activity_main = 0x7f0b001e;

    public static int activity_pallet_position = 0x7f0b001f;

    public static int activity_report = 0x7f0b0020;

    public static int activity_scan = 0x7f0b0021;

    public static int activity_stock_out = 0x7f0b0022;

    private layout() {}
  }

  public static final class menu {
    public static int menu_home = 0x7f0d0000;

    public static int menu_main = 0x7f0d0001;

    public static int menu_pallet = 0x7f0d0002;

    public static int menu_report = 0x7f0d0003;

    public static int menu_stock_out = 0x7f0d0004;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f11001c;

    private string() {}
  }

  public static final class style {
    public static int AmulActionBar = 0x7f120002;

    public static int AmulActionBarTitle = 0x7f120003;

    public static int AppTheme = 0x7f12000d;

    public static int ScanButton = 0x7f120308;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f140000;

    private xml() {}
  }
}
