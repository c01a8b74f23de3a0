package in.ralmevex.reporter;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int brand = 0x7f050021;

    public static int icon_background = 0x7f050060;

    public static int white = 0x7f050309;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f070092;

    public static int logo_full = 0x7f07009d;

    public static int splash_logo = 0x7f0700e6;
  }

  public static final class font {
    private font() {}

    public static int hind_bold = 0x7f080000;

    public static int hind_medium = 0x7f080001;

    public static int hind_regular = 0x7f080002;

    public static int hind_semibold = 0x7f080003;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
  }

  public static final class string {
    private string() {}

    public static int add = 0x7f10001b;

    public static int app_name = 0x7f100025;

    public static int approvals_empty = 0x7f100027;

    public static int approve = 0x7f100028;

    public static int approved = 0x7f100029;

    public static int back = 0x7f10002a;

    public static int body_needed = 0x7f10002b;

    public static int by_author = 0x7f100032;

    public static int cancel = 0x7f10003a;

    public static int code = 0x7f100041;

    public static int dash_review_hint = 0x7f100042;

    public static int delete = 0x7f100045;

    public static int delete_confirm = 0x7f100046;

    public static int deleted = 0x7f100047;

    public static int discard_draft = 0x7f100048;

    public static int draft_restored = 0x7f100049;

    public static int editor_edit = 0x7f10004b;

    public static int editor_new = 0x7f10004c;

    public static int email = 0x7f10004d;

    public static int error_generic = 0x7f10004f;

    public static int error_network = 0x7f100051;

    public static int field_body = 0x7f100055;

    public static int field_category = 0x7f100056;

    public static int field_category_none = 0x7f100057;

    public static int field_status = 0x7f100058;

    public static int field_tags = 0x7f100059;

    public static int field_title = 0x7f10005a;

    public static int field_video_link = 0x7f10005b;

    public static int format_web_only = 0x7f10005c;

    public static int hello = 0x7f10005d;

    public static int home_approvals = 0x7f10005f;

    public static int home_write = 0x7f100060;

    public static int lang_english = 0x7f100065;

    public static int lang_hindi = 0x7f100066;

    public static int language = 0x7f100067;

    public static int link_hint = 0x7f100068;

    public static int link_title = 0x7f100069;

    public static int link_url = 0x7f10006a;

    public static int load_more = 0x7f10006b;

    public static int login = 0x7f10006c;

    public static int login_note = 0x7f10006d;

    public static int login_prompt_note = 0x7f10006e;

    public static int login_prompt_title = 0x7f10006f;

    public static int login_skip = 0x7f100070;

    public static int login_welcome = 0x7f100071;

    public static int logout = 0x7f100072;

    public static int logout_all = 0x7f100073;

    public static int logout_all_confirm = 0x7f100074;

    public static int logout_confirm = 0x7f100075;

    public static int logout_unsent = 0x7f100076;

    public static int main_photo = 0x7f1000b8;

    public static int nav_approvals = 0x7f10010d;

    public static int nav_home = 0x7f10010e;

    public static int nav_posts = 0x7f10010f;

    public static int nav_profile = 0x7f100110;

    public static int nav_studio = 0x7f100111;

    public static int outbox_hint = 0x7f100114;

    public static int outbox_open = 0x7f100115;

    public static int outbox_send_now = 0x7f100116;

    public static int outbox_sending = 0x7f100117;

    public static int outbox_title = 0x7f100118;

    public static int outbox_untitled = 0x7f100119;

    public static int password = 0x7f10011a;

    public static int photo_camera = 0x7f100120;

    public static int photo_gallery = 0x7f100121;

    public static int photo_limit = 0x7f100122;

    public static int photo_too_many = 0x7f100123;

    public static int photos = 0x7f100124;

    public static int pick_date = 0x7f100125;

    public static int posts_all = 0x7f100126;

    public static int posts_cannot_edit = 0x7f100127;

    public static int posts_empty = 0x7f100128;

    public static int posts_search = 0x7f100129;

    public static int preparing = 0x7f10012a;

    public static int profile_last_login = 0x7f10012b;

    public static int profile_role = 0x7f10012c;

    public static int profile_server = 0x7f10012d;

    public static int progress_photo = 0x7f10012e;

    public static int progress_story = 0x7f10012f;

    public static int progress_video = 0x7f100130;

    public static int register = 0x7f100133;

    public static int reject = 0x7f100134;

    public static int reject_reason = 0x7f100135;

    public static int reject_title = 0x7f100136;

    public static int rejected = 0x7f100137;

    public static int remove = 0x7f100138;

    public static int retry = 0x7f100139;

    public static int save = 0x7f10013a;

    public static int save_as_draft = 0x7f10013b;

    public static int save_as_pending = 0x7f10013c;

    public static int save_as_published = 0x7f10013d;

    public static int save_as_scheduled = 0x7f10013e;

    public static int saved_offline = 0x7f10013f;

    public static int saved_ok = 0x7f100140;

    public static int saved_pending = 0x7f100141;

    public static int schedule_at = 0x7f100142;

    public static int sec_media = 0x7f100147;

    public static int sec_publish = 0x7f100148;

    public static int sec_story = 0x7f100149;

    public static int session_expired = 0x7f10014b;

    public static int status_draft = 0x7f100152;

    public static int status_pending = 0x7f100153;

    public static int status_published = 0x7f100154;

    public static int status_rejected = 0x7f100155;

    public static int status_scheduled = 0x7f100156;

    public static int title_needed = 0x7f10015a;

    public static int tool_bold = 0x7f10015b;

    public static int tool_heading = 0x7f10015c;

    public static int tool_italic = 0x7f10015d;

    public static int tool_link = 0x7f10015e;

    public static int tool_list = 0x7f10015f;

    public static int two_factor_hint = 0x7f100162;

    public static int two_factor_title = 0x7f100163;

    public static int unsupported_warning = 0x7f100164;

    public static int verify = 0x7f100165;

    public static int video = 0x7f100166;

    public static int video_added = 0x7f100167;

    public static int video_pick = 0x7f100168;

    public static int video_record = 0x7f100169;

    public static int video_too_big = 0x7f10016a;

    public static int web_open_browser = 0x7f10016b;

    public static int web_panel = 0x7f10016c;
  }

  public static final class style {
    private style() {}

    public static int Theme_Reporter = 0x7f110280;

    public static int Theme_Reporter_Starting = 0x7f110281;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f130000;
  }
}
