package com.aliyun.emas.apm.crash;

/**
 * Stand-in for the Aliyun EMAS APM crash-analysis component: only its class is handed to
 * ApmOptions.Builder.addComponent.
 */
public class ApmCrashAnalysisComponent {
}
