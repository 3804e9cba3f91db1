/*
 * Nests the config as FeatureConfig, then FAB, then Menu, then AdPage and Setting, each reached
 * through getters. Any missing level is null, so callers check each step.
 */
package com.telderex.entity;

/** Feature switches of the game screen from the config server (float button and its menu). */
public class FeatureConfig {
    private FAB FAB;

    public FAB getFAB() {
        return FAB;
    }

    /** The float action button: shown or not, its icon, progress text and water animation. */
    public static class FAB {
        /**
         * showFAB starts true, so the button shows unless it is set otherwise; the other flags
         * start false.
         */
        private boolean showFAB = true;
        private String FAB_URL;
        private boolean FAB_progress;
        private boolean FAB_water;
        private Menu Menu;

        public boolean getShowFAB() {
            return showFAB;
        }

        public String getFAB_URL() {
            return FAB_URL;
        }

        public boolean isFAB_progress() {
            return FAB_progress;
        }

        public boolean isFAB_water() {
            return FAB_water;
        }

        public Menu getMenu() {
            return Menu;
        }
    }

    /** The panel the button opens. */
    public static class Menu {
        private AdPage AdPage;
        private Setting Setting;

        public AdPage getAdPage() {
            return AdPage;
        }

        public Setting getSetting() {
            return Setting;
        }
    }
}
