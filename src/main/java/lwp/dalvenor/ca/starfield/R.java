package lwp.dalvenor.ca.starfield;

public final class R {
    public static final class array {
        public static final int camerapresets=0x7f060000;
        public static final int performancemodes=0x7f060001;
        public static final int quality=0x7f060002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int solid_blue=0x7f070001;
        public static final int solid_green=0x7f070002;
        public static final int solid_red=0x7f070000;
        public static final int solid_yellow=0x7f070003;
    }
    public static final class drawable {
        public static final int blue=0x7f020011;
        public static final int clockradio_0=0x7f020000;
        public static final int cubesaver_screenshot=0x7f020001;
        public static final int explosion1=0x7f020002;
        public static final int explosion2=0x7f020003;
        public static final int explosion3=0x7f020004;
        public static final int explosion4=0x7f020005;
        public static final int fireball=0x7f020006;
        public static final int green=0x7f020012;
        public static final int icon=0x7f020007;
        public static final int meteor=0x7f020008;
        public static final int noise3d_0=0x7f020009;
        public static final int red=0x7f020010;
        public static final int sans_0=0x7f02000a;
        public static final int screen_background_black=0x7f020014;
        public static final int settings=0x7f02000b;
        public static final int settings_bg=0x7f02000c;
        public static final int ship_texture=0x7f02000d;
        public static final int times_0=0x7f02000e;
        public static final int translucent_background=0x7f020015;
        public static final int transparent_background=0x7f020016;
        public static final int wall=0x7f02000f;
        public static final int yellow=0x7f020013;
    }
    public static final class id {
        public static final int blue=0x7f090007;
        public static final int blueLabel=0x7f090006;
        public static final int green=0x7f090005;
        public static final int greenLabel=0x7f090004;
        public static final int mixer=0x7f090000;
        public static final int red=0x7f090003;
        public static final int redLabel=0x7f090002;
        public static final int swatch=0x7f090001;
    }
    public static final class layout {
        public static final int cwac_colormixer_activity=0x7f030000;
        public static final int cwac_colormixer_main=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int cwac_colormixer_blue=0x7f050005;
        public static final int cwac_colormixer_green=0x7f050004;
        public static final int cwac_colormixer_red=0x7f050003;
        public static final int cwac_colormixer_set=0x7f050002;
        public static final int full_version=0x7f050006;
        public static final int hello=0x7f050000;
    }
    public static final class style {
        public static final int Theme_Settings=0x7f080000;
    }
    public static final class xml {
        public static final int clockradio=0x7f040000;
        public static final int meteor=0x7f040001;
        public static final int noise3d=0x7f040002;
        public static final int preferences=0x7f040003;
        public static final int sans=0x7f040004;
        public static final int ship=0x7f040005;
        public static final int times=0x7f040006;
        public static final int wallpaper=0x7f040007;
    }
}
