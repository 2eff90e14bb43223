/*
 * Collects the login page's look in package-private fields, which PhoneNumberAuthHelper reads when
 * it builds its page. This stub keeps only the page background, the login button's drawable and
 * text colour, the two agreement-box images, the agreement state and the dialog size. Every other
 * setter returns the builder without storing its argument, unlike the SDK, which applies those
 * settings to its login page.
 */
package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the Aliyun phone-number sign-in SDK (a sign-in service that can't be had here).
 */
public class AuthUIConfig {
    String pageBackgroundPath;
    String logBtnBackgroundPath;
    int logBtnTextColor;
    String uncheckedImgPath;
    String checkedImgPath;
    boolean privacyState;
    int dialogWidth;
    int dialogHeight;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setPageBackgroundPath(String arg0) {
            config.pageBackgroundPath = arg0;
            return this;
        }

        public Builder setDialogBottom(boolean arg0) {
            return this;
        }

        public Builder setAuthPageActIn(String arg0, String arg1) {
            return this;
        }

        public Builder setAuthPageActOut(String arg0, String arg1) {
            return this;
        }

        public Builder setDialogWidth(int arg0) {
            config.dialogWidth = arg0;
            return this;
        }

        public Builder setDialogHeight(int arg0) {
            config.dialogHeight = arg0;
            return this;
        }

        public Builder setScreenOrientation(int arg0) {
            return this;
        }

        public Builder setNavHidden(boolean arg0) {
            return this;
        }

        public Builder setLogoHidden(boolean arg0) {
            return this;
        }

        public Builder setSloganHidden(boolean arg0) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean arg0) {
            return this;
        }

        public Builder setNumberFieldOffsetX(int arg0) {
            return this;
        }

        public Builder setNumberLayoutGravity(int arg0) {
            return this;
        }

        public Builder setNumFieldOffsetY(int arg0) {
            return this;
        }

        public Builder setNumberSizeDp(int arg0) {
            return this;
        }

        public Builder setNumberColor(int arg0) {
            return this;
        }

        public Builder setLogBtnOffsetX(int arg0) {
            return this;
        }

        public Builder setLogBtnOffsetY(int arg0) {
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int arg0) {
            return this;
        }

        public Builder setLogBtnHeight(int arg0) {
            return this;
        }

        public Builder setLogBtnWidth(int arg0) {
            return this;
        }

        public Builder setLogBtnLayoutGravity(int arg0) {
            return this;
        }

        public Builder setLogBtnBackgroundPath(String arg0) {
            config.logBtnBackgroundPath = arg0;
            return this;
        }

        public Builder setLogBtnTextColor(int arg0) {
            config.logBtnTextColor = arg0;
            return this;
        }

        public Builder setUncheckedImgPath(String arg0) {
            config.uncheckedImgPath = arg0;
            return this;
        }

        public Builder setCheckedImgPath(String arg0) {
            config.checkedImgPath = arg0;
            return this;
        }

        public Builder setProtocolGravity(int arg0) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String arg0) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String arg0) {
            return this;
        }

        public Builder setAppPrivacyOne(String arg0, String arg1) {
            return this;
        }

        public Builder setAppPrivacyTwo(String arg0, String arg1) {
            return this;
        }

        public Builder setAppPrivacyThree(String arg0, String arg1) {
            return this;
        }

        public Builder setPrivacyConectTexts(String[] arg0) {
            return this;
        }

        public Builder setAppPrivacyColor(int arg0, int arg1) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int arg0) {
            return this;
        }

        public Builder setPrivacyState(boolean arg0) {
            config.privacyState = arg0;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
