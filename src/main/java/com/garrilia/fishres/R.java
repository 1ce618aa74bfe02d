package com.garrilia.fishres;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131427359;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int app_icon = 2131361792;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static final int fish_push_icon = 2131099778;

        private drawable() {
        }
    }
}
