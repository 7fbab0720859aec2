package com.obbevel.ballance;

public final class R {
    public static final class anim {
        public static final int push_up_in=0x7f040000;
        public static final int push_up_out=0x7f040001;
        public static final int scale_in=0x7f040002;
        public static final int scale_out=0x7f040003;
        public static final int translate_in=0x7f040004;
        public static final int translate_out=0x7f040005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int banner_240x50=0x7f020000;
        public static final int banner_320x50=0x7f020001;
        public static final int banner_480x50=0x7f020002;
        public static final int banner_480x75=0x7f020003;
        public static final int green_left=0x7f020004;
        public static final int green_left2=0x7f020005;
        public static final int green_right=0x7f020006;
        public static final int green_right2=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int left1=0x7f020009;
        public static final int left2=0x7f02000a;
        public static final int right1=0x7f02000b;
        public static final int right2=0x7f02000c;
        public static final int trans=0x7f02000d;
        public static final int transparent=0x7f02000e;
    }
    public static final class id {
        public static final int adLayout=0x7f08000b;
        public static final int b11=0x7f080007;
        public static final int b12=0x7f080008;
        public static final int b21=0x7f080009;
        public static final int b22=0x7f08000a;
        public static final int buts=0x7f080006;
        public static final int header=0x7f080004;
        public static final int l=0x7f080005;
        public static final int layout_root=0x7f080000;
        public static final int main=0x7f080003;
        public static final int text=0x7f080001;
        public static final int text1=0x7f080002;
        public static final int username_edit=0x7f08000d;
        public static final int username_view=0x7f08000c;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int help=0x7f030001;
        public static final int level_start=0x7f030002;
        public static final int main=0x7f030003;
        public static final int score_submit=0x7f030004;
        public static final int settingstab=0x7f030005;
    }
    public static final class string {
        public static final int about=0x7f060015;
        public static final int about_developed_by=0x7f060034;
        public static final int about_gamedescription=0x7f060033;
        public static final int about_obbevel=0x7f060037;
        public static final int about_sasha=0x7f060036;
        public static final int about_vadim=0x7f060035;
        public static final int app_name=0x7f060000;
        public static final int balls=0x7f060057;
        public static final int best_in_the_world=0x7f06003b;
        public static final int best_result=0x7f06002c;
        public static final int bonus1=0x7f06001b;
        public static final int bonus2=0x7f06001c;
        public static final int bonus3=0x7f06001d;
        public static final int bonus4=0x7f06001e;
        public static final int bonus5=0x7f06001f;
        public static final int bonus_discovery=0x7f06002d;
        public static final int complete_level=0x7f060056;
        public static final int conn_to_globalscores_failed=0x7f06002f;
        public static final int could_not_retrieve_scores=0x7f06003f;
        public static final int dialog_cancel=0x7f060023;
        public static final int dialog_close=0x7f060022;
        public static final int dialog_name_field=0x7f060021;
        public static final int dialog_ok=0x7f060024;
        public static final int dialog_record_name_title=0x7f060020;
        public static final int dialog_try_again=0x7f060025;
        public static final int difficulty_easy=0x7f06004e;
        public static final int difficulty_hard=0x7f06004c;
        public static final int difficulty_normal=0x7f06004d;
        public static final int difficulty_title=0x7f06004a;
        public static final int exit_title=0x7f060048;
        public static final int field_size=0x7f060012;
        public static final int game_level_locked=0x7f060055;
        public static final int game_mode_classic=0x7f060001;
        public static final int game_over=0x7f06000c;
        public static final int game_over_balls=0x7f06004f;
        public static final int game_over_moves=0x7f06000e;
        public static final int game_over_time=0x7f06000d;
        public static final int game_time_mode=0x7f060002;
        public static final int help=0x7f060013;
        public static final int help_content=0x7f060014;
        public static final int help_start=0x7f060050;
        public static final int highscores=0x7f06002b;
        public static final int obbevel_default_ad=0x7f060045;
        public static final int level=0x7f06002a;
        public static final int level2=0x7f060054;
        public static final int level_label=0x7f060058;
        public static final int link_text_obbevel=0x7f060003;
        public static final int loading=0x7f060016;
        public static final int locked=0x7f060053;
        public static final int menu_about=0x7f060007;
        public static final int menu_exit=0x7f06000b;
        public static final int menu_global_scores=0x7f06000a;
        public static final int menu_help=0x7f060006;
        public static final int menu_highscores=0x7f060009;
        public static final int menu_more_games=0x7f060008;
        public static final int menu_new=0x7f060004;
        public static final int menu_settings=0x7f060005;
        public static final int new_game=0x7f06000f;
        public static final int new_highscore=0x7f060027;
        public static final int no=0x7f060044;
        public static final int no_records_yet=0x7f060040;
        public static final int obstacle_discovery=0x7f060026;
        public static final int prefs_title=0x7f060049;
        public static final int quit=0x7f060041;
        public static final int really_quit=0x7f060042;
        public static final int remove_add_note=0x7f060032;
        public static final int score=0x7f060029;
        public static final int score2=0x7f060052;
        public static final int score_title=0x7f06004b;
        public static final int select_level=0x7f060051;
        public static final int settings=0x7f060011;
        public static final int settings_title=0x7f060047;
        public static final int sound=0x7f060019;
        public static final int sound_summary=0x7f06001a;
        public static final int start_title=0x7f060046;
        public static final int submit_high_score=0x7f060010;
        public static final int submit_score_error=0x7f06002e;
        public static final int tap_to_start=0x7f060059;
        public static final int top_ten=0x7f060031;
        public static final int vibration=0x7f060017;
        public static final int vibration_summary=0x7f060018;
        public static final int wait_for_reply=0x7f06003e;
        public static final int wait_for_service_reply=0x7f060030;
        public static final int world_na=0x7f06003d;
        public static final int worlds_no=0x7f060038;
        public static final int worlds_rank=0x7f06003a;
        public static final int worlds_top=0x7f060039;
        public static final int yes=0x7f060043;
        public static final int your_new_record=0x7f06003c;
        public static final int your_scores=0x7f060028;
    }
    public static final class style {
        public static final int AnimationPopup=0x7f070000;
        public static final int Transparent=0x7f070001;
    }
    public static final class xml {
        public static final int settings_view=0x7f050000;
    }
}
