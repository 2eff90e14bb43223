/*
 * Builder values are copied into final fields at build time, and the component list is copied too,
 * so later builder calls never change an ApmOptions already built.
 */
package com.aliyun.emas.apm;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Aliyun EMAS APM SDK options: holds what Apm.start checks.
 */
public class ApmOptions {
    final Application application;
    final String appKey;
    final String appSecret;
    final List<Class<?>> components;
    final boolean debug;

    private ApmOptions(Builder b) {
        application = b.application;
        appKey = b.appKey;
        appSecret = b.appSecret;
        components = new ArrayList<>(b.components);
        debug = b.debug;
    }

    public static class Builder {
        private Application application;
        private String appKey;
        private String appSecret;
        private final List<Class<?>> components = new ArrayList<>();
        private boolean debug;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder addComponent(Class<?> component) {
            components.add(component);
            return this;
        }

        public Builder openDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ApmOptions build() {
            return new ApmOptions(this);
        }
    }
}
