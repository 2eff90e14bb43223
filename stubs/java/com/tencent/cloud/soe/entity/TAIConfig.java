/*
 * Holds the evaluation settings in public fields that the chained Builder fills; build() hands
 * back the builder's single config object itself, so setters called on the builder afterwards
 * still change a config already built.
 */
package com.tencent.cloud.soe.entity;

import com.tencent.cloud.soe.audio.data.TAIDataSource;

import java.util.Map;

/**
 * Stand-in for the Tencent SOE oral-evaluation SDK (a cloud service that can't be had here).
 */
public class TAIConfig {
    public int appId;
    public String secretId;
    public String secretKey;
    public String token;
    public Map<String, Object> apiParams;
    public boolean enableVAD;
    public long vadInterval;
    public int vadDBThreshold;
    public boolean stopOnVadDetected;
    public TAIDataSource dataSource;
    public int connectTimeout;

    public static class Builder {
        private final TAIConfig config = new TAIConfig();

        public Builder appID(int appId) {
            config.appId = appId;
            return this;
        }

        public Builder secretID(String secretId) {
            config.secretId = secretId;
            return this;
        }

        public Builder secretKey(String secretKey) {
            config.secretKey = secretKey;
            return this;
        }

        public Builder token(String token) {
            config.token = token;
            return this;
        }

        public Builder apiParams(Map<String, Object> apiParams) {
            config.apiParams = apiParams;
            return this;
        }

        public Builder enableVAD(boolean enableVAD) {
            config.enableVAD = enableVAD;
            return this;
        }

        public Builder vadInterval(long vadInterval) {
            config.vadInterval = vadInterval;
            return this;
        }

        public Builder vadInterval(int vadInterval) {
            config.vadInterval = vadInterval;
            return this;
        }

        public Builder vadDBThreshold(int vadDBThreshold) {
            config.vadDBThreshold = vadDBThreshold;
            return this;
        }

        public Builder stopOnVadDetected(boolean stopOnVadDetected) {
            config.stopOnVadDetected = stopOnVadDetected;
            return this;
        }

        public Builder dataSource(TAIDataSource dataSource) {
            config.dataSource = dataSource;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            config.connectTimeout = connectTimeout;
            return this;
        }

        public TAIConfig build() {
            return config;
        }
    }
}
