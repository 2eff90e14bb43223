package com.alibaba.sdk.android.httpdns;

/**
 * Replacement for the Aliyun HTTPDNS SDK per-account settings. The platform resolver has no use
 * for HTTPS, timeout or caching choices, so the builder only takes them.
 */
public class InitConfig {
    public static class Builder {
        public Builder setEnableHttps(boolean enableHttps) {
            return this;
        }

        public Builder setTimeoutMillis(int timeoutMillis) {
            return this;
        }

        public Builder setEnableCacheIp(boolean enableCacheIp) {
            return this;
        }

        public Builder setEnableExpiredIp(boolean enableExpiredIp) {
            return this;
        }

        public InitConfig buildFor(String accountId) {
            return new InitConfig();
        }
    }
}
