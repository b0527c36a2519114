package net.dalnerel.jamps.seuraksi;

public final class R {
  private R() {}

  public static final class color {
    public static int seuraksi_background = 0x7f040016;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f06001b;
    public static int ic_launcher_foreground = 0x7f06001c;
    public static int ic_launcher_monochrome = 0x7f06001d;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0a0000;
    public static int ic_launcher_round = 0x7f0a0001;

    private mipmap() {}
  }

  public static final class string {
    public static int activities_title = 0x7f0c0000;
    public static int activity_tools = 0x7f0c0001;
    public static int app_name = 0x7f0c0005;
    public static int app_tagline = 0x7f0c0006;
    public static int appearance = 0x7f0c0007;
    public static int backend_checking = 0x7f0c0008;
    public static int backend_connecting = 0x7f0c0009;
    public static int cancel_activity_creation = 0x7f0c0011;
    public static int chat_title = 0x7f0c0012;
    public static int chat_tools = 0x7f0c0013;
    public static int check_backend = 0x7f0c0014;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0c0017;
    public static int com_google_firebase_crashlytics_version_control_info = 0x7f0c0018;
    public static int conversations_count = 0x7f0c002b;
    public static int create_activity = 0x7f0c002c;
    public static int feedback_after_activity = 0x7f0c0031;
    public static int friends_title = 0x7f0c0032;
    public static int gcm_defaultSenderId = 0x7f0c0033;
    public static int google_api_key = 0x7f0c0034;
    public static int google_app_id = 0x7f0c0035;
    public static int google_crash_reporting_api_key = 0x7f0c0036;
    public static int google_storage_bucket = 0x7f0c0037;
    public static int groups_title = 0x7f0c0038;
    public static int load_more = 0x7f0c003b;
    public static int load_more_activities = 0x7f0c003c;
    public static int map_attribution = 0x7f0c007f;
    public static int mark_all_read = 0x7f0c0087;
    public static int mark_read = 0x7f0c0088;
    public static int new_activity = 0x7f0c008a;
    public static int no_messages = 0x7f0c008b;
    public static int no_notifications = 0x7f0c008c;
    public static int no_open_activities = 0x7f0c008d;
    public static int no_open_groups = 0x7f0c008e;
    public static int no_pending_requests = 0x7f0c008f;
    public static int notifications_title = 0x7f0c0091;
    public static int offline_details = 0x7f0c0092;
    public static int offline_title = 0x7f0c0093;
    public static int open_activity_chat = 0x7f0c0094;
    public static int open_chat = 0x7f0c0095;
    public static int open_group_chat = 0x7f0c0096;
    public static int privacy = 0x7f0c0097;
    public static int profile_tools = 0x7f0c0098;
    public static int project_id = 0x7f0c0099;
    public static int push_notifications = 0x7f0c009a;
    public static int refresh = 0x7f0c009d;
    public static int retry = 0x7f0c009e;
    public static int send = 0x7f0c00a0;
    public static int send_image = 0x7f0c00a1;
    public static int send_message_request = 0x7f0c00a2;
    public static int settings_title = 0x7f0c00a3;
    public static int status_connecting = 0x7f0c00a9;
    public static int status_offline = 0x7f0c00aa;
    public static int status_online = 0x7f0c00ab;
    public static int status_updated = 0x7f0c00ac;
    public static int status_updating = 0x7f0c00ad;
    public static int tab_activities = 0x7f0c00b0;
    public static int tab_backend = 0x7f0c00b1;
    public static int tab_chat = 0x7f0c00b2;
    public static int tab_dating = 0x7f0c00b3;
    public static int tab_discovery = 0x7f0c00b4;
    public static int tab_feedback = 0x7f0c00b5;
    public static int tab_friends = 0x7f0c00b6;
    public static int tab_groups = 0x7f0c00b7;
    public static int tab_home = 0x7f0c00b8;
    public static int tab_login = 0x7f0c00b9;
    public static int tab_moderation = 0x7f0c00ba;
    public static int tab_not_selected = 0x7f0c00bb;
    public static int tab_notifications = 0x7f0c00bc;
    public static int tab_profile = 0x7f0c00bd;
    public static int tab_scheduling = 0x7f0c00be;
    public static int tab_selected = 0x7f0c00bf;
    public static int tab_settings = 0x7f0c00c0;
    public static int tab_voice = 0x7f0c00c1;
    public static int theme_dark = 0x7f0c00c3;
    public static int theme_light = 0x7f0c00c4;
    public static int theme_oled = 0x7f0c00c5;
    public static int theme_saved_on_device = 0x7f0c00c6;
    public static int theme_system = 0x7f0c00c7;
    public static int unread_count = 0x7f0c00ca;
    public static int voice_calls = 0x7f0c00cb;

    private string() {}
  }

  public static final class style {
    public static int Theme_Seuraksi = 0x7f0d0009;

    private style() {}
  }
}
