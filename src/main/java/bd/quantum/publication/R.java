package bd.quantum.publication;

public final class R {

    public static final class array {
        public static int jsonKeys = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int category_button_background = 2131099693;
        public static int colorAccent = 2131099695;
        public static int colorAccentAsh = 2131099696;
        public static int colorAshSweet = 2131099697;
        public static int colorBlack = 2131099698;
        public static int colorBlackTransparent = 2131099699;
        public static int colorBlackTransparentPressed = 2131099700;
        public static int colorLightBlue = 2131099706;
        public static int colorLightGray = 2131099707;
        public static int colorPrimary = 2131099710;
        public static int colorPrimaryDark = 2131099711;
        public static int colorWhite = 2131099712;
        public static int colorWhiteTransparent = 2131099713;
        public static int color_app_ash_background = 2131099714;
        public static int color_nav_black = 2131099720;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165263;
        public static int activity_vertical_margin = 2131165264;
        public static int category_button_corner_size = 2131165269;
        public static int category_button_padding = 2131165270;
        public static int fab_margin = 2131165327;
        public static int global_button_size = 2131165331;
        public static int publication_format_font_size = 2131165530;
        public static int publication_title_font_size = 2131165531;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int button_back_rounded = 2131230823;
        public static int category_button_normal = 2131230824;
        public static int circle_black_trans_drawable = 2131230825;
        public static int circle_drawable = 2131230827;
        public static int details_cover = 2131230858;
        public static int details_cover_1200x370 = 2131230859;
        public static int ic_apps_black_24dp = 2131230865;
        public static int ic_arrow_back_white_24dp = 2131230866;
        public static int ic_baseline_play_arrow_24 = 2131230870;
        public static int ic_baseline_repeat_24 = 2131230871;
        public static int ic_baseline_repeat_one_24 = 2131230873;
        public static int ic_baseline_shuffle_24 = 2131230874;
        public static int ic_baseline_skip_next_24 = 2131230876;
        public static int ic_baseline_skip_previous_24 = 2131230877;
        public static int ic_cloud_done_black_24dp = 2131230879;
        public static int ic_cloud_download_black_24dp = 2131230880;
        public static int ic_comment_white_24dp = 2131230881;
        public static int ic_done_white_24dp = 2131230882;
        public static int ic_favorite_black_24dp = 2131230883;
        public static int ic_favorite_border_black_24dp = 2131230884;
        public static int ic_favorite_border_white_24dp = 2131230885;
        public static int ic_favorite_white_24dp = 2131230886;
        public static int ic_hourglass_empty_black_24dp = 2131230887;
        public static int ic_info_black_24dp = 2131230888;
        public static int ic_language_white_24px = 2131230890;
        public static int ic_launcher = 2131230891;
        public static int ic_mail_outline_black_24dp = 2131230892;
        public static int ic_share_black_24dp = 2131230898;
        public static int ic_share_white_24dp = 2131230899;
        public static int ic_star_border_black_24dp = 2131230900;
        public static int image_background = 2131230903;
        public static int indeterminate_circular_progress = 2131230904;
        public static int progress_animation = 2131230937;
        public static int progress_image = 2131230938;
        public static int rounded_button = 2131230939;
        public static int side_color_blue_list_item = 2131230940;
        public static int vector_search_black_24px = 2131230944;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_menu_feedback = 2131296320;
        public static int action_menu_more_apps = 2131296321;
        public static int action_menu_rate_us = 2131296323;
        public static int action_menu_search = 2131296324;
        public static int activity_files = 2131296333;
        public static int activity_files_recyclerView_main = 2131296334;
        public static int activity_launcher = 2131296335;
        public static int activity_launcher_listView_home = 2131296336;
        public static int activity_launcher_recyclerView_main = 2131296337;
        public static int activity_list = 2131296338;
        public static int activity_list_recyclerView_main = 2131296339;
        public static int activity_list_textView_noFiles = 2131296330;
        public static int activity_publication_detail = 2131296340;
        public static int activity_publication_detail_header_textView_format = 2131296341;
        public static int activity_publication_detail_header_textView_title = 2131296342;
        public static int activity_publication_detail_imageView_cover = 2131296343;
        public static int activity_publication_detail_recyclerView_fileList = 2131296344;
        public static int activity_publication_detail_recyclerView_morePublications = 2131296345;
        public static int activity_publication_detail_relativeLayout_header = 2131296346;
        public static int composite_layout_button_textView = 2131296399;
        public static int composite_layout_dual_linearLayout_one = 2131296400;
        public static int composite_layout_dual_linearLayout_two = 2131296401;
        public static int composite_layout_label_textView = 2131296402;
        public static int content_activity_dir_list = 2131296407;
        public static int content_activity_dir_list_recyclerView_main = 2131296408;
        public static int drawer_layout = 2131296439;
        public static int frameLayout = 2131296462;
        public static int layout_directory_textView_dirName = 2131296502;
        public static int layout_offline_file_textView_fileName = 2131296503;
        public static int layout_offline_file_textView_fileSize = 2131296504;
        public static int layout_publication_cardView_holder = 2131296505;
        public static int layout_publication_detail_content_textView_fileList_empty = 2131296506;
        public static int layout_publication_detail_content_textView_morePub_empty = 2131296507;
        public static int layout_publication_files_cardView_holder = 2131296508;
        public static int layout_publication_files_imageButton_share = 2131296509;
        public static int layout_publication_files_imageView_status = 2131296510;
        public static int layout_publication_files_textView_fileSize = 2131296511;
        public static int layout_publication_files_textView_filename = 2131296512;
        public static int layout_publication_imageView_main = 2131296513;
        public static int layout_publication_linearLayout_holder = 2131296514;
        public static int layout_publication_textView_format = 2131296515;
        public static int layout_publication_textView_title = 2131296516;
        public static int main_nav_aboutUs = 2131296525;
        public static int main_nav_downloads = 2131296526;
        public static int main_nav_favorite = 2131296527;
        public static int menu_publication_favorite = 2131296532;
        public static int menu_publication_share = 2131296533;
        public static int nav_view = 2131296566;
        public static int pages = 2131296579;
        public static int pdfView = 2131296588;
        public static int photoView = 2131296591;
        public static int progressBar = 2131296595;
        public static int progressBar_fileReceiveIndicator = 2131296596;
        public static int progressHolder = 2131296597;
        public static int pub_category_audio = 2131296600;
        public static int pub_category_books = 2131296601;
        public static int pub_category_brochure = 2131296602;
        public static int pub_category_bulletin = 2131296603;
        public static int pub_category_konica = 2131296604;
        public static int pub_category_meditation = 2131296605;
        public static int pub_category_others = 2131296606;
        public static int pub_category_wallpapers = 2131296607;
        public static int pub_details_content_container = 2131296608;
        public static int pub_details_header_container = 2131296609;
        public static int recyclerView = 2131296613;
        public static int status = 2131296674;
        public static int textView_version_name = 2131296704;
        public static int toolbar = 2131296722;

