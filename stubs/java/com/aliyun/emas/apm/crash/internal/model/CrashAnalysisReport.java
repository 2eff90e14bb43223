/*
 * ProcessDetails is immutable and can only be made through its Builder. Fields that are never set
 * keep Java's defaults: processName null, pid and importance 0, and defaultProcess false. Each
 * build call makes a new object, so one builder can produce several.
 */
package com.aliyun.emas.apm.crash.internal.model;

/**
 * Stand-in for the Aliyun EMAS APM crash report model: only the process details that
 * ProcessDetailsProvider builds and reads.
 */
public class CrashAnalysisReport {
    public static class Session {
        public static class Event {
            public static class Application {
                public static class ProcessDetails {
                    private final String processName;
                    private final int pid;
                    private final int importance;
                    private final boolean defaultProcess;

                    private ProcessDetails(Builder b) {
                        processName = b.processName;
                        pid = b.pid;
                        importance = b.importance;
                        defaultProcess = b.defaultProcess;
                    }

                    public static Builder builder() {
                        return new Builder();
                    }

                    public String getProcessName() {
                        return processName;
                    }

                    public int getPid() {
                        return pid;
                    }

                    public int getImportance() {
                        return importance;
                    }

                    public boolean isDefaultProcess() {
                        return defaultProcess;
                    }

                    public static class Builder {
                        private String processName;
                        private int pid;
                        private int importance;
                        private boolean defaultProcess;

                        public Builder setProcessName(String processName) {
                            this.processName = processName;
                            return this;
                        }

                        public Builder setPid(int pid) {
                            this.pid = pid;
                            return this;
                        }

                        public Builder setImportance(int importance) {
                            this.importance = importance;
                            return this;
                        }

                        public Builder setDefaultProcess(boolean defaultProcess) {
                            this.defaultProcess = defaultProcess;
                            return this;
                        }

                        public ProcessDetails build() {
                            return new ProcessDetails(this);
                        }
                    }
                }
            }
        }
    }
}
