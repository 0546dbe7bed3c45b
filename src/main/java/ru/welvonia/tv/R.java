package ru.welvonia.tv;

/**
 * Ids de los recursos de la app.
 */
public final class R {
    private R() {}

    public static final class color {
        public static int background = 0x7f020002;
        private color() {}
    }

    public static final class drawable {
        public static int banner = 0x7f040000;
        public static int earth_night = 0x7f040001;
        public static int ic_stat_vpn = 0x7f040008;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class raw {
        public static int isrg_root_x1 = 0x7f090000;
        public static int isrg_root_x2 = 0x7f090001;
        public static int isrg_root_ye = 0x7f090002;
        public static int isrg_root_yr = 0x7f090003;
        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f0a0003;
        public static int channel_vpn = 0x7f0a000b;
        public static int vpn_connected = 0x7f0a0022;
        public static int vpn_connecting = 0x7f0a0023;
        public static int vpn_expired = 0x7f0a0024;
        public static int vpn_no_servers = 0x7f0a0025;
        public static int vpn_problem = 0x7f0a0026;
        public static int vpn_revoked = 0x7f0a0027;
        public static int vpn_server_unreachable = 0x7f0a0028;
        private string() {}
    }

    public static final class style {
        public static int Theme_WelvoNia = 0x7f0b0007;
        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0d0000;
        private xml() {}
    }
}
