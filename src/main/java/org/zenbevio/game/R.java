package org.zenbevio.game;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131034179;
        public static int notification_brass = 2131034193;
        public static int omerta_brass = 2131034195;
        public static int omerta_ink = 2131034196;
        private color() {}
    }

    public static final class drawable {
        public static int empire_widget_action = 2131165293;
        public static int empire_widget_background = 2131165294;
        public static int empire_widget_card = 2131165295;
        public static int empire_widget_cash = 2131165296;
        public static int empire_widget_map_frame = 2131165297;
        public static int empire_widget_press = 2131165298;
        public static int empire_widget_tab_active = 2131165299;
        public static int ic_launcher_background = 2131165308;
        public static int ic_launcher_foreground = 2131165309;
        public static int ic_stat_omerta = 2131165310;
        public static int notification_dispatch_frame = 2131165319;
        public static int omerta_launcher = 2131165326;
        public static int omerta_logo = 2131165327;
        public static int omerta_logo_foreground = 2131165328;
        public static int omerta_logo_legacy = 2131165329;
        public static int omerta_mark = 2131165330;
        public static int prohibition_clock_dial = 2131165331;
        public static int prohibition_hand_hour = 2131165332;
        public static int prohibition_hand_minute = 2131165333;
        public static int prohibition_operations = 2131165334;
        public static int prohibition_treasury = 2131165335;
        public static int splash = 2131165336;
        public static int widget_alcohol = 2131165340;
        public static int widget_art_armory = 2131165341;
        public static int widget_art_bar = 2131165342;
        public static int widget_art_boss = 2131165343;
        public static int widget_art_brewery = 2131165344;
        public static int widget_art_casino = 2131165345;
        public static int widget_art_cleaner = 2131165346;
        public static int widget_art_driver = 2131165347;
        public static int widget_art_garage = 2131165348;
        public static int widget_art_gunman = 2131165349;
        public static int widget_art_hq = 2131165350;
        public static int widget_art_intel = 2131165351;
        public static int widget_art_lab = 2131165352;
        public static int widget_art_mercenary = 2131165353;
        public static int widget_art_occupation = 2131165354;
        public static int widget_art_office = 2131165355;
        public static int widget_art_scout = 2131165356;
        public static int widget_art_security = 2131165357;
        public static int widget_art_smuggler = 2131165358;
        public static int widget_art_thug = 2131165359;
        public static int widget_art_training = 2131165360;
        public static int widget_art_vault = 2131165361;
        public static int widget_art_warehouse = 2131165362;
        public static int widget_dollars = 2131165363;
        public static int widget_influence = 2131165364;
        public static int widget_logo = 2131165365;
        public static int widget_munitions = 2131165366;
        public static int widget_population = 2131165367;
        public static int widget_weapons = 2131165368;
        private drawable() {}
    }

    public static final class id {
        public static int dispatch_accent = 2131230808;
        public static int dispatch_body = 2131230809;
        public static int dispatch_category = 2131230810;
        public static int dispatch_mark = 2131230811;
        public static int dispatch_title = 2131230812;
        public static int prohibition_balance = 2131230854;
        public static int prohibition_clock = 2131230855;
        public static int prohibition_root = 2131230856;
        public static int prohibition_stock_0 = 2131230857;
        public static int prohibition_stock_1 = 2131230858;
        public static int prohibition_task_0 = 2131230859;
        public static int prohibition_task_1 = 2131230860;
        public static int prohibition_task_2 = 2131230861;
        public static int prohibition_title = 2131230862;
        public static int prohibition_updated = 2131230863;
        public static int widget_actions = 2131230938;
        public static int widget_artwork = 2131230939;
        public static int widget_artwork_header = 2131230940;
        public static int widget_context = 2131230941;
        public static int widget_details = 2131230942;
        public static int widget_header = 2131230943;
        public static int widget_legend = 2131230944;
        public static int widget_logo = 2131230945;
        public static int widget_management = 2131230946;
        public static int widget_management_subtitle = 2131230947;
        public static int widget_management_title = 2131230948;
        public static int widget_map = 2131230949;
        public static int widget_map_empty = 2131230950;
        public static int widget_navigation = 2131230951;
        public static int widget_next = 2131230952;
        public static int widget_open = 2131230953;
        public static int widget_page = 2131230954;
        public static int widget_panel = 2131230955;
        public static int widget_previous = 2131230956;
        public static int widget_primary = 2131230957;
        public static int widget_resource_alcohol = 2131230958;
        public static int widget_resource_cell_alcohol = 2131230959;
        public static int widget_resource_cell_dollars = 2131230960;
        public static int widget_resource_cell_influence = 2131230961;
        public static int widget_resource_cell_munitions = 2131230962;
        public static int widget_resource_cell_population = 2131230963;
        public static int widget_resource_cell_weapons = 2131230964;
        public static int widget_resource_dollars = 2131230965;
        public static int widget_resource_grid = 2131230966;
        public static int widget_resource_influence = 2131230967;
        public static int widget_resource_munitions = 2131230968;
        public static int widget_resource_population = 2131230969;
        public static int widget_resource_row_1 = 2131230970;
        public static int widget_resource_row_2 = 2131230971;
        public static int widget_resource_weapons = 2131230972;
        public static int widget_resources = 2131230973;
        public static int widget_root = 2131230974;
        public static int widget_row_1 = 2131230975;
        public static int widget_row_1_detail = 2131230976;
        public static int widget_row_1_image = 2131230977;
        public static int widget_row_1_title = 2131230978;
        public static int widget_row_2 = 2131230979;
        public static int widget_row_2_detail = 2131230980;
        public static int widget_row_2_image = 2131230981;
        public static int widget_row_2_title = 2131230982;
        public static int widget_row_3 = 2131230983;
        public static int widget_row_3_detail = 2131230984;
        public static int widget_row_3_image = 2131230985;
        public static int widget_row_3_title = 2131230986;
        public static int widget_tab_map = 2131230987;
        public static int widget_tab_rooms = 2131230988;
        public static int widget_tab_training = 2131230989;
        public static int widget_tab_units = 2131230990;
        public static int widget_tabs = 2131230991;
        public static int widget_title = 2131230992;
        public static int widget_updated = 2131230993;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int empire_widget = 2131427359;
        public static int notification_dispatch = 2131427365;
        public static int notification_dispatch_compact = 2131427366;
        public static int prohibition_clock = 2131427371;
        public static int prohibition_operations = 2131427372;
        public static int prohibition_treasury = 2131427373;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int custom_url_scheme = 2131623990;
        public static int empire_widget_description = 2131623991;
        public static int gcm_defaultSenderId = 2131623993;
        public static int google_api_key = 2131623994;
        public static int google_app_id = 2131623995;
        public static int google_crash_reporting_api_key = 2131623996;
        public static int google_storage_bucket = 2131623997;
        public static int package_name = 2131623999;
        public static int prohibition_clock_description = 2131624000;
        public static int prohibition_clock_name = 2131624001;
        public static int prohibition_operations_description = 2131624002;
        public static int prohibition_operations_name = 2131624003;
        public static int prohibition_treasury_description = 2131624004;
        public static int prohibition_treasury_name = 2131624005;
        public static int project_id = 2131624006;
        public static int title_activity_main = 2131624009;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar = 2131689478;
        public static int AppTheme_NoActionBarBase = 2131689479;
        public static int AppTheme_NoActionBarLaunch = 2131689480;
        private style() {}
    }

    public static final class xml {
        public static int config = 2131820545;
        public static int empire_widget_info = 2131820546;
        public static int file_paths = 2131820547;
        public static int prohibition_clock_info = 2131820548;
        public static int prohibition_operations_info = 2131820549;
        public static int prohibition_treasury_info = 2131820550;
        private xml() {}
    }
}