        private id() {
        }
    }

    public static final class integer {
        public static int global_file_item_width = 2131361800;
        public static int global_publication_item_width = 2131361801;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_dir_list = 2131492896;
        public static int activity_files = 2131492897;
        public static int activity_image_viewer = 2131492898;
        public static int activity_launcher = 2131492899;
        public static int activity_list = 2131492900;
        public static int activity_main = 2131492901;
        public static int activity_pdf = 2131492902;
        public static int activity_publication_detail = 2131492903;
        public static int activity_search = 2131492904;
        public static int activity_settings = 2131492905;
        public static int activity_splash = 2131492906;
        public static int app_bar_main = 2131492907;
        public static int comosite_layout_button = 2131492908;
        public static int comosite_layout_label = 2131492909;
        public static int composite_layout_dual = 2131492910;
        public static int composite_layout_topview = 2131492911;
        public static int content_main = 2131492912;
        public static int layout_directory = 2131492935;
        public static int layout_offline_file = 2131492936;
        public static int layout_publication = 2131492937;
        public static int layout_publication_categories = 2131492938;
        public static int layout_publication_detail_content = 2131492939;
        public static int layout_publication_detail_header = 2131492940;
        public static int layout_publication_file = 2131492941;
        public static int nav_header_main = 2131492970;

        private layout() {
        }
    }

    public static final class menu {
        public static int activity_main_drawer = 2131558400;
        public static int menu_launcher = 2131558403;
        public static int menu_publication_detail = 2131558404;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_quantum = 2131755035;
        public static int app_name = 2131755036;
        public static int com_crashlytics_android_build_id = 2131755044;
        public static int default_web_client_id = 2131755064;
        public static int firebase_database_url = 2131755071;
        public static int gcm_defaultSenderId = 2131755072;
        public static int google_api_key = 2131755073;
        public static int google_app_id = 2131755074;
        public static int google_crash_reporting_api_key = 2131755075;
        public static int google_storage_bucket = 2131755076;
        public static int language = 2131755080;
        public static int name_publication = 2131755118;
        public static int navigation_drawer_close = 2131755119;
        public static int navigation_drawer_open = 2131755120;
        public static int project_id = 2131755128;
        public static int search_hint = 2131755129;
        public static int title_activity_dir_list = 2131755133;
        public static int update_message_must = 2131755134;
        public static int update_message_optional = 2131755135;
        public static int update_message_recommended = 2131755136;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820552;
        public static int AppTheme_AppBarOverlay = 2131820553;
        public static int AppTheme_NoActionBar = 2131820554;
        public static int AppTheme_PopupOverlay = 2131820555;
        public static int AppThemeDefault = 2131820556;
        public static int AppThemeNoShade = 2131820557;
        public static int CategoryButton = 2131820777;
        public static int CircularButton = 2131820778;
        public static int RoundedButton = 2131820843;
        public static int SolidBlue = 2131820882;
        public static int ThemeBlue = 2131821059;

        private style() {
        }
    }

    public static final class xml {
        public static int application_preference = 2131951616;
        public static int network_security_config = 2131951617;
        public static int provider_paths = 2131951618;
        public static int searchable = 2131951619;

        private xml() {
        }
    }

    private R() {
    }
}
